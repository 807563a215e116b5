/*
 * A broadcast receiver holding a radio activity field; its onReceive takes no action on any
 * intent.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30883_AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio30883 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
