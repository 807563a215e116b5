/*
 * Updates the playback position once and, while the service reports playing, reposts itself every
 * 1000 ms through the activity's progressUpdater. The seek bar is updated when present; otherwise
 * only the time text changes.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Runnable used to update progress indicator.
 */
final class ProgressUpdater8 implements Runnable
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;
	
	ProgressUpdater8(final Radio30889 radio)
	{
		super();
		this.radio = radio;
	}
	
	@Override
	public void run()
	{
		if (this.radio.audioService != null)
		{
			if (this.radio.seekBar != null)
			{
				final int position = this.radio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time, but the seek bar still
				// receives -1.
				if (position != -1)
				{
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText("0:00");
				}
				// Once playback is no longer playing, no repost is made, and the loop ends until
				// something posts it again.
				if (this.radio.audioService.isPlaying() == true)
				{	
					this.radio.seekBar.postDelayed(
						this.radio.progressUpdater, 1000);
				}
			}
			else
			{
				final int position = this.radio.audioService.getPosition();
				if (position != -1)
				{
					this.radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					this.radio.setTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying() == true)
				{	
					this.radio.timeCurrentView.postDelayed(
						this.radio.progressUpdater, 1000);
				}
			}
		}
	}
}
