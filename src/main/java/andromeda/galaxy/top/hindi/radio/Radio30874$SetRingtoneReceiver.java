/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio30874, which
 * registers it in onStart and unregisters it in onStop; both actions are accepted and neither
 * changes anything.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30874$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio30874 radio;

  public Radio30874$SetRingtoneReceiver(Radio30874 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // The two branches cover exactly the actions in the filter built in onStart.
    if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // nothing to do
    } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
      // nothing to do
    }
  }
}
