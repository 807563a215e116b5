/*
 * Receives broadcasts from the audio cache service and ignores every one of them; onReceive reads
 * neither the intent nor the radio field.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for Intent broadcasts sent by AudioCacheService 
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio30914 radio;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts need no handling on this screen
	}

}
