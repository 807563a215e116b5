/*
 * Broadcast receiver that the radio activity registers in onStart for the ringtone service's set
 * and error broadcasts, and unregisters in onStop. It keeps a reference to that activity.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30877$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30877 activity;

    public Radio30877$SetRingtoneReceiver(Radio30877 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
        }
    }
}
