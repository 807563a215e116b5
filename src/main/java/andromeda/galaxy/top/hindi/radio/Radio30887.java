/*
 * Shows one radio playlist as a list and controls playback through a bound AudioService, and asks
 * Radio30887_PlaylistManager through started-service intents to load, expand and save the
 * playlist. onStart binds AudioService and AudioCacheService and registers three receivers, which
 * call back through the static bridges. onStop saves, unbinds and unregisters again, so the two
 * must stay paired. The shared playlist field is replaced whenever a loaded or expanded playlist
 * arrives, and syncPlaylist moves the service onto it while keeping its track. List positions plus
 * listOffset give playlist indices, and context-menu group ids pick each action.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio30887 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
   private CacheRefreshTask8 loadTask;

   /**
    * Vertical scroll of the track-info dialog. It is read from the scroll view in
    * onSaveInstanceState and restored in onCreate, with 0 when nothing was saved.
    */
   int     trackInfoScrollY;
   /**
    * The track-info strings are saved to and restored from the instance bundle and shown by
    * onPrepareDialog for dialog 2. A null or empty value there hides its heading, line and text.
    */
   String  trackInfoTitle;
   String  trackInfoAlbum;
   String  trackInfoArtist;
   String  trackInfoYear;
   String  trackInfoShoutcast;
   String  trackInfoDescription;
   /**
    * Inflated by onCreateDialog for dialog 2. onPrepareDialog and onSaveInstanceState skip their
    * track-info work while it is null.
    */
   private View trackInfoView;
   /**
    * Item whose info is being fetched. Context group 6 sets it before dialog 3. It is saved as
    * GettingTrackInfo so a recreated activity knows a dialog was up, and it is cleared in
    * onDestroy or when an asset can't be opened.
    */
   AudioItem trackInfoItem;

   /**
    * Metadata loader started for dialog 3. onDestroy cancels it with interruption and drops it.
    */
   Cancelable backgroundTask;

   /**
    * True when the track resources allow expansion. onRestart uses it to choose re-expanding or
    * reloading, and onStop uses it to decide on saving.
    */
   private boolean playlistExpandable;

   private boolean configChanging;

   /**
    * List view state from onRestoreInstanceState. onResume applies it once and then drops it.
    */
   private Parcelable listState;
   /**
    * Exists only after onCreateOptionsMenu has found the refresh item. refreshPending remembers a
    * refresh started before that, so the spinner appears once the menu is built.
    */
   private MenuItem refreshItem;
   private boolean refreshPending;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item. It is set from playlist
    * expandability.
    */
   private boolean needsRefreshAction;

   /**
    * -1 means not yet resolved; onCreate replaces it with ActionBarHelper's accent color.
    */
   int themeColor = -1;

   /**
    * Restored from the bundle. When true, onPrepareDialog fills the info view and onCreate
    * requests the playlist with a max age of 0.
    */
   boolean showingTrackInfo;

   /**
    * A list position plus this offset gives a playlist index. goto_current_track subtracts it to
    * get back to a row.
    */
   private int listOffset;

   /**
    * Shared with the receivers, which replace it when a loaded or expanded playlist arrives. It is
    * null until then, so nearly every use checks it.
    */
   Playlist playlist;
   CacheStore playlistLoader;

   private PlayerMode playerMode = PlayerMode.STREAM;

   private Toast toast = null;

   /**
    * Cached title view. playTrackAt and onStop clear it so the next setTrackTitle looks it up
    * again. refreshPlaybackUi writes the service's now-playing text only while this is null.
    */
   private TextView titleView;
   /**
    * Seek bar, looked up by resetProgress and set back to null in onStop, so the receivers check
    * it before each use.
    */
   SeekBar progressBar;
   /**
    * Looked up lazily by setTimeText. startProgressIndicator and the position updater posting in
    * refreshPlaybackUi need it to be non-null.
    */
   TextView timeView;
   private ImageView coverView;

   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * True while AudioCacheService is bound. onStart binds only when it is false, and onStop
    * unbinds and clears it.
    */
   boolean ready;

   /**
    * Last text passed to setTrackTitle. It is saved as StatusText, and the receivers compare it
    * with the no-track string.
    */
   String statusText;
   /**
    * Supplied by the service connection. It is null before binding and after onDestroy, so most
    * uses check it first.
    */
   AudioService audioService;

   AudioCacheService cacheService;

   private Radio30887$AudioServiceReceiver audioReceiver;
   private Radio30887$SetRingtoneReceiver  ringtoneReceiver;
   private Radio30887$PlaylistManagerReceiver playlistReceiver;

   /**
    * serviceBound is set by the connection once bound. bindRequested keeps onStart from binding
    * again while a bind is pending, whereas playTrackAt checks only serviceBound. onStop clears
    * both, but only when serviceBound is true.
    */
   boolean serviceBound = false;

   private boolean bindRequested= false;

   /**
    * These flags add the ringtone, notification, alarm and share entries to the context menu, and
    * onContextItemSelected checks them again before acting.
    */
   private boolean ringtoneAllowed = false;

   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   /**
    * When false, onCreateOptionsMenu removes the share item instead of preparing its action
    * provider.
    */
   private boolean shareEnabled = false;

   boolean timeHidden= false;

   /**
    * Posts fallback tasks from onPrepareDialog onto the main thread when track info can't be
    * loaded.
    */
   private final Handler handler= new Handler();

   private ServiceConnection audioConnection = new RadioServiceConnection5(this);

   private ServiceConnection cacheConnection = new RadioCacheConnection2(this);

   /**
    * Repeating task around BlinkTask2. stopProgressIndicator starts it, and startProgressIndicator
    * and onDestroy stop it.
    */
   RepeatingTask  progressIndicator = new RepeatingTask(new BlinkTask2(this));

   /**
    * Posted on timeView by refreshPlaybackUi, one second ahead, while the service is playing.
    */
   Runnable       positionUpdater = new ProgressUpdater7(this);



   /**
    * Builds "name (title, artist, album)", skipping empty parts, and adds the URI after a space
    * when the item shows it. For example, name "Radio One" with no title, artist "X" and album "Y"
    * gives "Radio One (X, Y)". Without a name only the URI is used. A null item passes an empty
    * argument to the listening_to string.
    */
   private String describeItem(AudioItem item)
   {
      String s = "";

      // Describe current track/station.
      if (item != null)
      {
         String name = item.getName();
         if (name != null && name.length() > 0)
         {
            s += name;

            String title = item.getTitle();
            String artist = item.getArtist();
            String album = item.getAlbum();

            boolean hasTitle = (title != null && title.length() > 0);
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);

            if (hasTitle || hasArtist || hasAlbum)
            {
               s += " (";
               if (hasTitle)
               {
                  s += title;
                  if (hasArtist)
                     s += ", " + artist;

                  if (hasAlbum)
                     s += ", " + album;
               }
               else if (hasArtist)
               {
                  s += artist;
                  if (hasAlbum)
                     s += ", " + album;
               }
               else if (hasAlbum)
                  s += album;

               s += ")";
            }
            // In this branch s already holds the name, so the URI is always separated by a space.
            if (item.isUriShown())
            {
               if (s.length() > 0)
                  s += " ";

               s += item.getUri();
            }
         }
         else
         {
            // No station name.
            String stationUri = item.getUri();
            if (stationUri != null && stationUri.length() > 0)
               s += item.getUri();
         }
      }

      // The result is always wrapped in the listening_to format, even when s is empty.
      return getString(R.string.listening_to, s);
   }

   /**
    * Checks, in order, external storage, a playlist, a valid index and a non-live item. It toasts
    * the first failure and only then starts SetRingtoneService. getRingtoneTypeName throws for
    * anything but the three RingtoneManager types, so type must be one of them.
    */
   private void setAsRingtone(int index, int type)
   {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         if (playlist != null)
         {
            AudioItem item;
            if (playlist.isValidIndex(index))
               item = playlist.getItem(index);
            else
               item = null;

            if (item != null)
            {
               // Live sources are refused with a toast that names the sound type.
               if (item.getSource().isLive())
               {
                  Toast.makeText(this,
                                 getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                 Toast.LENGTH_LONG).show();
               }
               else
               {
                  // A device without telephony can't use a ringtone.
                  TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                  // A missing TelephonyManager counts as having a phone. Only the ringtone type is
                  // refused on phone-less devices; notification and alarm sounds still go through.
                  boolean noPhone = telephony != null
                                    && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                  if (noPhone && type == RingtoneManager.TYPE_RINGTONE)
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
                  else
                  {
                     // The service gets the item, the playlist folder and the type. Its outcome
                     // comes back as RINGTONE_SET or ERROR to SetRingtoneReceiver.
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                     playlist.getFolder());
                     intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         Toast.makeText(this,
                        getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                        Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
    * The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and
    * the latter triggers expandPlaylist.
    */
   private void requestPlaylistLoad(long maxAge)
   {
      Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.LOAD",
                                 null,
                                 this,
                                 Radio30887_PlaylistManager.class);
      // The same file name is used by savePlaylist and expandPlaylist, so all three work on one
      // stored playlist.
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30887_playlist.json");
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

   /**
    * Does nothing for a null list view. On first call it creates the adapter; later it points the
    * adapter at the current playlist. It then scrolls getListView to the row and offset stored by
    * savePlaybackState, or to row 0 at offset 0 when none are stored.
    */
   private void restoreListPosition(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            // The adapter is created here and nowhere else shown, so playTrackAt and the receivers
            // rely on this having run.
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30887));
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
         }

         // Scroll back to the last saved list position.
         SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
         if (preferences != null)
         {
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            // Puts row index at top pixels from the list's top edge. For example, index 12 with
            // top -30 shows row 12 with 30 pixels scrolled out of view.
            getListView().setSelectionFromTop(index, top);
         }
      }
   }

   /**
    * The mode goes to both the activity's playlist and the service's playlist, which can be
    * different objects. The name stored under PLAYLIST_MODE is what getPlayOrder reads first.
    * commit writes synchronously before the toast.
    */
   private void setPlayOrder(ShuffleMode mode, String message)
   {
      if (playlist != null)
         playlist.setShuffleMode(mode);

      Playlist servicePlaylist;
      if (audioService != null)
         servicePlaylist = audioService.getPlaylist();
      else
         servicePlaylist = null;
      if (servicePlaylist != null)
         servicePlaylist.setShuffleMode(mode);

      SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity",
                                                           Context.MODE_PRIVATE);
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0)
         showToast(message);
   }

   /**
    * Sets the mode on the service and on the local playlist, stores its name under REPEAT_MODE in
    * the shared preferences, then shows the message if there is one.
    */
   private void setRepeatMode(RepeatMode mode, String message)
   {
      if (audioService != null)
         audioService.setRepeatMode(mode);

      if (playlist != null)
         playlist.setRepeatMode(mode);

      SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity",
                                                           Context.MODE_PRIVATE);
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0)
         showToast(message);
   }

   /**
    * A null or empty message shows nothing.
    */
   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         // Reuse one toast so messages replace each other.
         if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Play and pause are never both visible. Pause shows only when playing is true and the service
    * plays this playlist; otherwise play shows. Each button is looked up lazily and skipped if not
    * found.
    */
   private void updatePlayButtons(boolean playing)
   {
      boolean showPause = playing && isPlayingThisPlaylist();

      if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);
      if (playButton != null)
      {
         if (showPause)
            playButton.setVisibility(View.GONE);
         else
            playButton.setVisibility(View.VISIBLE);
      }

      if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null)
      {
         if (showPause)
            pauseButton.setVisibility(View.VISIBLE);
         else
            pauseButton.setVisibility(View.GONE);
      }
   }

   /**
    * Makes index current in the local playlist, then, if the adapter has an item there and the
    * service is bound, hands the playlist to the service and starts its play action with
    * TRACK_INDEX.
    */
   private void playTrackAt(int index)
   {
      if (playlist != null)
         playlist.setCurrentTrack(index);

      if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null)
      {
         audioService.setPlaylist(playlist);
         audioService.syncState();
         audioService.setResumePending(false);

         // The intent targets the bound service's own class with its own play action.
         Intent intent = new Intent(audioService.getPlayAction(), null,
                                    this, audioService.getClass());
         intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
         startService(intent);

         // Clearing the cached title view makes refreshPlaybackUi write the new now-playing text.
         titleView = null;

         // If the service isn't bound yet, it is bound with the same intent and bindRequested is
         // set, so onStart won't bind again. Otherwise the UI is refreshed at once.
         if (!serviceBound)
         {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         }
         else
         {
            refreshPlaybackUi();
         }
      }
   }

   private void setTimeText(String text)
   {
      if (timeView == null)
         timeView = (TextView)findViewById(R.id.time_current);
      if (timeView != null)
         timeView.setText(text);
   }

   /**
    * Maps the three RingtoneManager types to display strings; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int type)
   {
      String name;
      switch (type)
      {
         case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;

         case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;

         case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;

         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }

   /**
    * statusText is recorded even when no title view exists, so the text still reaches
    * onSaveInstanceState and comes back in onCreate.
    */
   private void setTrackTitle(String title)
   {
      statusText = title;

      if (titleView == null)
         titleView = (TextView)findViewById(R.id.track_title);
      if (titleView != null)
         titleView.setText(title);
   }

   /**
    * Builds a playlist for the fixed path with the current shuffle order and repeat off, and sends
    * it with the four track resource arrays to the playlist manager. The manager replies with
    * PLAYLIST_EXPANDED or ERROR, and both replies call hideRefreshing, so the spinner started here
    * runs until then. If the build yields null, the user is told and the existing playlist is
    * shown.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.EXPAND",
                                 null,
                                 this,
                                 Radio30887_PlaylistManager.class);
      Playlist newPlaylist = new PlaylistBuilder(this)
                                .setPath("Radio30887/radio_playlist_263172_271569_30887")
                                .setExpandMode(ExpandMode.AUTOMATIC)
                                .setShuffleMode(getPlayOrder())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName())
                                .build();
      if (newPlaylist != null)
      {
         intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newPlaylist);
         intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Radio30887_track_files);
         intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Radio30887_track_titles);
         intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Radio30887_track_descriptions);
         intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Radio30887_track_types);
         intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                         "Radio30887_playlist.json");
         // SAVE_AFTER_EXPANDING is sent together with the file name that requestPlaylistLoad
         // reads.
         intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);

         showRefreshing();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         restoreListPosition(getListView());
      }
   }

   /**
    * Uses the saved PLAYLIST_MODE first, then the local playlist's mode, then the service's mode,
    * and SEQUENTIAL last.
    */
   final ShuffleMode getPlayOrder()
   {
      SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
      String savedMode = (preferences != null) ? preferences.getString("PLAYLIST_MODE", null) : null;
      // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode constant.
      ShuffleMode mode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
      if (mode == null)
      {
         if (playlist != null)
            mode = playlist.getShuffleMode();
         else if (audioService != null)
            mode = audioService.getShuffleMode();
         else
            mode = ShuffleMode.SEQUENTIAL;
      }
      return mode;
   }

   /**
    * Stores the first visible row and its top offset, which restoreListPosition reads back. It
    * also stores the playlist's state name and current index when there is a playlist.
    */
   private void savePlaybackState()
   {
      int firstVisible = getListView().getFirstVisiblePosition();
      View firstChild = getListView().getChildAt(0);
      // An empty list has no child, so the offset is 0. A partly scrolled row gives a negative
      // value, such as -30.
      int top = (firstChild == null) ? 0 : firstChild.getTop();

      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putInt("listIndex", firstVisible);
            editor.putInt("listTop", top);
            if (playlist != null)
            {
               editor.putString("playerState", playlist.getState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * False when either the service or the playlist is missing; otherwise the answer is
    * Playlist.isSamePlaylist. The receivers use it to ignore broadcasts for other playlists.
    */
   final boolean isPlayingThisPlaylist()
   {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Prefers the service's now-playing text, unless it is the no-track string, and adds the
    * current item's URI when that item shows it. Without a service track it describes the
    * playlist's current item. If the text is still empty, it shares the listening_to string with
    * the app title.
    */
   private Intent createShareIntent()
   {
      String s = "";
      // Example: when the service's text equals the no-track string and its item shows its URI, s
      // is just the URI.
      if (audioService != null && audioService.hasTrack())
      {
         String nowPlaying = audioService.getNowPlayingText();
         if (nowPlaying != null && nowPlaying.length() > 0
             && !nowPlaying.equals(getString(R.string.no_track)))
            s = getString(R.string.listening_to, nowPlaying);

         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.isUriShown())
         {
            if (s.length() > 0)
               s += " ";
            s += item.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1)
      {
         s = describeItem(playlist.getCurrentItem());
      }

      // An empty s only occurs when neither source gave anything, for example with no service
      // track and a current index of -1.
      String text = s.length() == 0
                    ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor))
                    : s;

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, text);
      return intent;
   }

   private void showRefreshing()
   {
      // Without the refresh item yet, show progress once the menu is created.
      if (refreshItem != null)
      {
         // The indeterminate progress layout replaces the item's icon until hideRefreshing removes
         // it.
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshPending = false;
      }
      else
      {
         refreshPending = true;
      }
   }

   /**
    * Also clears the pending flag, so a menu built later won't start the spinner again.
    */
   final void hideRefreshing()
   {
      if (refreshItem != null)
         refreshItem.setActionView(null);
      refreshPending = false;
   }

   /**
    * Does nothing unless the service plays this playlist. The time comes from the service
    * position, the play buttons follow isPlaying, and the title is written only while titleView is
    * null. It is called from onStart, playTrackAt, the Playing state broadcast and the
    * PLAYLIST_LOADED broadcast.
    */
   final void refreshPlaybackUi()
   {
      if (audioService != null && isPlayingThisPlaylist())
      {
         if (audioService.hasTrack())
         {
            // titleView is null before the first lookup and after playTrackAt or onStop.
            // setTrackTitle then caches the view, so later refreshes leave the title to the
            // receivers.
            if (titleView == null)
               setTrackTitle(audioService.getNowPlayingText());

            int position = audioService.getPosition();
            // A position of -1 means unknown and shows 0:00 instead of formatting -1.
            if (position != -1)
               setTimeText(TimeFormatter.format(position));
            else
               setTimeText("0:00");

            // The updater is posted on timeView, so nothing is scheduled while the time view
            // hasn't been looked up.
            if (audioService.isPlaying() && timeView != null)
               timeView.postDelayed(positionUpdater, 1000L);
         }
         else
         {
            setTimeText("0:00");
         }

         updatePlayButtons(audioService.isPlaying());
      }
   }

   /**
    * Sends the current playlist object to be written to the shared JSON file. It is called after
    * PLAYLIST_LOADED and from onStop.
    */
   final void savePlaylist()
   {
      Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.SAVE",
                                 null,
                                 this,
                                 Radio30887_PlaylistManager.class);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30887_playlist.json");
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
      startService(intent);
   }

