package andromeda.galaxy.top.hindi.radio;

/**
 * Runnable for updating progress while playing.
 */
final class ProgressUpdateRunnable8 implements Runnable
{
   /**
    * Constructor
    *
    * @param radio Radio30892 instance using this runnable
    */
   ProgressUpdateRunnable8(Radio30892 radio)
   {
      // Store target Radio30892 instance
      this.radio = radio;
   }

   /**
    * Refreshes the position once, then reposts itself every 1000 ms while the service reports
    * playing; the chain ends when playback stops.
    */
   public void run()
   {
      if (radio.audioService != null)
      {
         if (radio.seekBar != null)
         {
            int position = radio.audioService.getPosition();
            // -1 means no position; it is still given to the seek bar, which clamps it to its
            // minimum, and the text reads "0:00".
            if (position != -1)
            {
               // Update the seek bar progress
               radio.seekBar.setProgress(position);

               // Update current time of seek bar view
               radio.setTimeText(TimeFormatter.format(position));
            }
            else
            {
               // Reset the seek bar progress
               radio.seekBar.setProgress(position);

               // Current time has ended, reset the views
               radio.setTimeText("0:00");
            }

            // The repost uses radio.updateTimeRunnable rather than this instance.
            if (radio.audioService.isPlaying())
               // Just call this runnable again in 1 second...
               radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
         }
         else
         {
            // Without a seek bar only the time text is updated, and the repost goes through
            // timeCurrentView, which must not be null here.
            int position = radio.audioService.getPosition();
            if (position != -1)
            {
               // Update current time text
               radio.setTimeText(TimeFormatter.format(position));
            }
            else
            {
               // Current time has ended, reset the view
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying())
               // Just call this runnable again in 1 second, until playback has stopped (or the service is gone)
               radio.timeCurrentView.postDelayed(radio.updateTimeRunnable, 1000L);
         }
      }
   }

   private final Radio30892 radio;
}
