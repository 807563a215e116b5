/*
 * Toggles radio.timeCurrentView between shown and hidden on every run and keeps radio.timeHidden
 * matching that state; nothing changes while the view is null.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnable4
    implements Runnable
{

    BlinkRunnable4(Radio30878 radio30878)
    {
        radio = radio30878;
    }

    public final void run()
    {
        boolean toggled = false;
        if (radio.timeCurrentView != null)
        {
            if (radio.timeHidden)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio30878 target = radio;
            if (!radio.timeHidden)
            {
                toggled = true;
            }
            // The flag ends up opposite to its old value: a view just made visible is recorded
            // with timeHidden false.
            target.timeHidden = toggled;
        }
    }

    final Radio30878 radio;
}