// Accessors used by the receivers

   static String formatTime(int position)
   {
      return TimeFormatter.format(position);
   }

   static void accessRestoreListPosition(Radio30887 radio, ListView listView)
   {
      radio.restoreListPosition(listView);
   }

   static boolean isLocalAudio()
   {
      return false;
   }

   public AudioCacheService getAudioCacheService()
   {
      return cacheService;
   }

   /**
    * True only while the cache service is bound, the uri is non-empty, and a file exists at its
    * cached path.
    */
   static boolean isCached(Radio30887 radio, String uri)
   {
      return radio.cacheService != null && uri != null && uri.length() > 0
             && new File(radio.cacheService.getCachedPath(uri)).exists();
   }

   /**
    * Moves the service onto newPlaylist while keeping what it plays. It does nothing without a
    * service or a new playlist. When the service has no playlist, it is simply handed newPlaylist.
    * Otherwise newPlaylist first takes the service's state and, if needed, its current track.
    */
   static void syncPlaylist(Radio30887 radio, Playlist newPlaylist)
   {
      if (radio.audioService != null && newPlaylist != null)
      {
         Playlist current = radio.audioService.getPlaylist();
         if (current != null)
         {
            Playlist.beginSync();
            // When the service's playlist matches the activity's current one, the new playlist's
            // current track is left alone and only the state is copied. Otherwise the service's
            // playlist must at least be the same playlist as newPlaylist, or the method returns
            // without switching.
            if (!current.matches(radio.playlist))
            {
               if (!current.isSamePlaylist(newPlaylist))
                  return;

               // Find the playing item in the new playlist.
               int track = current.getCurrentIndex();
               // The index in the service's playlist is reused only if it still holds the
               // service's current item. Otherwise the item is searched in newPlaylist by indexOf,
               // then by URI. For example, if index 3 still holds the playing item, 3 is used. If
               // it doesn't and the item now sits at 5 in newPlaylist, 5 is used.
               if (track == -1 || !AudioItem.isSame(current.getItem(track), radio.audioService.getCurrentItem()))
               {
                  AudioItem item = radio.audioService.getCurrentItem();
                  if (item != null)
                  {
                     track = newPlaylist.indexOf(item);
                     if (track == -1)
                        track = newPlaylist.indexOfUri(item.getUri());
                  }
                  else
                  {
                     track = -1;
                  }
               }

               // An index outside newPlaylist, including -1, leaves its current track as it was.
               if (newPlaylist.isValidIndex(track))
                  newPlaylist.setCurrentTrack(track);
            }
            newPlaylist.setState(radio.audioService.getState());
         }
         // The service receives newPlaylist and resyncs even when only the state was copied.
         radio.audioService.setPlaylist(newPlaylist);
         radio.audioService.syncState();
      }
   }

   static void accessUpdatePlayButtons(Radio30887 radio, boolean playing)
   {
      radio.updatePlayButtons(playing);
   }

   static boolean isRadio()
   {
      return true;
   }

   static boolean showsNowPlayingText()
   {
      return true;
   }

   static AudioItem clearTrackInfoItem(Radio30887 radio)
   {
      radio.trackInfoItem = null;
      return null;
   }

   static boolean usesAudioCache()
   {
      return false;
   }

   static int clearTrackInfoScrollY(Radio30887 radio)
   {
      radio.trackInfoScrollY = 0;
      return 0;
   }

   static RepeatMode defaultRepeatMode()
   {
      return RepeatMode.OFF;
   }

   static Cancelable clearBackgroundTask(Radio30887 radio)
   {
      radio.backgroundTask = null;
      return null;
   }

   static void accessSetTrackTitle(Radio30887 radio, String title)
   {
      radio.setTrackTitle(title);
   }

   static void accessSetTimeText(Radio30887 radio, String text)
   {
      radio.setTimeText(text);
   }

   /**
    * Stops the repeating progressIndicator and shows the time view. Both must exist, so it does
    * nothing before setTimeText has looked up timeView.
    */
   static void startProgressIndicator(Radio30887 radio)
   {
      if (radio.progressIndicator != null && radio.timeView != null)
      {
         radio.progressIndicator.stop();
         radio.timeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Looks up the seek bar if needed, sets it to 0 and writes 0:00. It is used for the Stopped
    * state.
    */
   static void resetProgress(Radio30887 radio)
   {
      if (radio.progressBar == null)
         radio.progressBar = (SeekBar)radio.findViewById(R.id.seekbar);
      if (radio.progressBar != null)
         radio.progressBar.setProgress(0);

      radio.setTimeText("0:00");
   }

   /**
    * Starts the BlinkTask2 repeating task. It is used for the Paused state and for a paused
    * service after PLAYLIST_LOADED.
    */
   static void stopProgressIndicator(Radio30887 radio)
   {
      if (radio.progressIndicator != null)
         radio.progressIndicator.start();
   }

   static CacheStore clearPlaylistLoader(Radio30887 radio)
   {
      radio.playlistLoader = null;
      return null;
   }

// Activity event handlers

   @SuppressWarnings("incomplete-switch")
   @Override
   public void onClick(View view)
   {
      if (view != null)
      {
         int id = view.getId();

         if (id == R.id.play)
         {
            // Play always hands the activity's playlist to the service first, so the service plays
            // from this screen's list. Without a service the button does nothing.
            if (audioService != null)
            {
               // Start playing radio. Do this in the service.
               audioService.setPlaylist(playlist);
               audioService.syncState();

               Intent intent = new Intent(audioService.getPlayAction(), null,
                                          this, audioService.getClass());
               // Without a playlist, index 0 is requested. PLAYER_TYPE 3 is the same value onStart
               // binds with.
               intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                               playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
               startService(intent);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getPauseAction(), null,
                                          this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null,
                                          this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.prev)
         {
            // Go to previous track.
            if (isPlayingThisPlaylist())
            {
               Intent intent = new Intent(audioService.getPreviousAction(), null,
                                          this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               playlist.previous();

               // Update UI.
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            // Go to next track.
            if (isPlayingThisPlaylist())
            {
               Intent intent = new Intent(audioService.getNextAction(), null,
                                          this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               playlist.next(AdvanceMode.MANUAL);

               // Update UI.
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box)
         {
            // Toggles between the two orders. The result is saved for getPlayOrder and announced
            // with a toast.
            if (getPlayOrder() == ShuffleMode.SEQUENTIAL)
               setPlayOrder(ShuffleMode.SHUFFLE, "Shuffle is on.");
            else
               setPlayOrder(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
         }
         else if (id == R.id.indicator_repeat_box)
         {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist it starts
            // from OFF, so the first press selects ONE_TRACK.
            RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (mode)
            {
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;

               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;

               case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
            }
         }
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      ActivityTracker.backPressed(this);

      super.onBackPressed();
   }

   /**
    * The item id is the list position given in onCreateContextMenu, and the group id picks the
    * action. Group 6 opens the progress dialog that loads track info. Groups 11 and 12 download
    * with and without autoplay, and 13 cancels a download. Groups 14 and 15 play the row. Groups
    * 16 and 17 pause or stop only the current track of the playing playlist. Group 18 writes 0 for
    * the row's URI in the cache service, and 19 deletes the cached copy.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      int itemId = item.getItemId();
      // An id of -1 goes straight to the superclass.
      if (itemId == -1)
         return super.onContextItemSelected(item);

      // Menu items carry the list position; convert it to a playlist index.
      int index = listOffset + itemId;

      switch (item.getGroupId())
      {
         case 1:
            // Each of groups 1 to 4 checks its allow flag again before acting.
            if (ringtoneAllowed)
               setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
            break;

         case 2:
            if (notificationAllowed)
               setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
            break;

         case 3:
            if (alarmAllowed)
               setAsRingtone(index, RingtoneManager.TYPE_ALARM);
            break;

         case 4:
            if (shareAllowed)
            {
               Intent intent;
               if (playlist != null)
               {
                  AudioItem selected = playlist.getItem(index);
                  if (selected != null)
                  {
                     // The shared text is the same describeItem text used for the current item.
                     String s = describeItem(selected);
                     String text = s.length() == 0
                                   ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor))
                                   : s;
                     intent = new Intent(Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(Intent.EXTRA_TEXT, text);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent = null;
                  }
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  intent = null;
               }

               if (intent != null)
                  startActivity(intent);
            }
            break;

         case 6:
            if (playlist != null)
            {
               AudioItem selected = playlist.getItem(index);
               if (selected != null)
               {
                  selected.getSource().isLive();
                  // trackInfoItem must be set before showDialog, because onPrepareDialog for
                  // dialog 3 reads it to pick a loader.
                  trackInfoItem = selected;
                  // Show the "getting track info" dialog.
                  showDialog(3);
               }
            }
            break;

         case 11:
            if (playlist != null)
            {
               AudioItem selected = playlist.getItem(index);
               // Only cacheable, non-live items are downloaded. With the cache service bound the
               // request goes straight to it; otherwise an AudioCacheService intent carries
               // FROM_URI and AUTOPLAY.
               if (selected != null && selected.isCacheable() && !selected.getSource().isLive())
               {
                  if (cacheService != null)
                  {
                     cacheService.download(selected.getUri(), false, true);
                     // This break leaves the switch, so the intent path runs only without a bound
                     // cache service.
                     break;
                  }

                  Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                             this, AudioCacheService.class);
                  intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selected.getUri());
                  intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                  startService(intent);
               }
            }
            break;

         case 12:
            if (playlist != null)
            {
               AudioItem selected = playlist.getItem(index);
               if (selected != null && selected.isCacheable() && !selected.getSource().isLive())
               {
                  if (cacheService != null)
                  {
                     cacheService.download(selected.getUri(), false, false);
                     break;
                  }

                  Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                             this, AudioCacheService.class);
                  intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selected.getUri());
                  intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                  startService(intent);
               }
            }
            break;

         case 13:
            if (playlist != null && cacheService != null)
            {
               AudioItem selected = playlist.getItem(index);
               if (selected != null)
                  cacheService.cancelDownload(selected.getUri());
            }
            break;

         case 14:
            playTrackAt(index);
            break;

         case 15:
            playTrackAt(index);
            break;

         case 16:
            // Pause acts only on the row that is the current track of the playlist the service is
            // playing.
            if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index))
            {
               audioService.syncState();
               audioService.setResumePending(false);
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

         case 17:
            if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index))
            {
               audioService.syncState();
               audioService.setResumePending(false);
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

         case 18:
            if (audioService != null && playlist != null)
            {
               boolean changed;
               // For the current track the player is released, and with a cache service the URI's
               // value is set to 0. For other rows only the cache value changes. Without a cache
               // service nothing changes there and the list isn't redrawn.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index))
               {
                  audioService.syncState();
                  audioService.setResumePending(false);
                  audioService.releasePlayer();
                  if (cacheService != null)
                     cacheService.putInt(playlist.getUriAt(index), 0);
                  changed = true;
               }
               else if (cacheService != null)
               {
                  cacheService.putInt(playlist.getUriAt(index), 0);
                  changed = true;
               }
               else
               {
                  changed = false;
               }

               if (changed)
               {
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
            }
            break;

         case 19:
            if (playlist != null)
            {
               AudioItem selected = playlist.getItem(index);
               if (selected != null)
               {
                  // As in the download cases, a bound cache service deletes directly and the break
                  // skips the intent.
                  if (cacheService != null)
                  {
                     cacheService.deleteItem(selected.getUri());
                     break;
                  }

                  Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
                                             this, AudioCacheService.class);
                  intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selected.getUri());
                  startService(intent);
               }
            }
            break;

         default:
            return super.onContextItemSelected(item);
      }

      return true;
   }

   /**
    * Builds the screen, wires the play, pause and stop buttons, and restores dialog and title
    * state from the bundle. It then requests the saved playlist, builds the playlist from
    * resources, or waits for the busy playlist manager's broadcast.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Set layout ID.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // Add the radio-stream-specific controls (play/pause/etc. buttons).
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null)
      {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(-1);     // View knows how to set ID.

         // If inflating fails, hide the stub.
         if (stub.inflate() == null)
            stub.setVisibility(View.GONE);
      }

      if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);
      if (playButton != null)
         playButton.setOnClickListener(this);

      if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null)
         pauseButton.setOnClickListener(Radio30887.this);

      if (stopButton == null)
         stopButton = (ImageButton)findViewById(R.id.stop);
      if (stopButton != null)
         stopButton.setOnClickListener(this);

      // Set up action bar color, since action bar is used in this screen.
      if (themeColor == -1)
         themeColor = ActionBarHelper.getAccentColor(this);

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         ActionBarHelper.setHomeEnabled(actionBar, false);
         ActionBarHelper.applyAccentColor(actionBar, themeColor);
      }

      ListView listView = getListView();
      // List rows get the context menu built in onCreateContextMenu.
      registerForContextMenu(listView);

      View background = findViewById(R.id.background_frosting);
      if (background != null)
         background.setBackgroundColor(2134061875);

      boolean showingDialog = false;
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         // Either a pending info load or an open info dialog counts as a showing dialog.
         showingDialog = trackInfoItem != null || showingTrackInfo;

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText = savedInstanceState.getString("StatusText");
         // setTrackTitle also caches titleView here.
         if (statusText != null)
            setTrackTitle(statusText);

         refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Load the playlist unless the playlist manager is already busy with it.
      if (!Radio30887_PlaylistManager.isLoadingOrExpanding(this))
      {
         // See whether the playlist can be expanded.
         playlistExpandable = Playlist.isExpandable(this,
                                                    R.array.Radio30887_track_types,
                                                    R.array.Radio30887_track_files);
         // An expandable playlist arrives asynchronously, so the list has no adapter until
         // PLAYLIST_LOADED or PLAYLIST_EXPANDED runs restoreListPosition.
         if (playlistExpandable)
         {
            // Show refreshing on actionbar if playlist needs refresh.
            needsRefreshAction = true;

            // One day, or no age limit while a dialog is showing.
            long maxAge = 86400000L;
            if (showingDialog || showingTrackInfo)
               maxAge = 0;

            requestPlaylistLoad(maxAge);
         }
         else
         {
            // Playlist is not expandable: build it from the track resources.
            playlist = new PlaylistBuilder(this)
                           .setPath("Radio30887/radio_playlist_263172_271569_30887")
                           .setTracks(this, R.array.Radio30887_track_files,
                                     R.array.Radio30887_track_titles,
                                     R.array.Radio30887_track_descriptions,
                                     R.array.Radio30887_track_types)
                           .setExpandMode(ExpandMode.AUTOMATIC)
                           .setShuffleMode(getPlayOrder())
                           .setRepeatMode(RepeatMode.OFF)
                           .setOwner(this.getClass().getName())
                           .build();
            // A playlist built from resources is ready at once, so the adapter and saved position
            // are set here.
            restoreListPosition(listView);
         }
      }
      else
      {
         // Playlist manager busy and we'll get an async update in a moment.
         if (savedInstanceState == null)
         {
            // Only a fresh start recomputes expandability; after recreation the values from the
            // bundle stand.
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Radio30887_track_types,
                                                       R.array.Radio30887_track_files);
            needsRefreshAction = playlistExpandable;
         }

         // Restore indeterminate progress on actionbar if playlist is expanding.
         if (Radio30887_PlaylistManager.isExpanding(this))
            showRefreshing();
      }

      // Allow UI to control music volume.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityTracker.activityCreated(this);

      EulaChecker.checkEula(this);
   }

   @SuppressWarnings("incomplete-switch")
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
   {
      // Only rows with a valid playlist index get entries. Each entry uses the raw list position
      // as its id, and onContextItemSelected adds listOffset again. The group numbers here must
      // match the cases there.
      super.onCreateContextMenu(menu, view, menuInfo);

      // Add context menu for selected list entry.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

      // Convert list position to playlist index.
      int selection = info.position;
      // For example, a position of 2 with an offset of 0 selects playlist index 2.
      selection += listOffset;

      if (playlist != null && playlist.isValidIndex(selection))
      {
         AudioItem item = playlist.getItem(selection);
         if (item != null)
         {
            menu.setHeaderTitle(item.getName());
            menu.add(6,
                     info.position,
                     0,
                     R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneAllowed)
         {
            menu.add(1,
                     info.position,
                     0,
                     R.string.audio_context_menu_ringtone);
         }

         if (notificationAllowed)
         {
            menu.add(2,
                     info.position,
                     0,
                     R.string.audio_context_menu_notification_sound);
         }

         if (alarmAllowed)
         {
            menu.add(3,
                     info.position,
                     0,
                     R.string.audio_context_menu_alarm_sound);
         }

         if (shareAllowed)
         {
            menu.add(4,
                     info.position,
                     0,
                     R.string.audio_context_menu_share);
         }
      }
   }

// Dialog support

   @Override
   protected Dialog onCreateDialog(int dialogID)
   {
      Dialog dialog = null;

      // Dialog ids are 0 for about, 2 for the track-info view and 3 for the indeterminate progress
      // while info loads. onPrepareDialog fills dialog 2 and starts the loading for dialog 3.
      switch (dialogID)
      {
         case 0:
            // About dialog.
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;

         case 2:
            // Show track info.
            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is kept so onPrepareDialog and onSaveInstanceState can reach its children.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title)
                   .setView(trackInfoView)
                   .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
                   .setOnCancelListener(new DialogCancelListener5(this));
            dialog = builder.create();
            break;

         case 3:
            // Progress while getting track info.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to CancelLoadListener.
            progressDialog.setOnCancelListener(new CancelLoadListener(this));
            break;

         default:
            dialog = super.onCreateDialog(dialogID);
            break;
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // Add items for this Activity.
      MenuInflater inflater = getSupportMenuInflater();
      // The screen's menu is inflated before the shared default menu, and refreshItem is looked up
      // only after both are in place.
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (shareEnabled)
      {
         // Set intent to share the name of the currently playing radio station.

         // Locate MenuItem with ShareActionProvider.
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            // Fetch ShareActionProvider.
            ShareActionProvider shareProvider
               = (ShareActionProvider)shareItem.getActionProvider();

            // Use a separate share history file.
            shareProvider.setShareHistoryFileName("share_history.xml");

            // Prepare share intent with description of audio item to be shared.
            Intent intent = createShareIntent();

            // Set intent to share the current track.
            shareProvider.setShareIntent(intent);
         }
      }
      else
      {
         // Share stays only when shareEnabled is set.
         menu.removeItem(R.id.share);
      }

      // Add items common to all Activities.
      inflater.inflate(R.menu.default_options_menu, menu);

      // Add a progress-bar to the actionbar. We make it visible or not
      // as the playlist is (not) being expanded.
      if (needsRefreshAction)
      {
         // Once the item exists, a refresh requested earlier is shown now.
         refreshItem = menu.findItem(R.id.refresh);
         if (refreshPending)
            showRefreshing();
      }
      else
      {
         refreshItem = null;
         // Without an expandable playlist the refresh item is removed, and refreshItem stays null
         // so showRefreshing only sets the pending flag.
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy()
   {
      // Cancels the metadata task, drops the service reference, stops the progress indicator, and
      // clears the cover view's drawables.
      ActivityTracker.activityDestroyed(this);

      super.onDestroy();

      if (backgroundTask != null)
      {
         backgroundTask.cancel(true);
         backgroundTask = null;
      }
      trackInfoItem = null;

      audioService = null;
      progressIndicator.stop();

      if (coverView != null)
      {
         coverView.setImageDrawable(null);
         coverView.setBackgroundDrawable(null);
         coverView = null;
      }
   }

// Event handlers

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id)
   {
      // Maps the row to a playlist index; a negative result is ignored.
      int index = position + listOffset;

      if (index >= 0)
         Radio30887.this.playTrackAt(index);

      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Shuffle items leave handled false, so they also pass to ActionBarHelper.handleOptionsItem and then
    * super. Repeat items count as handled only while a playlist exists.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Handle item selection
      boolean handled = false;
      switch (item.getItemId())
      {
         case R.id.stop:
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null,
                                          this, audioService.getClass());
               startService(intent);
            }
            // Stop counts as handled even without a service.
            handled = true;
            break;

         case R.id.refresh:
            // The list position is saved before expanding, so restoreListPosition can return to it
            // when PLAYLIST_EXPANDED arrives.
            savePlaybackState();

            // Refresh playlist.
            expandPlaylist();
            handled = true;
            break;

         case R.id.share:
            // Share the name of the currently playing radio station.
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

         case R.id.shuffle_mode_on:
            // Shuffle items change the order without a toast.
            setPlayOrder(ShuffleMode.SHUFFLE, null);
            break;

         case R.id.shuffle_mode_off:
            setPlayOrder(ShuffleMode.SEQUENTIAL, null);
            break;

         case R.id.repeat_mode_off:
            // Repeat items act and count as handled only while a playlist exists.
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;

         case R.id.goto_current_track:

            // Jumps only if the service plays a matching playlist and has a track loaded;
            // otherwise a toast appears. In both cases the item counts as handled.
            if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded())
            {
               // Show the row of the track that the service plays.
               getListView().setSelection(playlist.getCurrentIndex() - listOffset);
               handled = true;
               break;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
      }

      // "Handled" means that one of our options was chosen.
      // If not handled here, was it handled elsewhere?
      if (!handled)
         handled = ActionBarHelper.handleOptionsItem(this, item);

      return handled || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      ActivityTracker.pauseSession();
      ActivityTracker.activityPaused(this);
      super.onPause();

      // Saving on every pause keeps the list position for restoreListPosition after returning or
      // recreation.
      savePlaybackState();

      configChanging = false;
   }

   /**
    * For dialog 2, the title always shows, with a placeholder when empty. Each other field shows
    * its heading, line and text when non-empty and hides all three otherwise. For dialog 3, a
    * loader matching the item is started and kept in backgroundTask so it can be cancelled.
    */
   @Override
   protected void onPrepareDialog(int dialogID, Dialog dialog)
   {
      super.onPrepareDialog(dialogID, dialog);

      if (dialogID == 2)
      {
         if (showingTrackInfo)
         {
            if (trackInfoView != null)
            {
               TextView displayText;

               View heading, line;

               displayText = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (displayText != null)
               {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                     displayText.setText(trackInfoTitle);
                  else
                     displayText.setText(getString(R.string.track_has_no_title));
               }

               heading = trackInfoView.findViewById(R.id.artist_heading);
               line = trackInfoView.findViewById(R.id.artist_line);
               displayText = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist != null && trackInfoArtist.length() > 0)
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (line != null)
                     line.setVisibility(View.VISIBLE);
                  if (displayText != null)
                  {
                     displayText.setText(trackInfoArtist);
                     displayText.setVisibility((View.VISIBLE));
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (line != null)
                     line.setVisibility(View.GONE);
                  if (displayText != null)
                     displayText.setVisibility(View.GONE);
               }

               heading = trackInfoView.findViewById(R.id.album_heading);
               line = trackInfoView.findViewById(R.id.album_line);
               displayText = (TextView)trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (line != null)
                     line.setVisibility(View.VISIBLE);
                  if (displayText != null)
                  {
                     displayText.setText(trackInfoAlbum);
                     displayText.setVisibility((View.VISIBLE));
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (line != null)
                     line.setVisibility(View.GONE);
                  if (displayText != null)
                     displayText.setVisibility(View.GONE);
               }

               heading = trackInfoView.findViewById(R.id.year_heading);
               line = trackInfoView.findViewById(R.id.year_line);
               displayText = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0)
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (line != null)
                     line.setVisibility(View.VISIBLE);
                  if (displayText != null)
                  {
                     displayText.setText(trackInfoYear);
                     displayText.setVisibility((View.VISIBLE));
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (line != null)
                     line.setVisibility(View.GONE);
                  if (displayText != null)
                     displayText.setVisibility(View.GONE);
               }

               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               line = trackInfoView.findViewById(R.id.shoutcast_line);
               displayText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (line != null)
                     line.setVisibility(View.VISIBLE);
                  if (displayText != null)
                  {
                     displayText.setText(trackInfoShoutcast);
                     displayText.setVisibility((View.VISIBLE));
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (line != null)
                     line.setVisibility(View.GONE);
                  if (displayText != null)
                     displayText.setVisibility(View.GONE);
               }

               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               displayText = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription != null && trackInfoDescription.length() > 0)
               {
                  if (heading != null)
                     heading.setVisibility(View.VISIBLE);
                  if (line != null)
                     line.setVisibility(View.VISIBLE);
                  if (displayText != null)
                  {
                     displayText.setText(trackInfoDescription);
                     displayText.setVisibility((View.VISIBLE));

                     ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     // Posting runs ScrollRunnable4 later on the UI thread, after the description
                     // text has been set.
                     if (scrollView != null)
                        scrollView.post(new ScrollRunnable4(this, scrollView));
                  }
               }
               else
               {
                  if (heading != null)
                     heading.setVisibility(View.GONE);
                  if (line != null)
                     line.setVisibility(View.GONE);
                  if (displayText != null)
                     displayText.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (dialogID == 3)
      {
         AudioItem item = trackInfoItem;

         if (item != null)
         {
            // Live sources are read from their URL, assets from an asset file descriptor, and
            // anything else as a file.
            if (item.getSource().isLive())
            {
               trackInfoItem = item;
               RadioMetadataUpdater4 listener =
                  new RadioMetadataUpdater4(this, item);
               UrlLoadTask loadTask = new UrlLoadTask(listener);
               backgroundTask = loadTask;
               loadTask.execute(item.getUri());
            }
            else
            {
               trackInfoItem = item;
               TrackInfoCallback4 listener =
                  new TrackInfoCallback4(this, item);
               if (item.isAsset())
               {
                  MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                  backgroundTask = loadTask;
                  try
                  {
                     String uri = item.getUri();
                     // The asset path is the playlist folder and the item URI joined by a slash. A
                     // null or empty folder uses the URI alone. For example, folder "Radio30887/x"
                     // and URI "a.mp3" give "Radio30887/x/a.mp3".
                     String dataSource = playlist != null ? playlist.getFolder() : "Radio30887/radio_playlist_263172_271569_30887";
                     if (dataSource == null || "".equals(dataSource))
                        dataSource = uri;
                     else
                        dataSource += "/" + uri;
                     // openFd throws IOException when the asset can't be opened, which leads to
                     // the catch below.
                     loadTask.execute(getAssets().openFd(dataSource));
                  }
                  catch (IOException e)
                  {
                     // The task and item references are cleared and PlaybackStartTask is posted
                     // for the item instead of showing info.
                     e.printStackTrace();
                     backgroundTask = null;
                     trackInfoItem = null;

                     if (handler != null)
                        handler.post(new PlaybackStartTask(this, item));
                  }
               }
               else
               {
                  FileLoadTask loadTask = new FileLoadTask(listener);
                  backgroundTask = loadTask;
                  loadTask.execute(item.getUri());
               }
            }
         }
         else
         {
            // Failed to get information about track.
            if (handler != null)
               handler.post(new TrackInfoErrorTask3(this));
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();

      // Re-expand or reload the playlist depending on its stored status.
      if (playlistExpandable)
      {
         // A stored EXPANDED status re-expands. SAVED reloads with a one-day limit, since 86400000
         // ms is 24 hours. Any other status does nothing.
         ActivityTracker.restartSession();

         PlaylistStatus status = Radio30887_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED)
            expandPlaylist();
         else if (status == PlaylistStatus.SAVED)
            requestPlaylistLoad(86400000L);
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);

      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // Restore list selection (may have been lost in device rotation).
      if (listState != null)
      {
         // Applied after the list exists, then cleared so later resumes don't jump back.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityTracker.activityResumed(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Remember that a configuration change is in progress.
      configChanging = true;

      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);

      // Save some list state in case we rotate or are destroyed.
      listState = getListView().onSaveInstanceState();
      // The key names written here must match the ones onCreate and onRestoreInstanceState read
      // back.
      savedInstanceState.putParcelable("listState", listState);

      // Save audio state in case we rotate or are destroyed.
      if (trackInfoItem != null)
         savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null)
      {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            // The scroll offset is read only while the info dialog shows. Otherwise
            // TrackInfoScrollY isn't written and onCreate restores 0.
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

      // refreshPending is saved so a refresh begun before the menu existed still shows its spinner
      // after recreation.
      savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
      savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

      savedInstanceState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart()
   {
      // Binds the audio service unless it is bound or a bind is pending, and binds the cache
      // service unless ready is set. Each receiver is created and registered only if it is absent,
      // so repeated starts never register twice. onStop undoes each step.
      super.onStart();

      ActivityTracker.activityStarted(this);

      // Prepare UI to match user's chosen theme.
      ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

      // Get the type of player to use from preferences.
      playerMode = PodcastPreferences.getPlayerMode(this);

      // Bind to the audio service.
      if (!serviceBound && !bindRequested)
      {
         bindRequested = true;

         Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START",
                                    null,
                                    this,
                                    AudioService.class);
         intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      if (!ready)
      {
         // Bind the audio cache service; its connection sets ready
         bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Create a receiver for bursts of status info from our service.
      if (audioReceiver == null)
      {
         IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
         filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
         // The default category is added to every filter so it also matches broadcasts that carry
         // that category.
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioReceiver = new Radio30887$AudioServiceReceiver(this);

         if (audioReceiver != null)
            AppReceivers.register(this, audioReceiver, filter);
      }

      // Create a receiver for status info about our ringtone service.
      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
         filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         ringtoneReceiver = new Radio30887$SetRingtoneReceiver(this);

         if (ringtoneReceiver != null)
            AppReceivers.register(this, ringtoneReceiver, filter);
      }

      // Create a receiver for status info about our playlist manager service.
      if (playlistReceiver == null)
      {
         IntentFilter filter = new IntentFilter(
            "andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistReceiver = new Radio30887$PlaylistManagerReceiver(this);

         if (playlistReceiver != null)
            AppReceivers.register(this, playlistReceiver, filter);
      }

      // Update the display to reflect any changes to the playback state.
      refreshPlaybackUi();
   }

   @Override
   protected void onStop()
   {
      // Saves only an expandable playlist, and only while the manager isn't already saving or
      // expanding. Unbinding and unregistering use the same flags and fields that onStart sets,
      // and clearing them lets the next onStart redo each step.
      super.onStop();

      // Make sure we store current playlist so we can load quickly
      // later.
      if (playlistExpandable && !Radio30887_PlaylistManager.isSavingOrExpanding(this))
         savePlaylist();

      if (loadTask != null)
      {
         loadTask.cancel(true);
         loadTask = null;
      }

      if (serviceBound)
      {
         // bindRequested is cleared together with serviceBound, so onStart binds again on the next
         // start.
         unbindService(audioConnection);
         serviceBound = false;
         bindRequested = false;
      }
      if (ready)
      {
         unbindService(cacheConnection);
         ready = false;
      }

      if (audioReceiver != null)
      {
         unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }

      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }

      if (playlistReceiver != null)
      {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Nulling titleView makes the next refreshPlaybackUi rewrite the title from the service. The
      // seek bar is dropped the same way and looked up again by resetProgress.
      titleView = null;

      progressBar = null;

      // Removes any spinner and clears refreshPending, so a stopped screen doesn't carry a refresh
      // request.
      hideRefreshing();

      ActivityTracker.stopSession();
   }

   @Override
   protected void onUserLeaveHint()
   {
   }
}
