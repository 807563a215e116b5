/*
 * Broadcast receiver whose onReceive does nothing with the intent; it only holds the Radio30866
 * activity in a field.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to broadcasts from the AudioCacheService.
 */
public class Radio30866$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30866 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
