/*
 * Handles cancelling of one Radio30872 screen's progress dialog by ending its lookup and clearing
 * the state that belongs to it.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

/**
 * Cancelling the getting-track-info dialog of one Radio30872 screen stops the running lookup and
 * drops its item and the saved scroll offset. With no lookup running nothing happens.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
   final Radio30872 activity;

   ProgressCancelListener( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel( DialogInterface dialog )
   {
      if ( activity.currentTask != null )
      {
         // true lets the running lookup be interrupted.
         activity.currentTask.cancel( true );
         activity.currentTask = null;
         activity.trackInfoItem = null;
         activity.trackInfoScrollY = 0;
         // removeDialog discards the managed dialog, so the next showDialog(3) builds a fresh one.
         activity.removeDialog( 3 );
      }
   }
}
