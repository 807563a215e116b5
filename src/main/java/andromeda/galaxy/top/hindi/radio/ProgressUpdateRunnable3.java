/*
 * Refreshes the Radio30866 position display from the playback service. While playback continues it
 * reposts positionUpdater one second later, so the display keeps ticking until playback stops.
 * Without a bound service the run does nothing and does not repost.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable3 implements Runnable {

    final Radio30866 radio;

    ProgressUpdateRunnable3(Radio30866 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 and is passed to the seek bar unchanged. Any
                // other value is formatted by TimeFormatter, for example the position from
                // getPosition shown as minutes and seconds.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }
                // Reposting only while playing ends the loop once playback pauses or stops. The
                // seek bar's handler runs the next update on the UI thread after 1000 ms.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time label is
                // updated, and it is the view used for reposting.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.radio.setCurrentTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
