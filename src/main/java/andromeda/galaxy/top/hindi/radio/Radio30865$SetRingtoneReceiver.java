/*
 * Receives the ringtone service's broadcasts for the activity it is built with; the activity
 * registers it in onStart for the set and error actions and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30865$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio30865 activity;

	public Radio30865$SetRingtoneReceiver(Radio30865 parent) {
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
		}
	}
}
