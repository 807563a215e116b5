/*
 * Updates the seek bar and the elapsed-time text from the audio service's position. It reposts
 * radio.positionUpdater one second later for as long as playback continues, and posts through the
 * time view when there is no seek bar.
 */
package andromeda.galaxy.top.hindi.radio;

final class PositionRunnable implements Runnable {
	
	final Radio30869 radio;
	
	PositionRunnable(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 is treated as no position and displayed as "0:00".
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				}
				else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				boolean isPlaying = radio.audioService.isPlaying();
				// Once isPlaying is false no repost happens, so the update chain stops until
				// something posts it again.
				if (isPlaying) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			}
			else {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				}
				else {
					radio.setTimeText("0:00");
				}
				boolean isPlaying = radio.audioService.isPlaying();
				if (isPlaying) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
