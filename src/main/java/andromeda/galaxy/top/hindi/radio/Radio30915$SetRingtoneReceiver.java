/*
 * Listens for the set-ringtone service's success and error broadcasts for the owning Radio30915.
 * onStart registers it and onStop removes it, and both actions are matched and then left without
 * effect.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive status information from the set ringtone service
 */
public class Radio30915$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Set by the constructor; onReceive does not read it.
     */
    final Radio30915 activity;
  
    public Radio30915$SetRingtoneReceiver(Radio30915 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // neither result needs any update here
        if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
