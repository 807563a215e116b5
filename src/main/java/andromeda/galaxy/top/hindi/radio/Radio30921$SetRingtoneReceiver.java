/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive only compares
 * the action with these names and changes no state for either.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30921$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio30921 radio;

	public Radio30921$SetRingtoneReceiver(Radio30921 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
		}
	}
}
