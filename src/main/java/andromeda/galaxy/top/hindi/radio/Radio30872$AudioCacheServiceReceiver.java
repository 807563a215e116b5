/*
 * Receives audio cache broadcasts for a Radio30872 activity and takes no action on them, so
 * registering it changes nothing on screen.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for audio cache events:
public class Radio30872$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Radio30872 activity;

   @Override
   public void onReceive( Context context, Intent intent )
   {
      // Cache events need no handling in this activity.
   }
}
