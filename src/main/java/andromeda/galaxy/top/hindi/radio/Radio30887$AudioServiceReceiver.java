/*
 * Turns AudioService broadcasts into UI updates on the owning Radio30887 activity. It goes through
 * that class's static access helpers, because the methods it needs are private there. Every action
 * is dropped unless isPlayingThisPlaylist holds, so broadcasts about another playlist never touch
 * this screen. State changes set play/pause visibility, the seek bar and the time text. Position
 * changes move the seek bar and the time text. Now-playing and error broadcasts rewrite the title
 * through setTrackTitle, which also records it in statusText.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 *  Receives playback status info from AudioService via Intent broadcasts
 *  and calls corresponding Activity methods to update the UI.
 */
public class Radio30887$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Fixed at construction. The activity creates and registers this receiver in onStart and
    * unregisters and drops it in onStop.
    */
   final Radio30887 activity;

   public Radio30887$AudioServiceReceiver(final Radio30887 theActivity)
   {
      super();
      activity = theActivity;
   }

   @SuppressWarnings("incomplete-switch")
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String  action;
      final Radio30887 radio = activity;

      action = intent.getAction();

      // Ignore broadcasts if this title isn't playing.
      if (radio.isPlayingThisPlaylist())
      {
         if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action))
         {
            String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
            intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);

            // valueOf throws IllegalArgumentException for a name that is no PlaybackState
            // constant, and NullPointerException when the STATE extra is absent, so the sender has
            // to include a valid state name.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch (state)
            {
               // Player is pulling a stream into its buffer: show indeterminate
               // progress.
               case Preparing:
                  // audioService stays null until the service connection supplies it; in that case
                  // the title is left as it was.
                  if (radio.audioService != null)
                     Radio30887.accessSetTrackTitle(radio, radio.audioService.getNowPlayingText());
                  Radio30887.accessUpdatePlayButtons(radio, true);

                  // Prepare UI for changing content.
                  Radio30887.startProgressIndicator(radio);

                  if (radio.progressBar != null)
                     radio.progressBar.setProgress(0);

                  Radio30887.accessSetTimeText(radio, "0:00");
                  break;

               // Player is stopped: show progress at 0.
               case Stopped:
                  Radio30887.resetProgress(radio);
                  Radio30887.accessUpdatePlayButtons(radio, false);

                  // Prepare UI for changing content.
                  Radio30887.startProgressIndicator(radio);

                  // The title is blanked only when it shows something other than the no-track
                  // placeholder, so the placeholder survives a stop.
                  String s = radio.statusText;
                  if (s != null && !s.equals(radio.getString(R.string.no_track)))
                     Radio30887.accessSetTrackTitle(radio, "");
                  break;

               case Playing:
                  Radio30887.isLocalAudio();
                  Radio30887.isRadio();

                  // Update UI to show that we're streaming.
                  radio.refreshPlaybackUi();
                  Radio30887.accessUpdatePlayButtons(radio, true);
                  Radio30887.startProgressIndicator(radio);
                  break;

               // Player is waiting to resume streaming.
               case Paused:
                  Radio30887.accessUpdatePlayButtons(radio, false);
                  Radio30887.stopProgressIndicator(radio);
                  break;
            }

            // Get adapter, in case we need to notify it about data changes.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            // The adapter is only set once restoreListPosition has run for a playlist, so it can
            // still be null here. Redrawing lets the rows reflect the new playback state.
            if (adapter != null)
               adapter.notifyDataSetChanged();
         }
         else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
         {
            // The seek position serves both as seek-bar progress and, through TimeFormatter, as
            // elapsed-time text. Without a seek bar only the text is updated.
            if (radio.progressBar != null)
            {
               int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
               radio.progressBar.setProgress(position);
               Radio30887.accessSetTimeText(radio, Radio30887.formatTime(position));
            }
            else
            {
               Radio30887.isRadio();
               int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
               Radio30887.accessSetTimeText(radio, Radio30887.formatTime(position));
            }
         }
         else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            Radio30887.showsNowPlayingText();
            String nowPlaying = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
            // A missing or empty now-playing text shows the no-track string instead.
            if (nowPlaying == null || nowPlaying.length() == 0)
            {
               nowPlaying = radio.getString(R.string.no_track);
            }
            else
            {
               // Clear now-playing text while the service is stopped.
               AudioService service = radio.audioService;
               if (service != null)
               {
                  if (service.getState() == PlaybackState.Stopped)
                  {
                     // As in the Stopped case, a placeholder title is kept and any other title
                     // becomes the empty string.
                     String s = radio.statusText;
                     if (s != null && !s.equals(radio.getString(R.string.no_track)))
                     nowPlaying = "";
                  }
               }
               
            }
            Radio30887.accessSetTrackTitle(radio, nowPlaying);
         }
         else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action))
         {
            // Nothing to do for a track change.
         }
         else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
         {
            // Show the error message from the service.
            String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the title unchanged.
            if (message != null)
            {
               Radio30887.accessSetTrackTitle(radio, message);
            }
         }
      }
   }
}
