/*
 * Declares a broadcast receiver tied to a Radio30908 activity; its onReceive takes no action for
 * any intent.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30908$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30908 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
