/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity, which
 * registers it in onStart; onReceive only compares the action and changes nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30883_SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio30883 radio;

	public Radio30883_SetRingtoneReceiver(Radio30883 audioActivity)
	{
		super();

		radio = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
		}
	}
}
