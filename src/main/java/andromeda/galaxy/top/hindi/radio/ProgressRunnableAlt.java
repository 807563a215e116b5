/*
 * Copies the audio service position into the seek bar and time display of Radio30882. While
 * playing it reposts progressUpdater after 1000 ms, so updates repeat once a second until
 * isPlaying turns false.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressRunnableAlt implements Runnable
{
	final Radio30882 radio;
	
	ProgressRunnableAlt(Radio30882 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		if ( radio.audioService != null )
		{
			if ( radio.seekBar != null )
			{
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as "0:00" instead of being formatted.
				if ( position != -1 )
				{
					radio.seekBar.setProgress(position);
					radio.setTimeDisplay(TimeFormatter.format(position));
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeDisplay("0:00");
				}
				if ( radio.audioService.isPlaying() )
				{
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
				}
			}
			else
			{
				
				// Without a seek bar, the repost goes through timeCurrentView, so that view must
				// be non-null while playback is running.
				int position = radio.audioService.getPosition();
				if ( position != -1 )
				{
					radio.setTimeDisplay(TimeFormatter.format(position));
				}
				else
				{
					radio.setTimeDisplay("0:00");
				}
				if ( radio.audioService.isPlaying() )
				{
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
				}
			}
		}
	}

}
