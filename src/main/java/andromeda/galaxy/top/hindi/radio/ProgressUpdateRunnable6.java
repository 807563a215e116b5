/*
 * Shows the service's playback position as text, and on the seek bar when one exists. While the
 * service is playing, it reposts radio.timeUpdater one second later. A missing service means no
 * update.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable6 implements Runnable {
	final Radio30883 radio;

	ProgressUpdateRunnable6(Radio30883 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (this.radio.audioService != null) {
			int pos;
			if (this.radio.seekBar != null) {
				pos = this.radio.audioService.getPosition();
				// -1 displays 0:00, but the seek bar still receives -1 as its progress.
				if (pos != -1) {
					this.radio.seekBar.setProgress(pos);
					this.radio.setTimeText(TimeFormatter.format(pos));
				}
				else {
					this.radio.seekBar.setProgress(pos);
					this.radio.setTimeText("0:00");
				}
				// Once playback stops, no further update is posted.
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
					return;
				}
				return;
			}
			// Without a seek bar, only the text updates, and timeCurrentView carries the repost,
			// so it must be non-null while playing.
			pos = this.radio.audioService.getPosition();
			if (pos != -1) {
				this.radio.setTimeText(TimeFormatter.format(pos));
			}
			else {
				this.radio.setTimeText("0:00");
			}
			if (this.radio.audioService.isPlaying()) {
				this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000L);
			}
		}
	}
}
