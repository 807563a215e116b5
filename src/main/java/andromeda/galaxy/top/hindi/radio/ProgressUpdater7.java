/*
 * Updates the position display once, then reposts itself every second while the audio service
 * reports playing. With a progress bar, both the bar and the time text are set and the repost goes
 * through the bar. Without one, only the text is set and the repost goes through timeView.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater7
    implements Runnable
{

    ProgressUpdater7(Radio30887 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // With no audio service nothing is updated and nothing is reposted, so the loop ends until
        // something posts positionUpdater again.
        if(radio.audioService != null)
        {
            if(radio.progressBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", but the bar still receives -1.
                if(position != -1)
                {
                    radio.progressBar.setProgress(position);
                    Radio30887.accessSetTimeText(radio, Radio30887.formatTime(position));
                } else
                {
                    radio.progressBar.setProgress(position);
                    Radio30887.accessSetTimeText(radio, "0:00");
                }
                // The chain stops as soon as playback is not playing, for example when paused, so
                // a restart needs a new post.
                if(radio.audioService.isPlaying())
                    radio.progressBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                int position = radio.audioService.getPosition();
                if(position != -1)
                    Radio30887.accessSetTimeText(radio, Radio30887.formatTime(position));
                else
                    Radio30887.accessSetTimeText(radio, "0:00");
                // In this branch timeView must be non-null, since it carries the next post.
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
