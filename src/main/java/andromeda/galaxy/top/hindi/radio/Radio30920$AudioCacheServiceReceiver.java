package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Radio30920$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity we update.
	 */
	Radio30920 activity;

	/**
	 * Ignores every broadcast. The activity keeps no field of this type.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
