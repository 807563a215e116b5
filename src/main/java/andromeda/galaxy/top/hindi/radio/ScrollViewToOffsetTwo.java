/*
 * Scrolls the given ScrollView vertically to Radio30903's trackInfoScrollY, reading the value when
 * it runs rather than when it is built.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollViewToOffsetTwo implements Runnable {
  final ScrollView view;
  final Radio30903 radio;

  ScrollViewToOffsetTwo(final Radio30903 radioInstance, final ScrollView scrollView)
  {
    radio = radioInstance;
    view = scrollView;
  }

  @Override
  public final void run()
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
