package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class TaskCancelForRadio implements DialogInterface.OnCancelListener {
   final Radio30868 radio;

   TaskCancelForRadio(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // With no trackInfoTask nothing happens. cancel(true) lets AsyncTask interrupt the worker
      // thread.
      if(this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         Radio30868.access$5000(this.radio);
         Radio30868.access$4200(this.radio);
         this.radio.removeDialog(3);
      }

   }
}
