package andromeda.galaxy.top.hindi.radio;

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
     * the flag. Repeated runs make it alternate. Visibility 4 hides the view but keeps its space.
     */
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.playlistLoaded)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            Radio30913 radio30913 = radio;
            boolean flag;
            if(!radio.playlistLoaded)
                flag = true;
            else
                flag = false;
            radio30913.playlistLoaded = flag;
        }
    }
}
