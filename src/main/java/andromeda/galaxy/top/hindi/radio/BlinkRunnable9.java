package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Each run flips the time view's visibility once. serviceReady carries the state between runs. It
 * does nothing without the view.
 */
final class BlinkRunnable9 implements Runnable {
  final Radio30903 radio;
  
  BlinkRunnable9(final Radio30903 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void run()
  {
    if (radio.timeCurrentView != null) {
      if (radio.serviceReady) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.serviceReady = !radio.serviceReady;
    }
  }
}
