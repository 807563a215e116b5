/*
 * Receives SetRingtoneService result broadcasts for Radio30894, which registers it in onStart and
 * unregisters it in onStop; both the success and the error action are accepted and produce no
 * visible response.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30894$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio30894 activity;

    public Radio30894$SetRingtoneReceiver(Radio30894 Radio30894) {
        activity = Radio30894;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is shown when the ringtone has been set
        } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }

}
