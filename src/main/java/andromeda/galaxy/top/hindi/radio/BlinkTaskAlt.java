/*
 * Makes the current time view blink: each run flips currentTimeView between visible and invisible,
 * then inverts the shared blinkPhase flag. A true blinkPhase means this run shows the view. While
 * the view is null, nothing changes.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkTaskAlt
    implements Runnable
{

    BlinkTaskAlt(Radio30888 radio30888)
    {
        radio = radio30888;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.blinkPhase)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            Radio30888 target = radio;
            boolean toggled;
            if(!target.blinkPhase)
                toggled = true;
            else
                toggled = false;
            target.blinkPhase = toggled;
        }
    }

    private final Radio30888 radio;
}
