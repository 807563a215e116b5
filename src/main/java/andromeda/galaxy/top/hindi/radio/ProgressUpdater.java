/*
 * Keeps Radio30917's seek bar and time text in step with the service position. It reposts
 * timeUpdater every second while playing and stops on its own once playback halts. A null service
 * ends the cycle at once.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater implements Runnable
{
	final Radio30917 radio;

	ProgressUpdater(Radio30917 owner)
	{
		this.radio = owner;
	}

	@Override
    public final void run()
	{
		if (this.radio.audioService == null) return;
		if (this.radio.seekBar != null)
		{
			final int pos = this.radio.audioService.getCurrentPosition();
			// For -1 (no position), the seek bar is still set to -1, and the text shows 0:00.
			if (pos != -1)
			{
				this.radio.seekBar.setProgress(pos);
				this.radio.setTimeText(TimeFormatter.format(pos));
			}
			else
			{
				this.radio.seekBar.setProgress(pos);
				this.radio.setTimeText(DEFAULT_TIME);
			}
			if (this.radio.audioService.isPlaying())
			{
				this.radio.seekBar.postDelayed(this.radio.timeUpdater, ONE_SECOND_MS);
			}
		}
		else
		{
			final int pos = this.radio.audioService.getCurrentPosition();
			if (pos != -1)
			{
				this.radio.setTimeText(TimeFormatter.format(pos));
			}
			else
			{
				this.radio.setTimeText(DEFAULT_TIME);
			}
			if (this.radio.audioService.isPlaying())
			{
				// Without a seek bar, currentTimeView posts the next tick, so it has to exist
				// whenever seekBar is null.
				this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, ONE_SECOND_MS);
			}
		}
	}

	private static final String DEFAULT_TIME = "0:00";
	private static final long ONE_SECOND_MS = 1000L;
}
