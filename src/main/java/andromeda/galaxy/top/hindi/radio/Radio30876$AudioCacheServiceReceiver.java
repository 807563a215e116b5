/*
 * Broadcast receiver that keeps a reference to the activity. Its onReceive does nothing, so every
 * broadcast it gets is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30876$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio30876 activity;

	public void onReceive(Context context, Intent intent) {
	}

}
