/*
 * Runnable that scrolls the given ScrollView to the offset stored in trackInfoScrollY on
 * Radio30868, read at run time rather than at construction.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
   final Radio30868 radio;
   final ScrollView scrollView;

   ScrollRunnable2(Radio30868 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
