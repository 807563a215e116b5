/*
 * Runnable that scrolls the given ScrollView to the offset stored in trackInfoScrollY on
 * Radio30867. The offset is read when the runnable runs, not when it is built.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class LegacyScrollRunnable implements Runnable {
   final Radio30867 radio;
   final ScrollView scrollView;

   LegacyScrollRunnable(Radio30867 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
