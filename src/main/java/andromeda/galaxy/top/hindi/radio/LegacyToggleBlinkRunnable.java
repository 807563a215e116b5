package andromeda.galaxy.top.hindi.radio;

final class LegacyToggleBlinkRunnable
    implements Runnable
{
    final Radio30914 radio;

    LegacyToggleBlinkRunnable(Radio30914 radio1)
    {
        radio = radio1;
    }

    /**
     * Each run shows timeCurrentView if pendingRefresh was true and hides it if false, then flips
     * the flag. Repeated runs make it alternate. Visibility 4 hides the view but keeps its space.
     */
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.pendingRefresh)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            Radio30914 radio30914 = radio;
            boolean flag;
            if(!radio.pendingRefresh)
                flag = true;
            else
                flag = false;
            radio30914.pendingRefresh = flag;
        }
    }
}
