/*
 * Broadcast receiver whose onReceive only calls Radio30921.isCacheSupported() and drops the
 * result, so a received broadcast changes no state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30921$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio30921 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio30921.isCacheSupported();
	}
}
