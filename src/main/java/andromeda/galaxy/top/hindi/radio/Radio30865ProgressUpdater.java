/*
 * Is posted on the time view and reposts itself there each second.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Shows the playback position on the seek bar and the time view of one Radio30865 screen, and
 * reposts itself every second while the service plays.
 */
final class Radio30865ProgressUpdater implements Runnable {

	final Radio30865 activity;

	Radio30865ProgressUpdater(Radio30865 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final AudioService service = activity.mAudioService;
		// No service means nothing is posted again, so the loop stops.
		if (service == null) {
			return;
		}
		final int position = service.getCurrentPosition();
		// A position of -1 shows 0:00.
		if (activity.mSeekBar != null) {
			// A -1 position reaches the seek bar as it is, and the bar clamps it to 0.
			activity.mSeekBar.setProgress(position);
		}
		Radio30865.showTimeText(activity, position != -1 ? Radio30865.formatTime(position) : "0:00");
		// Both a playing service and a time view are needed to keep the loop going. Without the
		// view, the seek bar is updated once and then stops.
		if (service.isPlaying() && activity.mTimeCurrentView != null) {
			activity.mTimeCurrentView.postDelayed(this, 1000L);
		}
	}
}
