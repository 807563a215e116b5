/*
 * Button listener of the track info dialog; it only resets showingTrackInfo and never closes the
 * dialog itself.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Any button of the track info dialog of one Radio30872 screen clears the flag.
final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
   final Radio30872 activity;

   TrackInfoOkListener( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onClick( DialogInterface dialog, int which )
   {
      activity.showingTrackInfo = false;
   }
}
