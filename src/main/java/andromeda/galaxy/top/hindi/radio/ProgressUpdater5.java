package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater5
	implements Runnable
{
	ProgressUpdater5(Radio30876 radio30876)
	{
		radio = radio30876;
	}
	
	/**
	 * Updates the seek bar and time text from the service position. It reposts itself every second
	 * only while playing, so pausing ends the loop.
	 */
	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int i = radio.audioService.getPosition();
				if (i != -1)
				{
					radio.seekBar.setProgress(i);
					radio.setElapsedText(TimeFormatter.format(i));
				} else
				{
					radio.seekBar.setProgress(i);
					// A position of -1 is shown as 0:00.
					radio.setElapsedText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.elapsedUpdater, 1000L);
			} else
			{
				int j = radio.audioService.getPosition();
				if (j != -1)
				{
					radio.setElapsedText(TimeFormatter.format(j));
				} else
				{
					radio.setElapsedText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.elapsedTimeView.postDelayed(radio.elapsedUpdater, 1000L);
			}
		}
	}
	
	final Radio30876 radio;
}
