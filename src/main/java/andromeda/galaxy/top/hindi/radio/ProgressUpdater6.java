/*
 * Sets the time text, and the seek bar if there is one, from radio.audioService.getPosition(), and
 * reposts radio.timeUpdater one second later only while the service says it is playing.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater6
    implements Runnable
{

    ProgressUpdater6(Radio30878 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        if (radio.audioService == null)
        {
            // No service means no update and no repost.
            return;
        }
        int position;
        if (radio.seekBar != null)
        {
            position = radio.audioService.getPosition();
            // A position of -1 displays "0:00" instead of a formatted time.
            if (position != -1)
            {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else
            {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                return;
            }
        } else
        {
            position = radio.audioService.getPosition();
            if (position != -1)
            {
                radio.setTimeText(TimeFormatter.format(position));
            } else
            {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying())
            {
                // Without a seek bar the repost goes through timeCurrentView, so that view must
                // not be null here.
                radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
                return;
            }
        }
    }

    final Radio30878 radio;
}
