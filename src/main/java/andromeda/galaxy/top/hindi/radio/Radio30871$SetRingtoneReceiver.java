/*
 * Listens for the ringtone service's success and error broadcasts and returns at once for both, so
 * the service's outcome is not shown through this receiver.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30871$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio30871 activity;
	public Radio30871$SetRingtoneReceiver(Radio30871 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			return;
		} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR"
				.equals(action)) {
			return;
		}
	}
}
