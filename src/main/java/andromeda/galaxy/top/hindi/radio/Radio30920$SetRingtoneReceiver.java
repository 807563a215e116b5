/*
 * Registered by the activity for the ringtone service's success and error actions. onReceive reads
 * the action but makes no change to the activity for either one.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the {@link SetRingtoneService}.
 */
public class Radio30920$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * The activity we update.
	 */
	final Radio30920 activity;

	/**
	 * Constructor.
	 */
	public Radio30920$SetRingtoneReceiver(Radio30920 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
		}
	}

}
