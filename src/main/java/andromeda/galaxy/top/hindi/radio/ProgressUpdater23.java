package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater23
    implements Runnable
{

    ProgressUpdater23(Radio30879 radio30879)
    {
        radio = radio30879;
    }

    /**
     * Updates the elapsed time every 1000 ms while playing. Once playback stops it is not
     * re-posted, so a new post is needed to restart it.
     */
    public final void run()
    {
        if (radio.audioService == null)
        {
            return;
        }
        int i;
        if (radio.seekBar != null)
        {
            i = radio.audioService.getPosition();
            // -1 means there is no position, and the time then shows "0:00".
            if (i != -1)
            {
                radio.seekBar.setProgress(i);
                radio.setTimeText(TimeFormatter.format(i));
            } else
            {
                radio.seekBar.setProgress(i);
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                radio.seekBar.postDelayed(radio.timeTicker, 1000L);
                return;
            }
        } else
        {
            // Without a seek bar it re-posts on timeCurrentView, which must be non-null while
            // playing.
            i = radio.audioService.getPosition();
            if (i != -1)
            {
                radio.setTimeText(TimeFormatter.format(i));
            } else
            {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                radio.timeCurrentView.postDelayed(radio.timeTicker, 1000L);
                return;
            }
        }
    }

    final Radio30879 radio;
}
