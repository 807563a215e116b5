/*
 * Registered as the dialog's OnCancelListener, so it runs when the dialog is cancelled rather than
 * confirmed, and it leaves the other track info fields as they were.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Cancelling the track info dialog of one Radio30872 screen clears the flag, as its button does.
final class Radio30872TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
   final Radio30872 activity;

   Radio30872TrackInfoCancelListener( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel( DialogInterface dialog )
   {
      activity.showingTrackInfo = false;
   }
}
