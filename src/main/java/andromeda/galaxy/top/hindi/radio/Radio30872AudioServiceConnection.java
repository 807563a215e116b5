/*
 * Connects one Radio30872 screen to the audio service. On connect it stores the service and marks
 * it bound, hands over the playlist when another one is loaded, then updates the time display. On
 * disconnect it clears both fields, so later code sees no service.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the audio service of one Radio30872 screen once bound. A service holding no playlist, or
 * a matching one, gets this screen's playlist with its play-through track; another station's
 * playlist is left playing.
 */
final class Radio30872AudioServiceConnection implements ServiceConnection
{
   final Radio30872 activity;

   Radio30872AudioServiceConnection( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected( ComponentName name, IBinder binder )
   {
      activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
      activity.serviceBound = true;
      // Runs only while the service is not already playing this playlist, so a connect during
      // playback leaves the service untouched.
      if ( activity.playlist != null && !activity.isPlayingThisPlaylist() )
         activity.syncServicePlaylist( activity.playlist );
      // Runs after any playlist change, so the display shows the position of the service's current
      // track.
      activity.updateTimeDisplay();
      // A paused track of this playlist starts the blinking time, as the receiver does.
      if ( activity.isPlayingThisPlaylist()
         && activity.audioService.getPlaybackState() == PlaybackState.Paused )
         activity.controlsAnimator.start();
   }

   @Override
   public final void onServiceDisconnected( ComponentName name )
   {
      activity.serviceBound = false;
      // Null here makes the screen's later checks for audioService treat the service as gone.
      activity.audioService = null;
   }
}
