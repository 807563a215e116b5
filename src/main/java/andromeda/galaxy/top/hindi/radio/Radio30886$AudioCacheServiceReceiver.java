/*
 * Broadcast receiver that keeps a reference to a Radio30886 activity and does nothing with any
 * broadcast it gets.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30886$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio30886 activity;
	
	@Override
	public void onReceive( Context context, Intent  intent )
	{
	}
}
