/*
 * Shows audioService's current position and re-posts positionRunnable one second later while
 * playback continues. It uses seekBar when one exists, and otherwise currentTimeView.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlaybackProgressTicker implements Runnable
{
	final Radio30870 radio;

	PlaybackProgressTicker(Radio30870 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// With no service, nothing is updated and nothing is re-posted.
		if (this.radio.audioService == null)
			return;
		if (this.radio.seekBar != null)
		{
			// SeekBar version: track progress with seek bar
			int pos = this.radio.audioService.getCurrentPosition();
			// A position of -1 means none is known, and the time shows "0:00".
			if (pos != -1)
			{
				this.radio.seekBar.setProgress(pos);
				this.radio.setCurrentTime(TimeFormatter.format(pos));
			} else
			{
				this.radio.seekBar.setProgress(pos);
				this.radio.setCurrentTime("0:00");
			}
			// The one-second chain continues only while playing; once playback stops, this method
			// stops re-posting itself.
			if (this.radio.audioService.isPlaying())
				this.radio.seekBar.postDelayed(this.radio.positionRunnable, 1000);
		} else
		{
			// TextView version: update text display and re-post
			int pos = this.radio.audioService.getCurrentPosition();
			if (pos != -1)
				this.radio.setCurrentTime(TimeFormatter.format(pos));
			else
				this.radio.setCurrentTime("0:00");
			if (this.radio.audioService.isPlaying())
				this.radio.currentTimeView.postDelayed(this.radio.positionRunnable, 1000);
		}
	}
}
