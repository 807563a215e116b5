/*
 * Broadcast receiver whose onReceive only calls Radio30865.usesAudioCache, a static method that
 * returns false and does nothing else.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30865$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio30865 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio30865.usesAudioCache();
	}
}
