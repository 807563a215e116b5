/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; onStart
 * registers it and onStop unregisters it, and onReceive reads the action but changes no activity
 * state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30905$SetRingtoneReceiver extends BroadcastReceiver
{

  /*
   * Instance variables.
   */

  final Radio30905 activity;

  /**
   * Constructor.
   */

  public Radio30905$SetRingtoneReceiver(Radio30905 group)
  {
    activity = group;
  }

  /*
   * Overriden superclass methods.
   */

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
    }
  }
}
