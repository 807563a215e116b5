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
			if (this.radio.progressBar != null)
			{
				final int position = this.radio.audioService.getPosition();
				// -1 means no position; the bar still receives it, but the time shows 0:00.
				if (position != -1)
				{
					this.radio.progressBar.setProgress(position);
					this.radio.setElapsedTime(Radio30889.formatTime(position));
				}
				else
				{
					this.radio.progressBar.setProgress(position);
					this.radio.setElapsedTime("0:00");
				}
				// Reschedules every 1000 ms only while playing; stopping or pausing ends the loop.
				if (this.radio.audioService.isPlaying() == true)
				{	
					this.radio.progressBar.postDelayed(
						this.radio.progressUpdater, 1000);
				}
			}
			else
			{
				Radio30889.refreshControls();
				final int position = this.radio.audioService.getPosition();
				if (position != -1)
				{
					this.radio.setElapsedTime(Radio30889.formatTime(position));
				}
				else
				{
					this.radio.setElapsedTime("0:00");
				}
				if (this.radio.audioService.isPlaying() == true)
				{	
					// Without a progress bar the blink view posts the next update, so it must not
					// be null here.
					this.radio.blinkView.postDelayed(
						this.radio.progressUpdater, 1000);
				}
			}
		}
	}
}
