package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field but ignores every broadcast it receives.
 */
public class Radio30881$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio30881 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling in this activity
	}
}
