/*
 * Listens for the two SetRingtoneService outcome broadcasts for one Radio30909 screen. That screen
 * creates the receiver in onStart and unregisters it in onStop. Only the action string tells the
 * two outcomes apart.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30909$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The screen that created and registered this receiver, set once in the constructor.
     */
    final Radio30909 activity;

    public Radio30909$SetRingtoneReceiver(Radio30909 activity) {
        this.activity = activity;
    }

    /**
     * Both SetRingtoneService result broadcasts registered in onStart arrive here, and neither one
     * changes the screen.
     */
    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
