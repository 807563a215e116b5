/*
 * Shows the audio service's position as seek-bar progress and time text, then reposts itself after
 * one second while playback continues, so each run schedules the next. With no audio service it
 * does nothing and the chain ends.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioProgressUpdater implements Runnable {

    final Radio30921 radio;

    RadioProgressUpdater(Radio30921 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 displays 0:00, while the seek bar receives the raw value either
                // way.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio30921.showTimeText(this.radio, Radio30921.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio30921.showTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
                return;
            }
            // Without a seek bar only the time text updates, and the repost goes through the time
            // view instead.
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                Radio30921.showTimeText(this.radio, Radio30921.formatTime(position));
            } else {
                Radio30921.showTimeText(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
