/*
 * Copies the audio service's position to the Radio30884 seek bar and time text once. It reposts
 * timeUpdater every second while the service is playing and lets the loop end once playback stops.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable7 implements Runnable {
	final Radio30884 radio;
	ProgressUpdateRunnable7(Radio30884 radio) {
		this.radio = radio;
	}
	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			int dur;
			if (this.radio.seekBar != null) {
				dur = this.radio.audioService.getCurrentPosition();
				// A position of -1 shows as 0:00, and -1 still goes to the seek bar unchanged.
				if (dur != -1) {
					this.radio.seekBar.setProgress(dur);
					this.radio.setTimeText(Radio30884.formatTime(dur));
				} else {
					this.radio.seekBar.setProgress(dur);
					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
				}
			} else {
				dur = this.radio.audioService.getCurrentPosition();
				if (dur != -1) {
					this.radio.setTimeText(Radio30884.formatTime(dur));
				} else {
					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, 1000L);
				}
			}
		}
	}
}
