/*
 * Receiver registered for SetRingtoneService RINGTONE_SET and ERROR broadcasts; onReceive compares
 * the action with both names but changes no state on the activity.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30868$SetRingtoneReceiver extends BroadcastReceiver {
    
    /**
     * Owning activity, fixed at construction.
     */
    final Radio30868 activity;
    
    public Radio30868$SetRingtoneReceiver(final Radio30868 parentActivity) {
    	super();
    	activity = parentActivity;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();

		if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
		}
	}
}
