/*
 * Dialog cancel listener for Radio30867 that clears showingTrackInfo, so the track-info dialog is
 * no longer counted as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelForLegacyRadio implements DialogInterface.OnCancelListener {
   final Radio30867 radio;

   DialogCancelForLegacyRadio(Radio30867 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
