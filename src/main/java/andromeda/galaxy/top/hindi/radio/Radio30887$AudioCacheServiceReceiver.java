package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  Receives broadcasts from AudioCacheService.
 */
public class Radio30887$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Radio30887 activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Only reads the cache flag; no broadcast changes any state.
      Radio30887.usesAudioCache();
   }
}
