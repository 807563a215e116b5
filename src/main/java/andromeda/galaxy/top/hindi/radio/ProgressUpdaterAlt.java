/*
 * Refreshes the seek bar and current time text from the audio service's position, rescheduling
 * itself every second while playback is playing. When there is no seek bar, only the text changes
 * and currentTimeView carries the repost. With no service it stops.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdaterAlt
    implements Runnable
{

    ProgressUpdaterAlt(Radio30888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // For -1 the text reads "0:00" while the seek bar is still set to -1. Other
                // positions are formatted by TimeFormatter.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }
                // Once playback is no longer playing no repost happens, which ends the one-second
                // chain.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                int position = radio.audioService.getPosition();
                if(position != -1)
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                else
                    radio.setCurrentTimeText("0:00");
                // currentTimeView must be non-null here because it schedules the next run.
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
