/*
 * Refreshes the elapsed-time text and seek bar from the audio service's position. While the
 * service reports playing, it posts radio.timeUpdater again after 1000 ms, on the seek bar if
 * there is one and otherwise on currentTimeView.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30909ProgressUpdateRunnable implements Runnable
{
	final Radio30909 radio;
	
	Radio30909ProgressUpdateRunnable(final Radio30909 radio)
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
				radio.setElapsedTime(TimeFormatter.format(currentPosition));
			}
			else
			{
				// The seek bar still receives -1 as its progress; only the text is swapped for
				// 0:00.
				radio.seekBar.setProgress(currentPosition);
				radio.setElapsedTime("0:00");
			}
			
			// radio.timeUpdater is posted again after 1000 ms only while playing, so the loop ends
			// once playback stops.
			if (radio.audioService.isPlaying())
			{
				radio.seekBar.postDelayed(radio.timeUpdater, 1000);
			}
		}
		else
		{
			
			// This branch formats the same time but sets no seek bar progress.
			currentPosition = radio.audioService.getPosition();
			
			if (currentPosition != -1)
			{
				radio.setElapsedTime(TimeFormatter.format(currentPosition));
			}
			else
			{
				radio.setElapsedTime("0:00");
			}
			// Without a seek bar the delay is posted on currentTimeView instead.
			if (radio.audioService.isPlaying())
			{
				radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
			}
		}
	}
}
