package andromeda.galaxy.top.hindi.radio;

/**
 * Refreshes the position display and reposts itself every second while playing; once playback
 * stops it is not reposted.
 */
final class ProgressUpdater7
    implements Runnable
{

    ProgressUpdater7(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.progressBar != null)
            {
                int i = radio.audioService.getPosition();
                // -1 means no known position, and the time then reads 0:00.
                if(i != -1)
                {
                    radio.progressBar.setProgress(i);
                    Radio30887.accessSetTimeText(radio, Radio30887.formatTime(i));
                } else
                {
                    radio.progressBar.setProgress(i);
                    Radio30887.accessSetTimeText(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.progressBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                int j = radio.audioService.getPosition();
                if(j != -1)
                    Radio30887.accessSetTimeText(radio, Radio30887.formatTime(j));
                else
                    Radio30887.accessSetTimeText(radio, "0:00");
                // Without a progress bar the repost goes through timeView, which must then be
                // non-null.
                if(radio.audioService.isPlaying())
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
            }
            return;
        } else
        {
            return;
        }
    }

    private final Radio30887 radio;
}
