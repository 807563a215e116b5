/*
 * Listens for the outcome of SetRingtoneService, which setAsRingtone starts; the success and the
 * error broadcast are both received but change nothing on screen.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30873$SetRingtoneReceiver extends BroadcastReceiver {
		final Radio30873 radio;
		
		public Radio30873$SetRingtoneReceiver(Radio30873 r) {
			super();
			
			radio = r;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Neither outcome is reported to the user.
			if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
