/*
 * Listens for the set-ringtone service's result broadcasts for a Radio30872 activity. onReceive
 * reads the action and compares it against both events but starts nothing, so the user sees no
 * result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for set ringtone events:
public class Radio30872$SetRingtoneReceiver extends BroadcastReceiver
{
   final Radio30872 activity;

   public Radio30872$SetRingtoneReceiver( Radio30872 context )
   {
      super();
      activity = context;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();

      // Both events are currently ignored.
      if ( !"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action) )
      {
         "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
      }
   }
}
