/*
 * Makes the time view blink: each run flips timeView between visible and invisible, then inverts
 * the shared timeHidden flag. A true flag means the view is hidden now and this run shows it.
 * While timeView is null, nothing changes.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class BlinkTask2
    implements Runnable
{

    BlinkTask2(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void run()
    {
        if(radio.timeView != null)
        {
            if(radio.timeHidden)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            Radio30887 target = radio;
            boolean toggled;
            if(!target.timeHidden)
                toggled = true;
            else
                toggled = false;
            target.timeHidden = toggled;
        }
    }

    private final Radio30887 radio;
}
