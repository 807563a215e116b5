/*
 * Receives a broadcast and only calls the activity's static cache check, doing nothing with its
 * result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30884$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio30884 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Radio30884.isCacheEnabled();
	}
}
