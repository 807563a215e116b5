package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class LegacyToggleBlinkRunnable
    implements Runnable
{
    final Radio30914 radio;

    LegacyToggleBlinkRunnable(Radio30914 radio)
    {
        this.radio = radio;
    }

    /**
     * Each run shows timeCurrentView if pendingRefresh was true and hides it if false, then flips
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
            Radio30914 radio30914 = radio;
            boolean flag;
            if(!radio.timeHidden)
                flag = true;
            else
                flag = false;
            radio30914.timeHidden = flag;
        }
    }
}
