/*
 * Receives the ringtone service's result broadcasts for the activity. Both the success action and
 * the error action are matched, but neither branch does any work.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30876$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio30876 activity;

	public Radio30876$SetRingtoneReceiver(Radio30876 activity) {
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
