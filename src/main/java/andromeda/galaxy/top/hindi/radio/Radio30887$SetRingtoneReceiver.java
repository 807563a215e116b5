/*
 * Receives SetRingtoneService's ringtone-set and error broadcasts for Radio30887, which registers
 * it in onStart and unregisters it in onStop.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  Receives messages from SetRingtoneService.
 *  @see SetRingtoneService
 */
public class Radio30887$SetRingtoneReceiver extends BroadcastReceiver
{
   final Radio30887 activity;

   public Radio30887$SetRingtoneReceiver(final Radio30887 theActivity)
   {
      super();
      activity = theActivity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      // Only the two actions in the activity's filter are delivered here.
      if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action))
      {
      }
   }
}
