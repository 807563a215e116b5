/*
 * Refreshes the Radio30895 activity's position display from the audio service. While playback
 * continues it reposts the activity's positionUpdater one second later, so the updates run as a
 * chain that ends once the service stops playing. With a seek bar, both progress and time text are
 * set; without one, only the text. A null service skips everything, including the repost.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater9 implements Runnable {

    final Radio30895 activity;

    ProgressUpdater9(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            int position;
            if (this.activity.seekBar != null) {
                position = this.activity.audioService.getPosition();
                // A position of -1 is treated as unknown and shown as 0:00 rather than formatted.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // postDelayed takes milliseconds, so 1000 means one second; the runnable runs
                    // on the view's UI thread.
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                }
            } else {
                position = this.activity.audioService.getPosition();
                if (position != -1) {
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Without a seek bar the time view carries the repost, so timeCurrentView must
                    // be non-null whenever seekBar is null and playback is running.
                    this.activity.timeCurrentView.postDelayed(this.activity.positionUpdater, 1000);
                }
            }
        }
    }
}
