/*
 * A receiver tied to the radio activity whose onReceive ignores every broadcast it is given.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30871$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio30871 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
