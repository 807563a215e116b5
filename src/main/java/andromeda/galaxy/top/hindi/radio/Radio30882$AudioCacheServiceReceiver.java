package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intents from the audio cache service.
 */
public class Radio30882$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio30882 activity;

	/**
	 * Every broadcast is ignored, so this receiver never changes the activity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events need no handling here.
	}
}
