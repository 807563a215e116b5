/*
 * Turns broadcasts into a broadcast receiver tied to a Radio30885 activity, which it keeps in a
 * package-visible field.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the cache service.
 */
public class Radio30885$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30885 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
