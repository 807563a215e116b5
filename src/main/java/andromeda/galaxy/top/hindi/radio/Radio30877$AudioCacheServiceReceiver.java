/*
 * Broadcast receiver holding a reference to the radio activity; its onReceive takes no action on
 * any broadcast.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30877$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30877 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
