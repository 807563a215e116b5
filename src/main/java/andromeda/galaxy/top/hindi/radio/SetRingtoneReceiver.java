/*
 * Receives the ringtone service's result broadcasts. Both the success and the error action are
 * matched, but neither changes any state or view.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Set once, in the constructor; onReceive never reads it.
	 */
	final Radio30914 radio;
	
	public SetRingtoneReceiver(Radio30914 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update once the ringtone has been set
		} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown on this screen
		}
	}

}
