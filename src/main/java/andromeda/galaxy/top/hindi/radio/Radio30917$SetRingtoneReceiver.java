/*
 * Receives the ringtone service's RINGTONE_SET and ERROR results for the radio activity. Neither
 * result changes anything on screen; the only work is a string comparison whose value is
 * discarded.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receive ringtone-setting results:
public class Radio30917$SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Activity passed in by onStart when it registers this receiver.
         */
        final Radio30917 activity;

        public Radio30917$SetRingtoneReceiver(Radio30917 target) {
            activity = target;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Results are received but need no update here:
            if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
