package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of {@link SetRingtoneService}; no action is taken on them.
 */
public class Radio30882$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio30882 activity;

    /**
     * @param activity The target activity.
     */
    public Radio30882$SetRingtoneReceiver(Radio30882 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both result actions arrive here, and neither changes the activity or shows anything to
        // the user.
        if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
        }
    }
}
