/*
 * Listens for the ringtone service's success and error broadcasts for a Radio30903 screen; both
 * branches are empty, so neither outcome changes the screen.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30903$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio30903 activity;
	
	public Radio30903$SetRingtoneReceiver(Radio30903 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}
