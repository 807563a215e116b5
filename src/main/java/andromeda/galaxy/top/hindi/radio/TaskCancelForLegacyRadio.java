/*
 * Cancel listener for the Radio30867 loading dialog. If a load task is pending, it is cancelled
 * with interruption allowed, its item and task fields are cleared, and dialog 3 is removed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class TaskCancelForLegacyRadio implements DialogInterface.OnCancelListener {
   final Radio30867 radio;

   TaskCancelForLegacyRadio(Radio30867 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.loadTask != null) {
         this.radio.loadTask.cancel(true);
         this.radio.infoItem = null;
         this.radio.loadTask = null;
         this.radio.removeDialog(3);
      }

   }
}
