/*
 * Matches the ringtone service's RINGTONE_SET and ERROR broadcasts, which onStart registers it
 * for, and keeps the activity passed to its constructor.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30884$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio30884 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
	public Radio30884$SetRingtoneReceiver(Radio30884 radio30884) {
		activity = radio30884;
	}
}
