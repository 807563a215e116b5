/*
 * A broadcast receiver tied to a Radio30903 screen whose onReceive returns without reading the
 * intent, so cache broadcasts change nothing on screen.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30903$AudioCacheServiceReceiver extends BroadcastReceiver
{

	Radio30903 radio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts are not acted on by this screen.
	}
}
