/*
 * Each run flips radio.timeCurrentView between visible and invisible and records the new state in
 * radio.timeHidden; a null view leaves both untouched.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkRunnable22
    implements Runnable
{

    BlinkRunnable22(Radio30879 radio30879)
    {
        radio = radio30879;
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
            Radio30879 target = radio;
            if (!radio.timeHidden)
            {
                toggled = true;
            }
            // Stores the negation of the old flag: a false flag becomes true right after the view
            // was made invisible.
            target.timeHidden = toggled;
        }
    }

    final Radio30879 radio;
}
