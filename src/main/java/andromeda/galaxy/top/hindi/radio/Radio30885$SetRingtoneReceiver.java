/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for Radio30885, which
 * registers it in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the set-ringtone service.
 */
public class Radio30885$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor to the activity that registered this receiver.
     */
    final Radio30885 activity;

    public Radio30885$SetRingtoneReceiver(Radio30885 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
