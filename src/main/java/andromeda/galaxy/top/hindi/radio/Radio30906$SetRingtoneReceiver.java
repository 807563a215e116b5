/*
 * Broadcast receiver that Radio30906 registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; it keeps the activity passed to its constructor and reads the intent's action.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30906$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30906 activity;
    
    public Radio30906$SetRingtoneReceiver(Radio30906 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
        }
    }
}
