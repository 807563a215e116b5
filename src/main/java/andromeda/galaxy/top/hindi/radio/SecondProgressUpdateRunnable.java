package andromeda.galaxy.top.hindi.radio;

final class SecondProgressUpdateRunnable implements Runnable
{
   // Package-private constructor
   SecondProgressUpdateRunnable(Radio30893 radio)
   {
      this.radio = radio;
   }

   /**
    * Refreshes the position, then reposts every 1000 ms while the service reports playing; the
    * chain ends once playback stops.
    */
   public void run()
   {
      if (radio.audioService != null)
      {
         if (radio.seekBar != null)
         {
            int position = radio.audioService.getPosition();
            // -1 means no position; the seek bar clamps it to its minimum and the text reads
            // "0:00".
            if (position != -1)
            {
               // Update the seek bar progress
               radio.seekBar.setProgress(position);

               // Update current time of seek bar view
               radio.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
               // Reset the seek bar progress
               radio.seekBar.setProgress(position);

               // Current time has ended, reset the views
               radio.setCurrentTime("0:00");
            }

            // The repost uses radio.positionRunnable, not this instance.
            if (radio.audioService.isPlaying())
               // Just call this runnable again in 1 second, until playback has stopped (or the service is gone)
               radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
         }
         else
         {
            // With no seek bar only the text is updated, and the repost goes through
            // currentTimeView, which must not be null here.
            int position = radio.audioService.getPosition();
            if (position != -1)
            {
               // Update current time text
               radio.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
               // Current time has ended, reset the view
               radio.setCurrentTime("0:00");
            }

            if (radio.audioService.isPlaying())
               // Just call this runnable again in 1 second, until playback has stopped (or the service is gone)
               radio.currentTimeView.postDelayed(radio.positionRunnable, 1000L);
         }
      }
   }

   private final Radio30893 radio;
}
