/*
 * Copies the audio service position into the seek bar and time text. While playback continues it
 * reposts positionRunnable after 1000 ms, so updates repeat once a second until isPlaying turns
 * false.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressRunnable implements Runnable
{
	final Radio30881 radio;
	
	ProgressRunnable(Radio30881 radio)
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
					radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if ( radio.audioService.isPlaying() )
				{
					radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
				}
			}
			else
			{
				
				// Without a seek bar, the repost goes through currentTimeView, so that view must
				// be non-null whenever playback is running.
				int position = radio.audioService.getPosition();
				if ( position != -1 )
				{
					radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.setTimeText("0:00");
				}
				if ( radio.audioService.isPlaying() )
				{
					radio.currentTimeView.postDelayed(radio.positionRunnable, 1000L);
				}
			}
		}
	}

}
