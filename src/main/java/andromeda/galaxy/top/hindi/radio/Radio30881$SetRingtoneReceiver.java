/*
 * Listens for the ringtone service's success and error broadcasts; both actions are matched, but
 * neither branch changes the activity, so these results leave the screen as it is.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30881$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio30881 activity;

	public Radio30881$SetRingtoneReceiver(Radio30881 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
