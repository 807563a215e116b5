package andromeda.galaxy.top.hindi.radio;

/**
 * Refreshes the position display and reposts itself every second while playing; once playback
 * stops it is not reposted.
 */
final class ProgressUpdaterAlt
    implements Runnable
{

    ProgressUpdaterAlt(Radio30888 radio30888)
    {
        radio = radio30888;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // -1 means no known position, and the time then reads 0:00.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setCurrentTimeText(TimeFormatter.format(j));
                else
                    radio.setCurrentTimeText("0:00");
                // Without a seek bar the repost goes through currentTimeView, which must then be
                // non-null.
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
            return;
        } else
        {
            return;
        }
    }

    private final Radio30888 radio;
}
