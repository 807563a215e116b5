/*
 * A broadcast receiver for the Radio30909 screen's cache service whose onReceive body is empty, so
 * registering it changes nothing on screen.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30909$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Never assigned in this class; onReceive does not read it.
     */
    Radio30909 activity;

    @Override public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are received but not acted upon.
    }
}
