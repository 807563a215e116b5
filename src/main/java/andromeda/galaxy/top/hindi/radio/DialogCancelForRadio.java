/*
 * Dialog cancel listener for Radio30868 that clears showingTrackInfo, so the track-info dialog is
 * no longer counted as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelForRadio implements DialogInterface.OnCancelListener {
   final Radio30868 radio;

   DialogCancelForRadio(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
