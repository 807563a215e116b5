/*
 * Removes dialog 3 rather than dismissing it, so it is built anew next time. The track info fields
 * of Radio30872 are left unchanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

// Closes the getting-track-info dialog of one Radio30872 screen and says the info could not be had.
final class LoadErrorRunnable implements Runnable
{
   final Radio30872 activity;

   LoadErrorRunnable( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      activity.removeDialog( 3 );
      Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
   }
}
