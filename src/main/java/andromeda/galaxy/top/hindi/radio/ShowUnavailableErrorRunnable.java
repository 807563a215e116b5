/*
 * Removes dialog 3 and shows a long toast, with the radio activity as context, reporting that
 * track info could not be retrieved.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class ShowUnavailableErrorRunnable implements Runnable
{
   // Package-private constructor
   ShowUnavailableErrorRunnable(final Radio30892 radio)
   {
      this.radio = radio;
   }

   public void run()
   {
      // Dismiss the "retrieving" dialog
      radio.removeDialog(3);

      // Show error toast
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   private final Radio30892 radio;
}
