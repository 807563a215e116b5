/*
 * Runnable that removes dialog 3 on Radio30867, then shows a long toast reporting that the track
 * info could not be fetched.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorToastForLegacyRadio implements Runnable {
   final Radio30867 radio;

   TrackInfoErrorToastForLegacyRadio(Radio30867 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
