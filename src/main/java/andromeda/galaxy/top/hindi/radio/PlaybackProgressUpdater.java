/*
 * Reads the service position once per run and writes it to the seek bar, if there is one, and to
 * the time label. positionUpdater is reposted one second later only while playing, so the cycle
 * ends by itself on pause or stop. With no service, it returns without reposting.
 */
package andromeda.galaxy.top.hindi.radio;

/** Periodic seek-bar / time-label updater. */
final class PlaybackProgressUpdater implements Runnable
{
	final Radio30918 radio;

	PlaybackProgressUpdater(Radio30918 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void run()
	{
		if (this.radio.audioService == null) return;
		if (this.radio.seekBar != null)
		{
			final int pos = this.radio.audioService.getCurrentPosition();
			// A position of -1 means none is known; the seek bar still receives -1, and the label
			// falls back to 0:00.
			if (pos != -1)
			{
				this.radio.seekBar.setProgress(pos);
				this.radio.setCurrentTime(TimeFormatter.format(pos));
			}
			else
			{
				this.radio.seekBar.setProgress(pos);
				this.radio.setCurrentTime(DEFAULT_TIME);
			}
			if (this.radio.audioService.isPlaying())
			{
				this.radio.seekBar.postDelayed(this.radio.positionUpdater, ONE_SECOND_MS);
			}
		}
		else
		{
			final int pos = this.radio.audioService.getCurrentPosition();
			if (pos != -1)
			{
				this.radio.setCurrentTime(TimeFormatter.format(pos));
			}
			else
			{
				this.radio.setCurrentTime(DEFAULT_TIME);
			}
			if (this.radio.audioService.isPlaying())
			{
				// With no seek bar, the time label view carries the repost, so currentTimeView
				// must be non-null here.
				this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, ONE_SECOND_MS);
			}
		}
	}

	private static final String DEFAULT_TIME = "0:00";
	private static final long ONE_SECOND_MS = 1000L;
}
