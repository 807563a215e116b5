/*
 * Dialog click listener for Radio30867. Any button clears showingTrackInfo because which is
 * ignored, so the dialog counts as closed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickForLegacyRadio implements DialogInterface.OnClickListener {
   final Radio30867 radio;

   DialogClickForLegacyRadio(Radio30867 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
