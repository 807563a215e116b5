/*
 * Clears showingTrackInfo on the radio when any dialog button is clicked; which button it was is
 * ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class OnDialogClickListener implements DialogInterface.OnClickListener
{
   // Package-private constructor
   OnDialogClickListener(final Radio30892 radio)
   {
      this.radio = radio;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      radio.showingTrackInfo = false;
   }

   private final Radio30892 radio;
}
