/*
 * When the dialog is cancelled, cancels any running track-info task with interruption, clears the
 * pending task and item, and removes dialog 3; with no task running it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskOnDialogListener implements DialogInterface.OnCancelListener
{
   // Package-private constructor
   CancelTaskOnDialogListener(final Radio30892 radio)
   {
      this.radio = radio;
   }

   public void onCancel(DialogInterface dialog)
   {
      if (radio.trackInfoTask != null)
      {
         radio.trackInfoTask.cancel(true);
         radio.trackInfoItem = null;
         radio.trackInfoTask = null;
         radio.removeDialog(3);
      }
   }

   private final Radio30892 radio;
}
