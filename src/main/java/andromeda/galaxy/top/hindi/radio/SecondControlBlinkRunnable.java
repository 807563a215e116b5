/*
 * Each run flips Radio30893's current-time view between visible and invisible, toggling the shared
 * timeHidden flag, so alternating runs show and hide the time.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class SecondControlBlinkRunnable implements Runnable
{
   SecondControlBlinkRunnable(final Radio30893 radio)
   {
      this.radio = radio;
   }

   public void run()
   {
      // Blink the current time view
      if (radio.currentTimeView != null)
      {
         if (radio.timeHidden)
            radio.currentTimeView.setVisibility(View.VISIBLE);
         else
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         radio.timeHidden = !radio.timeHidden;
      }
   }

   private final Radio30893 radio;
}
