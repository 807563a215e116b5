/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered by the
 * activity in onStart; onReceive compares the action but changes no state and shows nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30878$SetRingtoneReceiver extends BroadcastReceiver {

  final Radio30878 activity;

  public Radio30878$SetRingtoneReceiver(Radio30878 audioActivity) {
    this.activity = audioActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String intentAction = intent.getAction();

    if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
      "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(intentAction);
    }
  }
}
