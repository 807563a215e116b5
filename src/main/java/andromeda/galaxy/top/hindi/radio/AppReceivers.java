/*
 * Registers the stations' broadcast receivers, choosing the registerReceiver overload by API
 * level.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** The stations' receivers listen to this app's own services only. */
final class AppReceivers
{
	/**
	 * Registers a receiver that only accepts broadcasts from this app where the platform allows.
	 */
	static void register(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		// The flags overload with RECEIVER_NOT_EXPORTED exists from TIRAMISU on; earlier releases
		// take the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}
}
