package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class ToggleBlinkRunnable
    implements Runnable
{
    final Radio30913 radio;

    ToggleBlinkRunnable(Radio30913 radio1)
    {
        radio = radio1;
    }

    /**
     * Each run shows timeCurrentView if playlistLoaded was true and hides it if false, then flips
     * the flag. Repeated runs make it alternate. INVISIBLE hides the view but keeps its space.
     */
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.timeHidden)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            Radio30913 radio30913 = radio;
            boolean toggled;
            if(!radio.timeHidden)
                toggled = true;
            else
                toggled = false;
            radio30913.timeHidden = toggled;
        }
    }
}
