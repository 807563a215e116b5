package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Each run flips the time view's visibility once. expandEnabled carries the state between runs. It
 * does nothing without the view.
 */
final class BlinkRunnableTwo implements Runnable {
  final Radio30904 radio;
  
  BlinkRunnableTwo(final Radio30904 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void run()
  {
    if (radio.timeCurrentView != null) {
      if (radio.timeHidden) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.timeHidden = !radio.timeHidden;
    }
  }
}
