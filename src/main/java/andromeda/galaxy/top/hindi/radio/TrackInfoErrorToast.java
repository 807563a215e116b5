/*
 * Runnable that removes dialog 3 on Radio30868 and shows a long toast reporting that the track
 * info could not be fetched.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
   final Radio30868 radio;

   TrackInfoErrorToast(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
