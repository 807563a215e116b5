package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater22
	implements Runnable
{
	ProgressUpdater22(Radio30877 radio30877)
	{
		radio = radio30877;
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
					radio.setTimeText(TimeFormatter.format(i));
				} else
				{
					radio.seekBar.setProgress(i);
					// A position of -1 is shown as 0:00.
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
			} else
			{
				int j = radio.audioService.getPosition();
				if (j != -1)
				{
					radio.setTimeText(TimeFormatter.format(j));
				} else
				{
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
			}
		}
	}

	final Radio30877 radio;
}
