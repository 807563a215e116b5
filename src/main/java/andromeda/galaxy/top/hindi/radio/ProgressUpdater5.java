/*
 * Shows the playback position of Radio30876: it sets the seek bar when there is one and writes the
 * formatted elapsed time. While the service is playing, it posts the activity's elapsedUpdater
 * again after 1000 ms. Once playback stops, no further post is made.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater5
	implements Runnable
{
	ProgressUpdater5(Radio30876 radio)
	{
		this.radio = radio;
	}
	
	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setElapsedText(TimeFormatter.format(position));
				} else
				{
					radio.seekBar.setProgress(position);
					radio.setElapsedText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.elapsedUpdater, 1000L);
			} else
			{
				// Without a seek bar the delayed post goes through elapsedTimeView, so that view
				// must not be null here.
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.setElapsedText(TimeFormatter.format(position));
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
