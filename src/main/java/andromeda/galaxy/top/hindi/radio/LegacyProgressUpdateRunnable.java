/*
 * Copies the audio service's current position into Radio30914's seek bar and time text. While
 * playback continues, it posts progressUpdater again one second later, so updates tick only during
 * play. It does nothing when no audio service is bound.
 */
package andromeda.galaxy.top.hindi.radio;

final class LegacyProgressUpdateRunnable
    implements Runnable
{
    final Radio30914 radio;

    LegacyProgressUpdateRunnable(Radio30914 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 is not formatted: the text falls back to 0:00, while the bar
                // still receives -1.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // The next tick is whatever radio.progressUpdater holds, posted after 1000 ms;
                // once isPlaying is false nothing is posted and the ticking stops.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar only the text is updated, and the repost goes through
                // timeCurrentView, so that view must exist whenever isPlaying is true here.
                int position = radio.audioService.getCurrentPosition();
                if(position != -1)
                    radio.setTimeText(TimeFormatter.format(position));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
