/*
 * Refreshes the Radio30868 playback position. It updates the seek bar when one is present and
 * always updates the current-time text, then reposts radio.progressUpdater after one second while
 * the service is playing. With no audio service attached it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable4 implements Runnable {
   final Radio30868 radio;

   ProgressUpdateRunnable4(Radio30868 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         if(this.radio.seekBar != null) {
            int progress = this.radio.audioService.getProgress();
            // A progress of -1 is still passed to the seek bar, but the time text shows 0:00.
            if(progress != -1) {
               this.radio.seekBar.setProgress(progress);
               this.radio.setCurrentTime(TimeFormatter.format(progress));
            } else {
               this.radio.seekBar.setProgress(progress);
               this.radio.setCurrentTime("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
         } else {
            // Without a seek bar, the time view carries the delayed repost instead.
            int progress = this.radio.audioService.getProgress();
            if(progress != -1) {
               this.radio.setCurrentTime(TimeFormatter.format(progress));
            } else {
               this.radio.setCurrentTime("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
            }
         }
      }

   }
}
