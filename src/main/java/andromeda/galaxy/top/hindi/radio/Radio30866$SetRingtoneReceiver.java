/*
 * Receives the two broadcasts from the ringtone-setting service, success and error, and tells them
 * apart by action string. Neither branch takes any action, so the outcome is not shown to the user
 * from here. The activity that it stores at construction registers it in onStart and unregisters
 * it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to broadcasts from the SetRingtoneService.
 */
public class Radio30866$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30866 activity;

    public Radio30866$SetRingtoneReceiver(Radio30866 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // The ringtone was set.
        } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
            // Setting the ringtone failed.
        }
    }
}
