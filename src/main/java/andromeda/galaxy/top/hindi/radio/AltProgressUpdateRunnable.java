/*
 * Copies the audio service's position to the Radio30885 seek bar and time text once. It posts
 * positionUpdater again after one second only while the service is playing, so the loop ends once
 * playback stops.
 */
package andromeda.galaxy.top.hindi.radio;

final class AltProgressUpdateRunnable implements Runnable {
	final Radio30885 radio;
	AltProgressUpdateRunnable(Radio30885 radio) {
		this.radio = radio;
	}
	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			int position;
			if (this.radio.seekBar != null) {
				position = this.radio.audioService.getCurrentPosition();
				// A position of -1 shows as 0:00, but -1 is still passed to the seek bar
				// unchanged.
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
				}
			} else {
				position = this.radio.audioService.getCurrentPosition();
				if (position != -1) {
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					this.radio.setCurrentTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
