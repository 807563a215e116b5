package andromeda.galaxy.top.hindi.radio;

final class AltProgressUpdateRunnable implements Runnable {
	final Radio30885 radio;
	AltProgressUpdateRunnable(Radio30885 radio) {
		this.radio = radio;
	}
	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			int dur;
			if (this.radio.seekBar != null) {
				dur = this.radio.audioService.getCurrentPosition();
				// -1 means no position is available; the bar still gets -1 and the text falls back
				// to 0:00
				if (dur != -1) {
					this.radio.seekBar.setProgress(dur);
					this.radio.setCurrentTimeText(TimeFormatter.format(dur));
				} else {
					this.radio.seekBar.setProgress(dur);
					this.radio.setCurrentTimeText("0:00");
				}

				// reschedules itself every second only while playing, so a pause or stop ends the
				// loop
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
				}
			} else {
				dur = this.radio.audioService.getCurrentPosition();
				if (dur != -1) {
					this.radio.setCurrentTimeText(TimeFormatter.format(dur));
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
