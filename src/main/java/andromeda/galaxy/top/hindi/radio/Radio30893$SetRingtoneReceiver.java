/*
 * Holds the Radio30893 activity given by onStart, which registers it for the ringtone service's
 * RINGTONE_SET and ERROR actions. Both branches of onReceive are empty, so any such broadcast
 * leaves the screen unchanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30893$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio30893 activity;

  public Radio30893$SetRingtoneReceiver(Radio30893 _activity) {
    activity = _activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
