/*
 * Clears showingTrackInfo on the radio when the dialog is cancelled; the track-info listeners set
 * the same flag before they show dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class OnDialogCancelListener implements DialogInterface.OnCancelListener
{
   // Package-private constructor
   OnDialogCancelListener(final Radio30892 radio)
   {
      this.radio = radio;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      radio.showingTrackInfo = false;
   }

   private final Radio30892 radio;
}
