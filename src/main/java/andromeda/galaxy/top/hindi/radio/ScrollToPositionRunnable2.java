/*
 * Scrolls the given ScrollView vertically to the radio's stored trackInfoScrollY, which the
 * track-info listeners reset to zero.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
   // Package-private constructor
   ScrollToPositionRunnable2(final Radio30892 radio, final ScrollView v)
   {
      this.radio = radio;
      scrollView = v;
   }

   public void run()
   {
      // Scroll to stored position
      scrollView.scrollTo(0, radio.trackInfoScrollY);
   }

   private final Radio30892 radio;
   private final ScrollView scrollView;
}
