package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class TaskCancelForLegacyRadio implements DialogInterface.OnCancelListener {
   final Radio30867 radio;

   TaskCancelForLegacyRadio(Radio30867 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // With no loadTask nothing happens. cancel(true) lets AsyncTask interrupt the worker thread.
      if(this.radio.loadTask != null) {
         this.radio.loadTask.cancel(true);
         Radio30867.access$5000(this.radio);
         Radio30867.access$4200(this.radio);
         this.radio.removeDialog(3);
      }

   }
}
