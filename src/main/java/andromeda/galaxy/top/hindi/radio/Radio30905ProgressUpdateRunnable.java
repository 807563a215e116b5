/*
 * Refreshes the Radio30905 seek bar and elapsed time from the audio service. Each run reads the
 * position, shows it and, while playing, reposts radio.progressUpdater one second later. Once
 * playback stops, the chain restarts only when something posts the runnable again.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30905ProgressUpdateRunnable implements Runnable
{
	final Radio30905 radio;
	
	Radio30905ProgressUpdateRunnable(final Radio30905 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		final int currentPosition;
		
		// Without an audio service nothing is posted again, so updates stop here.
		if (radio.audioService == null)
		{
			return;
		}
		else if (radio.seekBar != null)
		{
			currentPosition = radio.audioService.getPosition();
			// A position of -1 is shown as 0:00.
			if (currentPosition != -1)
			{
				radio.seekBar.setProgress(currentPosition);
				radio.setTimeText(TimeFormatter.format(currentPosition));
			}
			else
			{
				// The seek bar still receives -1, and ProgressBar clamps it to 0 to match the 0:00
				// label.
				radio.seekBar.setProgress(currentPosition);
				radio.setTimeText("0:00");
			}
			
			// radio.progressUpdater is posted again after 1000 ms only while playing, so the loop ends
			// once playback stops.
			if (radio.audioService.isPlaying())
			{
				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			}
		}
		else
		{
			
			// This branch posts on timeCurrentView, so it throws if that view is null too.
			currentPosition = radio.audioService.getPosition();
			
			if (currentPosition != -1)
			{
				radio.setTimeText(TimeFormatter.format(currentPosition));
			}
			else
			{
				radio.setTimeText("0:00");
			}
			// Without a seek bar the delay is posted on timeCurrentView instead.
			if (radio.audioService.isPlaying())
			{
				radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
