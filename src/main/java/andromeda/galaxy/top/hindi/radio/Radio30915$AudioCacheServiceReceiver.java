/*
 * Receives audio cache status broadcasts and ignores every one; its activity field is never
 * assigned in this class.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive status information from caching service
 */
public class Radio30915$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30915 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache status changes need no update here
    }
}
