/*
 * Writes the service's position to the time text and, if present, the seek bar. While playing, it
 * reposts radio.progressRunnable one second later, so the update repeats until playback stops. A
 * position of -1 shows "0:00". When there is no seek bar, currentTimeView schedules the repost
 * instead.
 */
package andromeda.galaxy.top.hindi.radio;

// Progress update task
final class ProgressRunnable2 implements Runnable {
	ProgressRunnable2(Radio30891 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			int pos;
			if (radio.seekBar != null) {
				pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
			} else {
				pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
			}
		}
	}

	private final Radio30891 radio;
}
