/*
 * Cancel listener for the Radio30868 loading dialog. If a track-info task is pending, it is
 * cancelled with interruption allowed, its fields are cleared, and dialog 3 is removed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class TaskCancelForRadio implements DialogInterface.OnCancelListener {
   final Radio30868 radio;

   TaskCancelForRadio(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         this.radio.trackInfoItem = null;
         this.radio.trackInfoTask = null;
         this.radio.removeDialog(3);
      }

   }
}
