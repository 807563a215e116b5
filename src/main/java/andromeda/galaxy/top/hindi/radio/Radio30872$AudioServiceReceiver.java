/*
 * Turns playback broadcasts from the audio service into screen updates on the Radio30872 activity
 * it was built with. onReceive checks the action string, reads the extras and calls the activity's
 * setters (setTrackTitle, setTimeText, updatePlayButtons, updateTimeDisplay). It also touches the
 * activity's shared view fields (seekBar, currentTimeView, controlsAnimator) directly. Every event
 * is dropped unless the service's playlist is the activity's own playlist.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// Receiver for playback events from the Audio Service:
public class Radio30872$AudioServiceReceiver extends BroadcastReceiver
{
   final Radio30872 activity;

   public Radio30872$AudioServiceReceiver( Radio30872 context )
   {
      super();
      activity = context;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();

      // A broadcast about some other playlist is ignored, errors included, so this screen's
      // controls never show another playlist's state.
      if ( activity.isPlayingThisPlaylist() )
      {
         if ( "andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action) )
         {
            String state = intent.getStringExtra( "andromeda.galaxy.top.hindi.de.extra.STATE" );
            intent.getIntExtra( "andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0 );
            // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
            // constant. It throws NullPointerException when the STATE extra is missing.
            PlaybackState playbackState = PlaybackState.valueOf( state );
            switch ( playbackState )
            {
               // Paused: passing false makes the play button visible and hides pause. The controls
               // animator is then started, and it stays on until a later state stops it.
               case Paused:
                  activity.updatePlayButtons( false );
                  if ( activity.controlsAnimator != null )
                  {
                     activity.controlsAnimator.start();
                  }

                  break;

               // Playing: updateTimeDisplay shows the current position and, while the service
               // plays, re-posts the once-a-second progress updater.
               case Playing:
                  activity.updateTimeDisplay();
                  activity.updatePlayButtons( true );
                  if ( activity.controlsAnimator != null && activity.currentTimeView != null )
                  {
                     activity.controlsAnimator.stop();
                     activity.currentTimeView.setVisibility( View.VISIBLE );
                  }

                  break;

               // Preparing: a new track is loading, so the title comes from the service and the
               // seek bar and time go back to the start before any position arrives.
               case Preparing:
                  if ( activity.audioService != null )
                  {
                     String trackTitle = activity.audioService.getNowPlayingText();
                     activity.setTrackTitle(trackTitle);
                  }
                  activity.updatePlayButtons( true );
                  if ( activity.controlsAnimator != null && activity.currentTimeView != null )
                  {
                     activity.controlsAnimator.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  if ( activity.seekBar != null )
                     activity.seekBar.setProgress(0);
                  activity.setTimeText("0:00");
                  break;

               // Stopped is the only case that looks up the seek bar when it is null, because
               // onStop clears that field.
               case Stopped:
                  if ( activity.seekBar == null )
                        activity.seekBar =
                           (SeekBar)activity.findViewById( R.id.seekbar );
                  if ( activity.seekBar != null )
                     activity.seekBar.setProgress(0);
                  activity.setTimeText("0:00");
                  activity.updatePlayButtons(false);
                  if ( activity.controlsAnimator != null && activity.currentTimeView != null )
                  {
                     activity.controlsAnimator.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  // The "no track" placeholder is kept. Any other title is blanked, so a stopped
                  // player shows an empty title rather than the last track.
                  if ( activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)) )
                  {
                     activity.setTrackTitle("");
                  }

                  break;
            }

            // After any state change the list is redrawn, so each row can reflect the new playback
            // state of its track.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if ( adapter != null )
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ( "andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action) )
         {
            // The seek bar may be missing, for example after onStop cleared it. The time text is
            // still updated in that case. A missing SEEK_POSITION extra counts as 0.
            if ( activity.seekBar != null )
            {
               int seekPosition = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0 );
               activity.seekBar.setProgress(seekPosition);
               String timeStr = TimeFormatter.format(seekPosition);
               activity.setTimeText(timeStr);
            }
            else
            {
               int seekPosition = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0 );
               String timeStr = TimeFormatter.format(seekPosition);
               activity.setTimeText(timeStr);
            }
         }
         else if ( "andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
         {
            String nowPlayingText = intent.getStringExtra(
               "andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT" );
            // Null or empty text becomes the "no track" placeholder. Otherwise the text is blanked
            // when the service has stopped and the title is not already that placeholder. The
            // placeholder test is made first, so it takes priority.
            if ( nowPlayingText == null || nowPlayingText.length() == 0 )
            {
               nowPlayingText = activity.getString( R.string.no_track );
            }
            else if ( activity.audioService != null
               && activity.audioService.getPlaybackState() == PlaybackState.Stopped
               && activity.statusText != null
               && !activity.statusText.equals(activity.getString(R.string.no_track)) )
            {
               nowPlayingText = "";
            }
            activity.setTrackTitle(nowPlayingText);
         }
         else if ( !"andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)
            && "andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action) )
         {
            String msg =
               intent.getStringExtra( "andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE" );
            // An ERROR broadcast without a message leaves the current title unchanged.
            if ( msg != null )
            {
               activity.setTrackTitle(msg);
            }
         }
      }
   }
}
