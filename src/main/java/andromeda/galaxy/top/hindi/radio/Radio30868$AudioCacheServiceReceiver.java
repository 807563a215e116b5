/*
 * Broadcast receiver that keeps a reference to the Radio30868 activity in its activity field;
 * onReceive returns without acting on any intent.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30868$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio30868 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
