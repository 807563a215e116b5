/*
 * Registered by the activity for the ringtone service's RINGTONE_SET and ERROR broadcasts.
 * onReceive compares the action against both names, but neither branch changes any state, so every
 * broadcast has no effect.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30908$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30908 activity;

    public Radio30908$SetRingtoneReceiver(Radio30908 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
        } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
        ;
    }
}
