/*
 * Blink step for the current-time label of a Radio30917 screen. radio.timeHidden holds the phase
 * between runs, and each run moves it one step.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class Radio30917ProgressTickRunnable
    implements Runnable
{
    final Radio30917 radio;

    Radio30917ProgressTickRunnable(Radio30917 radio1)
    {
        radio = radio1;
    }

    /**
     * Each run shows currentTimeView if timeHidden was true and hides it if false, then flips
     * the flag. Repeated runs make it alternate. INVISIBLE hides the view but keeps its space.
     */
    public final void run()
    {
        // With no view, the flag is not flipped either, so a run before the view exists does not
        // shift the phase.
        if(radio.currentTimeView != null)
        {
            if(radio.timeHidden)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            Radio30917 radio30917 = radio;
            boolean flag;
            // Equivalent to !timeHidden; for example, false becomes true, so the next run shows
            // the view again.
            if(!radio.timeHidden)
                flag = true;
            else
                flag = false;
            radio30917.timeHidden = flag;
        }
    }
}
