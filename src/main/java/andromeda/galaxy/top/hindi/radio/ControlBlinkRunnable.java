/*
 * Each run flips the radio's current-time view between visible and invisible, using timeHidden as
 * the shared flag, so alternating runs show and hide it.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class ControlBlinkRunnable implements Runnable
{
   ControlBlinkRunnable(final Radio30892 r)
   {
      radio = r;
   }

   public void run()
   {
      // Blink the current time view
      if (radio.timeCurrentView != null)
      {
         if (radio.timeHidden)
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         else
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         radio.timeHidden = !radio.timeHidden;
      }
   }

   private final Radio30892 radio;
}
