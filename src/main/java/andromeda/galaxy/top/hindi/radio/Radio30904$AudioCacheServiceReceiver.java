/*
 * A broadcast receiver that holds a reference to the radio activity and takes no action on any
 * intent it receives.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30904$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio30904 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
