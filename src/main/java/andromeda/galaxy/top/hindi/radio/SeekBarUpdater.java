package andromeda.galaxy.top.hindi.radio;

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
     * the flag. Repeated runs make it alternate. Visibility 4 hides the view but keeps its space.
     */
    public final void run()
    {
        if(radio.timeCurrent != null)
        {
            if(radio.timeHidden)
                radio.timeCurrent.setVisibility(0);
            else
                radio.timeCurrent.setVisibility(4);
            Radio30915 radio30915 = radio;
            boolean flag;
            if(!radio.timeHidden)
                flag = true;
            else
                flag = false;
            radio30915.timeHidden = flag;
        }
    }
}
