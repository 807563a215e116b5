/*
 * Shows the playback position of Radio30877: it sets the seek bar when there is one and writes the
 * formatted time. While the service is playing, it posts the activity's timeUpdater again after
 * 1000 ms. Once playback stops, no further post is made.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdater22
	implements Runnable
{
	ProgressUpdater22(Radio30877 radio)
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
					radio.setTimeText(TimeFormatter.format(position));
				} else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
			} else
			{
				// Without a seek bar the delayed post goes through currentTimeView, so that view
				// must not be null here.
				int position = radio.audioService.getPosition();
				if (position != -1)
				{
					radio.setTimeText(TimeFormatter.format(position));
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
