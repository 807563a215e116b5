package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for broadcasts from the SetRingtoneService.
 */
public class Radio30904$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio30904 radio;

	/**
	 * Constructor. Accepts a reference to the containing activity.
	 * @param activity The parent activity.
	 */
	public Radio30904$SetRingtoneReceiver(Radio30904 activity) {
		this.radio = activity;
	}

	/** Handles the current broadcast intent.
	 * @param context The context in which the receiver is running.
	 * @param intent The intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both SetRingtoneService actions are matched here, and both RINGTONE_SET and ERROR are
		// received without any action taken.
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
