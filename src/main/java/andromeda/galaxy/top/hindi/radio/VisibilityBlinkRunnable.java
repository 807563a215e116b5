/*
 * Toggles the Radio30868 current-time view on each run. It shows or hides the view according to
 * timeShown and then inverts timeShown, so repeated runs make it blink. When the view is null,
 * nothing changes, including the flag.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable {
   final Radio30868 radio;

   VisibilityBlinkRunnable(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      boolean visible = false;
      if(this.radio.currentTimeView != null) {
         if(this.radio.timeShown) {
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         Radio30868 target = this.radio;
         if(!this.radio.timeShown) {
            visible = true;
         }

         target.timeShown = visible;
      }

   }
}
