/*
 * Broadcast receiver holding a Radio30894 reference; its onReceive takes no action on any intent
 * it is given.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30894$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio30894 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here
    }

}
