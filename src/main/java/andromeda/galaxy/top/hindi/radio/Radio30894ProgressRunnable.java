/*
 * Shows the audio service's playback position and, while the service is playing, posts
 * radio.positionUpdater again one second later, giving a one-second refresh loop that stops with
 * playback. With a seek bar, both the bar and the time text are updated; without one, only the
 * text changes and the repost goes through currentTimeView.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30894ProgressRunnable implements Runnable
{
	final Radio30894 radio;
	
	Radio30894ProgressRunnable(Radio30894 r)
	{
		radio = r;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{							
			if (radio.seekBar != null)
			{
				int currentTime = radio.audioService.getCurrentPosition();       
	            // A position of -1 is shown as 0:00 instead of being formatted.
	            if (currentTime != -1)
	            {
	            	radio.seekBar.setProgress(currentTime);	            	
	            	radio.setCurrentTime(TimeFormatter.format(currentTime));            	
	            }
	            else
	            {
	            	radio.seekBar.setProgress(currentTime);
		            radio.setCurrentTime("0:00");
	            }
					
	            if (radio.audioService.isPlaying())
	            {							
	            	radio.seekBar.postDelayed(radio.positionUpdater, 1000);            	
	            }
			}
			else
			{
				
				int currentTime = radio.audioService.getCurrentPosition();       
	            if (currentTime != -1)
	            {
	            	radio.setCurrentTime(TimeFormatter.format(currentTime));
	            }
	            else
	            {
		            radio.setCurrentTime("0:00");
	            }
					
	            if (radio.audioService.isPlaying())
	            {
	            	radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
	            }
			}
		}
	}
}
