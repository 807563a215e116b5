/*
 * Listens for the ringtone service's success and error broadcasts, which onStart registers; both
 * branches are empty, so neither broadcast changes the activity or shows anything.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30890$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30890 activity;

    public Radio30890$SetRingtoneReceiver(Radio30890 value) {
        activity = value;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
