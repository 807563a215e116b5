/*
 * Broadcast receiver that keeps a reference to the list activity and does nothing in onReceive, so
 * any cache broadcast it gets is dropped.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30919$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30919 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
