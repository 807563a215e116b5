package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable5 implements Runnable {
	final Radio30880 radio;
    
	ProgressUpdateRunnable5(Radio30880 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null) {
			// Not bound to the audio service.
			return;
		}
		
		if (radio.seekBar != null) {
			// The seek bar control is currently displayed.
			// A position of -1 is shown as "0:00".
			int track = radio.audioService.getPosition();
			if (track != -1) {
				radio.seekBar.setProgress(track);
				radio.setCurrentTimeText(TimeFormatter.format(track));
			} else {
				radio.seekBar.setProgress(track);
				radio.setCurrentTimeText("0:00");
			}
			
			// Reposts itself every 1000 ms only while playing; once paused or stopped, updates
			// stop until posted again.
			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			}
		} else {
			// Only the time text view is displayed.
			
			// Without a seek bar, currentTimeView hosts the repost, so it must be non-null here.
			int track = radio.audioService.getPosition();
			if (track != -1) {
				radio.setCurrentTimeText(TimeFormatter.format(track));
			} else {
				radio.setCurrentTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
			}
		}
	}
}
