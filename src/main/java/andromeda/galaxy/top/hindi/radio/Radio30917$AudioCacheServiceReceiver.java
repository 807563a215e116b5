/*
 * Broadcast receiver for audio-cache events whose onReceive does nothing with any intent; it only
 * declares a field for the radio activity.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30917$AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio30917 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no update here.
        }
    }
