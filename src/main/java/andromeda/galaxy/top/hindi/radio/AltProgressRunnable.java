/*
 * Shows Radio30901's playback position once per run and, while the service is playing, reposts
 * itself after 1000 ms. With a seek bar it updates both the bar and the time text and posts on the
 * bar. Without one it updates only the text and posts on timeCurrentView.
 */
package andromeda.galaxy.top.hindi.radio;

// Runnable for progress updates
final class AltProgressRunnable implements Runnable 
{
    final Radio30901 radio;
    
    AltProgressRunnable(Radio30901 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void run() 
	{
        if (radio.audioService != null) 
		{
            if (radio.seekBar != null) 
			{
                int position = radio.audioService.getPosition();
                // A position of -1 sets the text to 0:00, while the bar still receives -1 as its
                // progress.
                if (position != -1) 
				{
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                } 
				else 
				{
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }
                // The loop stops once playback stops, and only a fresh post of progressRunnable
                // starts it again.
                if (radio.audioService.isPlaying()) 
				{
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } 
			else 
			{
                int position = radio.audioService.getPosition();
                if (position != -1) 
				{
                    radio.setCurrentTime(TimeFormatter.format(position));
                } 
				else 
				{
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) 
				{
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
