/*
 * Broadcast receiver bound to a Radio30886 activity that tells the ringtone service's RINGTONE_SET
 * and ERROR actions apart but takes no action on either.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30886$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio30886 activity;
	
	public Radio30886$SetRingtoneReceiver(Radio30886 activity) {
		this.activity = activity;
	}	// constructor
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) { 
		}
	}
}
