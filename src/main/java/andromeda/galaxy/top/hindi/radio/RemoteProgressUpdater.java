/*
 * A once-a-second progress tick for Radio30920. It copies the service position into the seek bar
 * and the elapsed-time text, then queues itself again through progressUpdater while playback
 * continues; once the service stops playing, no further tick is posted.
 */
package andromeda.galaxy.top.hindi.radio;

final class RemoteProgressUpdater implements Runnable {

    @Override
    public final void run() {
        // With no bound service nothing is updated and nothing is rescheduled.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // When the position is -1 the text falls back to 0:00, while the seek bar is still
                // set to -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }
                boolean playing = this.radio.audioService.isPlaying();
                if (playing) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.radio.setCurrentTime("0:00");
                }
                boolean playing = this.radio.audioService.isPlaying();
                if (playing) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
        }
    }

    final Radio30920 radio;

    RemoteProgressUpdater(Radio30920 radio) {
        this.radio = radio;
    }
}
