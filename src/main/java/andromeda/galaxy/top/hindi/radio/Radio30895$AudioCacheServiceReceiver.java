/*
 * Receiver that keeps a Radio30895 reference but does nothing in onReceive, so broadcasts it gets
 * change no state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30895$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio30895 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	 }

}
