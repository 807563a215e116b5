/*
 * Runs through View.postDelayed and asks the bound audio service for its state on every run. The
 * chain therefore ends by itself once the service is gone or playback stops.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Shows the playback position on the seek bar and the time view of one Radio30872 screen, and
 * reposts itself every second while the service plays. A position of -1 shows 0:00.
 */
final class Radio30872ProgressUpdateRunnable implements Runnable
{
   final Radio30872 activity;

   Radio30872ProgressUpdateRunnable( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      // A missing service ends the chain without touching any view.
      if ( activity.audioService == null )
         return;
      int position = activity.audioService.getCurrentPosition();
      if ( activity.seekBar != null )
         activity.seekBar.setProgress( position );
      activity.setTimeText( position != -1 ? TimeFormatter.format(position) : "0:00" );
      // currentTimeView carries the repost. Without that view, or once playback has stopped, no
      // further run is scheduled.
      if ( activity.audioService.isPlaying() && activity.currentTimeView != null )
         activity.currentTimeView.postDelayed( activity.progressUpdater, 1000 );
   }
}
