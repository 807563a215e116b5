/*
 * Receiver that Radio30899.onStart registers for SetRingtoneService's RINGTONE_SET and ERROR
 * broadcasts and onStop unregisters; it keeps the activity it was built with and reads only each
 * intent's action.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30899$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30899 radio;

    public Radio30899$SetRingtoneReceiver(Radio30899 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
        }
    }
}
