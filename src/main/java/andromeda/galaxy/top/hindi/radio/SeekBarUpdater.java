/*
 * Blink step for the timeCurrent label of a Radio30915 screen. radio.timeHidden holds the phase
 * between runs, and each run advances it once.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class SeekBarUpdater
    implements Runnable
{
    final Radio30915 radio;

    SeekBarUpdater(Radio30915 radio1)
    {
        radio = radio1;
    }

    /**
     * Each run shows timeCurrent if timeHidden was true and hides it if false, then flips
     * the flag. Repeated runs make it alternate. INVISIBLE hides the view but keeps its space.
     */
    public final void run()
    {
        // When the view is null, the flag is left alone too, so an early run does not shift the
        // phase.
        if(radio.timeCurrent != null)
        {
            if(radio.timeHidden)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            Radio30915 radio30915 = radio;
            boolean toggled;
            // Equivalent to !timeHidden; for example, true becomes false, so the next run hides
            // the view.
            if(!radio.timeHidden)
                toggled = true;
            else
                toggled = false;
            radio30915.timeHidden = toggled;
        }
    }
}
