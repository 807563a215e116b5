/*
 * Receives the two SetRingtoneService result broadcasts that the activity registers it for in
 * onStart and unregisters in onStop; both the ringtone-set and the error action are recognised and
 * trigger nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30891$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio30891 activity;

    public Radio30891$SetRingtoneReceiver(Radio30891 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
        {

        }
        else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
