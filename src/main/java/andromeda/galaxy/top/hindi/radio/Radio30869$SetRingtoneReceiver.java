/*
 * Listens, on behalf of the radio activity, for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; the activity registers it in onStart. Both actions are accepted, and nothing is done
 * for either.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30869$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio30869 activity;
  
  public Radio30869$SetRingtoneReceiver(Radio30869 activity)
  {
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
