/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio30913; onReceive
 * compares the action against both names and changes no state in either case.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30913$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30913 activity;

    public Radio30913$SetRingtoneReceiver(Radio30913 radioActivity) {
        super();
        this.activity = radioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
        }
    }
}
