/*
 * Radio playlist screen that lists tracks or stations and drives a bound AudioService by sending
 * play, pause, stop, previous and next actions through startService. onCreate either builds the
 * playlist from bundled resource arrays or asks the playlist manager service to load or expand it.
 * Replies from that service, and playback broadcasts, reach the screen through receivers that
 * write package-private fields such as playlist, seekBar and statusText. onStart binds the audio
 * and cache services and registers three receivers, and onStop undoes each step. A context menu
 * acts on single rows, including an asynchronous track-info fetch shown behind a progress dialog.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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

public class Radio30878 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

  /**
   * Joined as FOLDER/NAME to name the playlist; the asset lookup in onPrepareDialog falls back to
   * the same joined string when no playlist exists.
   */
  private static final String PLAYLIST_FOLDER = "Radio30878";
  private static final String PLAYLIST_NAME = "radio_playlist_263172_271569_30878";

  /**
   * One day in milliseconds (24 × 60 × 60 × 1000 = 86400000), the age limit passed to loadPlaylist
   * except while track info is pending.
   */
  private static final long ONE_DAY = 86400000L;

  /**
   * Dialog ids for showDialog. DIALOG_GETTING_TRACK_INFO is a progress dialog whose
   * onPrepareDialog starts the metadata load.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Actions sent to Radio30878_PlaylistManager; each request also carries the same JSON FILENAME
   * extra.
   */
  private static final String INTENT_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.action.EXPAND";
  private static final String INTENT_SAVE = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.action.SAVE";
  private static final String INTENT_LOAD = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.action.LOAD";

  /**
   * Replies from the playlist manager, registered in onStart and dispatched by
   * Radio30878$PlaylistManagerReceiver.
   */
  static final String PLAYLIST_MANAGER_PLAYLIST_LOADED =
    "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED =
    "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String PLAYLIST_MANAGER_PLAYLIST_EXPANDED =
    "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String PLAYLIST_MANAGER_PLAYLIST_SAVED =
    "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final String PLAYLIST_MANAGER_ERROR =
    "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.ERROR";

  private Radio30878$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Playlist shown in the list. With an expandable playlist it stays null until the manager's
   * reply is handled; the receiver replaces it on each load or expansion.
   */
  Playlist playlist;

  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Looked up lazily and cleared in onStop, so every user checks it for null.
   */
  SeekBar seekBar;

  private ImageView albumArtView;
  private TextView trackTitleView;
  TextView timeCurrentView;

  /**
   * Null until a service connection sets it, and again after onDestroy; nearly every action checks
   * it first.
   */
  AudioService audioService = null;

  /**
   * One connection object per activity, so unbindService in onStop receives the same instance that
   * was passed to bindService.
   */
  private ServiceConnection audioConnection = new RadioServiceConnection4(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

  private Radio30878$SetRingtoneReceiver ringtoneReceiver;
  private Radio30878$AudioServiceReceiver audioServiceReceiver;

  /**
   * -1 means the accent colour has not been read; onCreate fills it once and onStart reapplies it.
   */
  int themeId = -1;
  private PlayerMode streamType = PlayerMode.STREAM;
  private Toast toast = null;

  /**
   * Both flags are cleared together in onStop. bindRequested is set before every bindService call,
   * so onStart does not bind again while a request is outstanding.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;

  /**
   * Context-menu switches. With these values only the share item is added and handled, and groups
   * 1 to 3 do nothing.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;

  /**
   * Read in onCreateOptionsMenu: false removes the share action from the menu.
   */
  private boolean showingTrackInfo = false; // Share menu

  /**
   * Cancelled and cleared in onStop when set.
   */
  private Cancelable expandTask;

  // Values required to display track info dialog...
  boolean showingTrackInfoFlag;
  /**
   * Item whose metadata the progress dialog fetches. It is parcelled in onSaveInstanceState, and
   * when it is restored onCreate forces a fresh playlist load.
   */
  AudioItem infoItem;
  /**
   * Metadata shown by onPrepareDialog; a null or empty value hides that whole section of the
   * dialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll of the info dialog, captured in onSaveInstanceState only while the dialog is
   * shown, and 0 otherwise after a restore.
   */
  int trackInfoScrollY;
  private View trackInfoView;

  /**
   * Last text given to setTrackTitle. Receivers compare it against the no-track string, and it is
   * saved across recreation.
   */
  String statusText;

  /**
   * Running metadata task, cancelled in onDestroy and cleared when opening an asset fails.
   */
  Cancelable currentTask;

  /**
   * Created when the activity is constructed, so posted runnables run on the main thread.
   */
  private final Handler handler = new Handler();

  /**
   * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
   */
  private Parcelable listState;

  /**
   * True when the resource arrays need the playlist manager to expand them. Restored from the
   * bundle or recomputed in onCreate, and it gates onRestart and the save in onStop.
   */
  private boolean playlistExpandable;

  /**
   * True from onRetainNonConfigurationInstance until the next onPause resets it.
   */
  private boolean configChanging;

  /**
   * needRefreshAction keeps the refresh item in the menu. progressRunning records a spinner
   * request made before refreshItem existed.
   */
  private boolean needRefreshAction;
  private MenuItem refreshItem;
  private boolean progressRunning;

  boolean timeHidden = false;

  CacheStore loadTask;
  AudioCacheService audioCacheService;
  boolean cacheBound;
  /**
   * Added to list rows to get playlist indices, and subtracted when selecting a playlist index as
   * a row.
   */
  private int positionOffset;
  /**
   * Started while playback is paused; stopped in every other playback state and in onDestroy.
   */
  RepeatingTask scrollHelper = new RepeatingTask(new BlinkRunnable4(this));
  /**
   * Posted by updateProgress on the time view, one second ahead, while the service plays.
   */
  Runnable timeUpdater = new ProgressUpdater6(this);

  /**
   * Builds share text for one item. The title comes first, followed by the non-empty artist, album
   * and year in parentheses, separated by commas; streamed items then get their URL after a space.
   * For example, title "Song", no artist, album "Hits", year "1999" and streamed URL u give "Song
   * (Hits, 1999) u". Without a title only the URL is used, and with a null item the text is empty.
   * The result is passed through the listening_to string.
   */
  private String describeItem(AudioItem item) {
    String artist;
    String album;
    String year;
    String name;

    if(item != null) {
      name = item.getTitle();
      if(name != null && name.length() > 0) {
        artist = item.getArtist();
        album = item.getAlbum();
        year = item.getYear();

        boolean haveArtist = false;
        boolean haveAlbum = false;
        boolean haveYear = false;

        if(artist != null && artist.length() > 0)
          haveArtist = true;
        if(album != null && album.length() > 0)
          haveAlbum = true;
        if(year != null && year.length() > 0)
          haveYear = true;

        // The parentheses are added only when at least one of the three fields is non-empty, so a
        // bare title stays unchanged.
        if(haveArtist || haveAlbum || haveYear) {
          name += " (";

          if(haveArtist) {
            name += artist;
            if(haveAlbum)
              name += ", " + album;

            if(haveYear)
              name += ", " + year;
          }
          else if(haveAlbum) {
            name += album;
            if(haveYear)
              name += ", " + year;
          }
          else if(haveYear) {
            name += year;
          }

          name += ")";
        }

        if(item.isStreamed()) {
          String url = item.getUrl();
          if(name.length() > 0)
            name += " ";

          name += url;
        }
      }
      else {
        // No title, fall back to the URL
        String url = item.getUrl();
        // No title, so the URL alone is used, or "" when the item has none.
        if(url != null && url.length() > 0)
          name = item.getUrl();
        else
          name = "";
      }
    }
    else
      name = "";

    return getString(R.string.listening_to, name);
  }

  /**
   * Share text for the options menu. While the service is active, it uses the service's track
   * title (unless empty or the no-track text) plus the stream URL of a streamed item. Otherwise it
   * describes the playlist's current item. If both yield nothing, it falls back to the app title.
   * Returns a text/plain ACTION_SEND intent.
   */
  private Intent buildShareIntent() {
      String shareText = "";
      if (audioService != null && audioService.isActive()) {
        String trackTitle = audioService.getTrackTitle();
        if (trackTitle != null
                && trackTitle.length() > 0
                && !trackTitle.equals(getString(R.string.no_track))) {
          shareText = getString(R.string.listening_to, trackTitle);
        }

        AudioItem currentItem = audioService.getCurrentItem();
        if (currentItem != null && currentItem.isStreamed()) {
          if (shareText.length() > 0) shareText += " ";

          shareText += currentItem.getUrl();
        }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        AudioItem currentItem = playlist.getCurrentItem();

        shareText = describeItem(currentItem);
      }

      if (shareText.length() == 0) {
        shareText =
                getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
      }

      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  /**
   * Checks storage, playlist, index, item type and telephony in that order, showing a long toast
   * at the first failure. Only when all pass are the item, its playlist folder and the type sent
   * to SetRingtoneService. type must be one of the three RingtoneManager types, or
   * ringtoneTypeName throws while building a toast.
   */
  private void setRingtone(int position, int type) {
    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if(playlist != null) {
        AudioItem item;
        if(playlist.isValidIndex(position))
          item = playlist.getItem(position);
        else
          item = null;

        if(item != null) {
          // Live streams cannot be set as a sound.
          if(item.getType().isLive()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
          }
          else {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // A ringtone is useless on a device without telephony
            boolean noTelephony = telephonyManager != null
                    && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
            // Only TYPE_RINGTONE is refused on a phone-less device; notification and alarm sounds
            // are still sent. A null TelephonyManager counts as having telephony.
            if(noTelephony && type == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            }
          }
        }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else
      Toast.makeText(this,
              getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG)
              .show();
  }

  /**
   * Asks the playlist manager to load the saved JSON file, passing maxAgeMillis as the maximum
   * age. onCreate passes 0 while track info is pending and ONE_DAY otherwise, and the LOADED and
   * NOT_LOADED replies go to the playlist-manager receiver.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent(INTENT_LOAD, null, this, Radio30878_PlaylistManager.class);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30878_playlist.json");
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It then
   * scrolls back to the row index and pixel offset stored by saveListPosition, both 0 when never
   * saved. The parameter only gates the work on being non-null; the list itself is read through
   * getListView.
   */
  void bindListAdapter(ListView listView) {
    if(listView != null) {
      if(getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30878));
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if(adapter != null)
          adapter.setPlaylist(playlist);
      }

      // Restore the saved list position
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if(preferences != null) {
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
    }
  }

  /**
   * Sets the shuffle mode on this playlist and on the service's playlist, since the two may be
   * different objects. It then persists the mode under PLAYLIST_MODE, the key currentPlaylistMode
   * reads first. commit writes synchronously. The options menu passes null to skip the toast.
   */
  private void setPlaylistMode(ShuffleMode mode, String message) {
    if(playlist != null)
      playlist.setShuffleMode(mode);

    Playlist servicePlaylist;
    if(audioService != null)
      servicePlaylist = audioService.getPlaylist();
    else
      servicePlaylist = null;

    if(servicePlaylist != null)
      servicePlaylist.setShuffleMode(mode);

    SharedPreferences sharedPreferences =
            getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if(sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if(editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if(message != null && message.length() > 0)
      showToast(message);
  }

  /**
   * Same pattern as setPlaylistMode for repeat. It applies the mode to the service and this
   * playlist and stores it under REPEAT_MODE. The toast appears only for a non-empty message.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if(audioService != null)
      audioService.setRepeatMode(mode);

    if(playlist != null)
      playlist.setRepeatMode(mode);

    SharedPreferences sharedPreferences =
            getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if(sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if(editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if(message != null && message.length() > 0)
      showToast(message);
  }

  // Receivers here only listen to this app's own services
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED stops other apps' broadcasts from
    // reaching these receivers. Older versions use the two-argument form.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else
      registerReceiver(receiver, filter);
  }

  /**
   * Keeps one Toast and updates its text on each message, instead of creating a new toast every
   * time.
   */
  private void showToast(String message) {
    if(message != null && message.length() > 0) {
      if(toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

      if(toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Pause is shown only when playing is true and the service plays this playlist; play and pause
   * always get opposite visibilities. Both buttons are looked up lazily because receivers call
   * this at any time after onCreate.
   */
  void updatePlayPause(boolean playing) {
    boolean showPause = playing && isPlayingThisPlaylist();

    if(playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if(playButton != null) {
      if(showPause)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }

    if(pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if(pauseButton != null) {
      if(showPause)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  // True when the audio cache holds a file for this URL
  boolean isCachedFile(String url) {
    // False when the cache service is null or the URL is null or empty. Otherwise it checks
    // whether the file at the service's cache path exists.
    return audioCacheService != null && url != null && url.length() > 0
            && new File(audioCacheService.getCachedPath(url)).exists();
  }

  /**
   * Makes position the current index, gives this playlist to the service and sends its play action
   * with TRACK_INDEX. The same intent is used to bind when no binding exists; otherwise the clock
   * is refreshed at once. Nothing is sent without a service or without an adapter item at
   * position.
   */
  private void playTrack(int position) {
    if(playlist != null)
      playlist.setCurrentIndex(position);

    if((AudioItem)getListAdapter().getItem(position) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.reset();
      audioService.setAutoplay(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
      startService(intent);

      // Clearing the cached title view makes the next updateProgress call copy the service's title
      // into it.
      trackTitleView = null;

      if(!serviceBound) {
        bindRequested = true;
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }
      else
        updateProgress();
    }
  }

  // Hands a new playlist to the service, keeping its current track where possible
  void applyPlaylist(Playlist newPlaylist) {
    // Gives the service newPlaylist while keeping the track it is on. If the service's playlist
    // does not match this.playlist but is the same list as newPlaylist, the current index is
    // carried over. That index is the service's own one while it still points at the playing item;
    // otherwise the item is found with indexOf and then by URL. For example, an index of -1 and a
    // playing item found at URL position 7 give newPlaylist index 7. When the service holds an
    // unrelated playlist the method returns without changing it.
    if(audioService != null && newPlaylist != null) {
      Playlist current = audioService.getPlaylist();
      if(current != null) {
        Playlist.checkState();
        if(!current.matches(playlist)) {
          if(!current.isSameAs(newPlaylist))
            return;

          int index = current.getCurrentIndex();
          if(index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if(item != null) {
              index = newPlaylist.indexOf(item);
              if(index == -1)
                index = newPlaylist.indexOfUrl(item.getUrl());
            }
            else
              index = -1;
          }

          // -1, or any index outside newPlaylist, leaves its current index untouched.
          if(newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }

        // Copies the service's playback state onto the new playlist before handing it over.
        newPlaylist.setPlayerState(audioService.getState());
      }

      audioService.setPlaylist(newPlaylist);
      audioService.reset();
    }
  }

  /**
   * Looks the time view up on first use. onStop does not clear timeCurrentView, unlike
   * trackTitleView and seekBar.
   */
  void setTimeText(String text) {
    if(timeCurrentView == null)
      timeCurrentView = (TextView)findViewById(R.id.time_current);

    if(timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  /**
   * Maps the three RingtoneManager types to display labels. Any other value throws
   * IllegalArgumentException.
   */
  private String ringtoneTypeName(int type) {
    String name;
    switch(type) {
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
   * statusText is updated even when the view cannot be found, so the text still survives
   * recreation through the bundle.
   */
  void setTrackTitle(String text) {
    statusText = text;

    if(trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);

    if(trackTitleView != null)
      trackTitleView.setText(text);
  }

  /**
   * Builds a playlist holding only the name, shuffle mode, repeat OFF and owner. It asks the
   * playlist manager to fill it from the four resource arrays, write it to the JSON file and save
   * it afterwards. The refresh spinner stays until the playlist-manager receiver hides it on
   * EXPANDED or ERROR_EXPANDING.
   */
  final void expandPlaylist() {
    Intent intent = new Intent(INTENT_EXPAND, null, this, Radio30878_PlaylistManager.class);

    Playlist unexpanded =
            new PlaylistBuilder(this)
                    .withName(PLAYLIST_FOLDER + "/" + PLAYLIST_NAME)
                    .withExpandMode(ExpandMode.AUTOMATIC)
                    .withShuffleMode(currentPlaylistMode())
                    .withRepeatMode(RepeatMode.OFF)
                    .withOwner(getClass().getName())
                    .build();

    if(unexpanded != null) {
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", unexpanded);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
              R.array.Radio30878_track_files);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Radio30878_track_titles);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Radio30878_track_descriptions);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Radio30878_track_types);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30878_playlist.json");
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      showRefreshProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindListAdapter(getListView());
    }
  }

  /**
   * Precedence is the saved PLAYLIST_MODE preference, then this playlist's mode, then the
   * service's mode, then SEQUENTIAL. A stored name that spells no ShuffleMode constant makes
   * valueOf throw.
   */
  final ShuffleMode currentPlaylistMode() {
    String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
    ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
    if(mode == null) {
      if(playlist != null)
        mode = playlist.getShuffleMode();
      else if(audioService != null)
        mode = audioService.getShuffleMode();
      else
        mode = ShuffleMode.SEQUENTIAL;
    }
    return mode;
  }

  /**
   * Stores the first visible row and its pixel top (0 for an empty list) for bindListAdapter. With
   * a playlist, it also stores the player state and current index.
   */
  private void saveListPosition() {
    int firstVisiblePosition = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int top = firstChild == null ? 0 : firstChild.getTop();

    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if(preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if(editor != null) {
        editor.putInt("listIndex", firstVisiblePosition);
        editor.putInt("listTop", top);
        if(playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when both audioService and playlist exist and isSameAs matches the service's
   * playlist. The audio-service receiver uses it to ignore other playlists.
   */
  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Before onCreateOptionsMenu sets refreshItem, the request is stored in progressRunning and
   * replayed when the menu is built. Once the spinner is shown the flag is cleared.
   */
  private void showRefreshProgress() {
    if(refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressRunning = false;
    }
    else
      // Menu not created yet, start the progress once it is
      progressRunning = true;
  }

  /**
   * Also drops any pending request, so a menu created later shows no spinner.
   */
  final void hideRefreshProgress() {
    if(refreshItem != null)
      refreshItem.setActionView(null);

    progressRunning = false;
  }

  /**
   * Acts only while the service plays this playlist. When the service is active, it fills the
   * title if the view is not cached and shows the position via TimeFormatter, or 0:00 when the
   * position is -1. While playing, it schedules timeUpdater one second ahead on the time view. An
   * inactive service shows 0:00. The buttons follow isPlaying either way.
   */
  final void updateProgress() {
    if(audioService != null && isPlayingThisPlaylist()) {
      if(audioService.isActive()) {
        if(trackTitleView == null)
          setTrackTitle(audioService.getTrackTitle());

        int position = audioService.getPosition();
        if(position != -1)
          setTimeText(TimeFormatter.format(position));
        else
          setTimeText("0:00");

        if(audioService.isPlaying() && timeCurrentView != null)
          timeCurrentView.postDelayed(timeUpdater, 1000L);
      }
      else
        setTimeText("0:00");

      updatePlayPause(audioService.isPlaying());
    }
  }

  /**
   * Sends this playlist to the manager with the same JSON filename that loadPlaylist and
   * expandPlaylist use.
   */
  final void savePlaylist() {
    Intent intent = new Intent(INTENT_SAVE, null, this, Radio30878_PlaylistManager.class);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30878_playlist.json");
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.backPressed(this);
    super.onBackPressed();
  }

  /**
   * Handles the control buttons. Play hands this playlist to the service and starts it at the
   * current index, or 0 without a playlist. Pause and stop send their actions whatever playlist
   * the service holds. Prev and next go to the service only while it plays this playlist;
   * otherwise they just move the playlist's current row and redraw the list.
   */
  @Override
  public void onClick(View view){
    if (view != null){
      int id = view.getId();

      if(id == R.id.play){
        if(audioService != null){
          audioService.setPlaylist(playlist);
          audioService.reset();
          Intent intent = new Intent(audioService.getPlayAction(), null, Radio30878.this, audioService.getClass());
          intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                  playlist != null ? playlist.getCurrentIndex() : 0);

          intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);

          startService(intent);
        }
      }
      else if(id == R.id.pause) {
        // pause the current track
        if(audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, Radio30878.this, audioService.getClass());
          startService(intent);
        }
      }
      else if(id == R.id.stop){
        // stop playing audio
        if(audioService != null){
          Intent intent = new Intent(audioService.getStopAction(), null, Radio30878.this, audioService.getClass());
          startService(intent);
        }
      }
      else if(id == R.id.prev) {
          if(isPlayingThisPlaylist()) {
            Intent intent = new Intent(audioService.getPrevAction(), null, Radio30878.this, audioService.getClass());
            startService(intent);
          }
          else {
            // Not playing, just move back in the list
            if (playlist != null) {
                playlist.movePrevious();

                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
              }
            else
              Toast.makeText(

                      Radio30878.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
      }
      else if(id == R.id.next) {
          if(isPlayingThisPlaylist()) {
            Intent intent = new Intent(audioService.getNextAction(), null, Radio30878.this, audioService.getClass());
            startService(intent);
          }
          else {
            // Not playing, just advance in the list
            if (playlist != null) {
              playlist.advance(AdvanceMode.MANUAL);

              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
            else
              Toast.makeText(Radio30878.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
      }
      else if(id == R.id.indicator_shuffle_box) {
          // Turn shuffle on if it's off, or off if it's on
          if(currentPlaylistMode() == ShuffleMode.SEQUENTIAL)
            setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
          else
            setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
          }
      else if(id == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the mode
        // reads as OFF, so each tap selects ONE_TRACK.
        RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

          // Change repeat mode to the next state
        switch(mode) {
            case OFF:
              setRepeatMode(
                      RepeatMode.ONE_TRACK,
                      getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(
                      RepeatMode.ALL_TRACKS,
                      getString(R.string.repeating_all_songs));
              break;
            case ALL_TRACKS:
                  setRepeatMode(
                          RepeatMode.OFF,
                          getString(R.string.repeat_is_off));
                  break;
            default:
                  break;
            }
          }

        }
      }

  /**
   * Each item's id holds the list row and its group id holds the action; row plus positionOffset
   * gives the playlist index. Known groups report the event as handled even when their checks
   * fail. Id -1 and unknown groups go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled;

    int position = item.getItemId();

    if (position == -1) {
      handled = super.onContextItemSelected(item);
    } else {
      // With positionOffset 0, a long-press on row 5 acts on playlist item 5.
      position += positionOffset;

      handled = true;

      switch (item.getGroupId()) {
        case 1: // Ringtone
          if (ringtoneEnabled) setRingtone(position, RingtoneManager.TYPE_RINGTONE);

          break;

        case 2: // Notification
          if (notificationEnabled) setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);

          break;

        case 3: // Alarm
          if (alarmEnabled) setRingtone(position, RingtoneManager.TYPE_ALARM);

          break;

        case 4: // Share
          // Shares the long-pressed item, not the playing one, and falls back to the app title
          // when the description is empty.
          if (shareEnabled) {
            Intent intent = null;

            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(position);

              if (audioItem != null) {
                String shareText = describeItem(audioItem);

                if (shareText.length() == 0)
                  shareText =
                          getString(
                                  R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if (intent != null) startActivity(intent);
          }

          break;

        case 6: // Track info
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
              audioItem.getType().isLive();

              // The metadata is fetched in onPrepareDialog, which reads this item
              infoItem = audioItem;

              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }

          break;

        // Non-live downloadable items are downloaded through the bound cache service. When it is
        // not bound, a DOWNLOAD intent with AUTOPLAY true starts AudioCacheService instead.
        case 11: // Download and play
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null && audioItem.isDownloadable()) {
              PlayerMode localAudioData = audioItem.getType();
              boolean isLive = localAudioData.isLive();

              if (!isLive) {
                String url = audioItem.getUrl();
                if (audioCacheService != null) {
                  audioCacheService.download(url, false, true);
                } else {
                   Intent intent =
                            new Intent(
                                    "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                    null,
                                    Radio30878.this,
                                    AudioCacheService.class);

                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", url);

                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);

                    startService(intent);
                  }
                }
              }
          }

          break;

        // Same two paths as download-and-play, with autoplay false in both.
        case 12: // Download
            if (playlist!= null){
              AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null && audioItem.isDownloadable()) {
                PlayerMode localAudioData = audioItem.getType();
                boolean isLive = localAudioData.isLive();

                if (!isLive) {
                  String url = audioItem.getUrl();
                  if (audioCacheService != null) {
                    audioCacheService.download(url, false, false);
                  } else {
                      Intent intent =
                              new Intent(
                                      "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                      null,
                                      Radio30878.this,
                                      AudioCacheService.class);

                      intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", url);

                      intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);

                      startService(intent);
                    }
                }
              }
          }

          break;

        // Cancelling needs the bound cache service; without it this group does nothing.
        case 13: // Cancel download
            if(playlist != null && audioCacheService != null){
              AudioItem audioItem = playlist.getItem(position);
              if(audioItem != null){
                    audioCacheService.cancelDownload(audioItem.getUrl());
              }
          }
          break;

        // Both play groups restart the row from its start through playTrack.
        case 14: // Play
            playTrack(position);

            break;

        case 15: // Play (again)
          playTrack(position);

          break;

        // Pause and stop act only when the service plays this playlist and the row is playable.
        // The service is reset before the action is sent.
        case 16: // Pause
          if (audioService
                  != null
                  && playlist != null
                  && playlist.isSameAs(audioService.getPlaylist())
                  && playlist.isPlayable(position)) {
            audioService.reset();
            audioService.setAutoplay(false);

            Intent intent =
                    new Intent(
                            audioService.getPauseAction(),
                            null,
                            Radio30878.this,
                            audioService.getClass());

            startService(intent);
          }

          break;

        case 17: // Stop
            if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                    && playlist.isPlayable(position)) {
              audioService.reset();
              audioService.setAutoplay(false);

              Intent intent = new Intent(audioService.getStopAction(), null, Radio30878.this, audioService.getClass());

              startService(intent);
            }
          break;

        // For a playable row of the playing playlist, playback is reset and the queue cleared
        // before the URL's cache entry is set to 0. Other rows only get the cache write. Rows are
        // redrawn when the playing path ran or a cache write happened.
        case 18: // Clear from cache
            if(audioService != null && playlist != null) {
              boolean needsRefresh = false;

              if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(position)) {
                audioService.reset();
                audioService.setAutoplay(false);
                audioService.clearQueue();
                if(audioCacheService != null) {
                  audioCacheService.putInt(playlist.getUrlAt(position), 0); // Remove from cache
                }

                needsRefresh = true;
              }
              else {
                if(audioCacheService != null) {
                  audioCacheService.putInt(playlist.getUrlAt(position), 0);

                  needsRefresh = true;
                }
              }

              if(needsRefresh) {
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null)
                  adapter.notifyDataSetChanged();
              }
            }

          break;

        // Deletes through the bound cache service, or sends a DELETE intent with the URL to
        // AudioCacheService when it is not bound.
        case 19: // Delete
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null) {
                  if (audioCacheService != null) {
                    audioCacheService.deleteItem(audioItem.getUrl());
                } else {
                      Intent intent =
                              new Intent(
                                      "andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                                      null,
                                      Radio30878.this,
                                      AudioCacheService.class);

                      intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());

                      startService(intent);
                  }
            }
          }

          break;

        default:
          handled = super.onContextItemSelected(item);
            break;
        }
      }

      return handled;
}

  /**
   * Builds the screen, wires play, pause and stop, and restores dialog and title state from the
   * bundle. It then picks how to get the playlist. When the manager is idle, an expandable
   * playlist is loaded from the saved file and a fixed one is built from the resource arrays and
   * bound at once. When the manager is busy, only the refresh flags and spinner are set, and the
   * receiver handles its reply.
   */
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // Inflate the music controls stub
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // NO_ID (-1) keeps the inflated layout's own root id instead of replacing it.
      stub.setInflatedId(-1);
      View inflated = stub.inflate();

      if (inflated == null) {
        // Hide the stub if nothing was inflated
        stub.setVisibility(View.GONE);
      }
    }

    if(playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if(playButton != null)
      playButton.setOnClickListener(this);

    if(pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if(pauseButton != null)
      pauseButton.setOnClickListener(this);

    if(stopButton == null)
      stopButton = (ImageButton)findViewById(R.id.stop);
    if(stopButton != null)
      stopButton.setOnClickListener(this);

      // The accent colour is read only while themeId is still -1.
      if(themeId == -1) {
      themeId = ActionBarHelper.getAccentColor(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setHomeEnabled(actionBar, false);
      ActionBarHelper.applyAccentColor(actionBar, themeId);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);


    View frostingView = findViewById(R.id.background_frosting);
    if(frostingView != null) {
      frostingView.setBackgroundColor(0x7F333333); // Semi-transparent #333333
    }

    boolean trackInfoPending = false;

    if (savedInstanceState != null) {
      showingTrackInfoFlag = savedInstanceState.getBoolean("ShowingTrackInfo");
      infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // Either a fetch in flight or an open info dialog counts as pending. That sets the load's
      // age limit to 0 below.
      trackInfoPending = infoItem != null || showingTrackInfoFlag;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if(statusText != null) {
        setTrackTitle(statusText);
      }

      // A spinner requested before the old menu existed is carried over and replayed in
      // onCreateOptionsMenu.
      progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // A new load or build happens only when the manager reports no load or expansion in progress.
    if(!Radio30878_PlaylistManager.isLoadingOrExpanding(this)) {
      // Check if expandable or not.
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio30878_track_types, R.array.Radio30878_track_files);
      if(playlistExpandable) {
        needRefreshAction = true;

        // A saved playlist up to one day old is accepted; pending track info lowers the limit to
        // 0.
        long maxAgeMillis = ONE_DAY;

        // Reload regardless of age while track info is shown
        if(showingTrackInfoFlag || trackInfoPending) {
          maxAgeMillis = 0;
        }
        loadPlaylist(maxAgeMillis);
      }
      else {
        playlist =
                new PlaylistBuilder(this)
                        .withName(PLAYLIST_FOLDER + "/" + PLAYLIST_NAME)
                        .withResources(
                                this,
                                R.array.Radio30878_track_files,
                                R.array.Radio30878_track_titles,
                                R.array.Radio30878_track_descriptions,
                                R.array.Radio30878_track_types)
                        .withExpandMode(ExpandMode.AUTOMATIC)
                        .withShuffleMode(currentPlaylistMode())
                        .withRepeatMode(RepeatMode.OFF)
                        .withOwner(getClass().getName())
                        .build();

        bindListAdapter(listView);
      }
    }
    else {
      // After recreation these flags were already restored from the bundle; on a fresh start they
      // are computed here.
      if (savedInstanceState == null) {
        playlistExpandable =
                Playlist.isExpandable(
                        this, R.array.Radio30878_track_types, R.array.Radio30878_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Radio30878_PlaylistManager.isExpanding(this)) showRefreshProgress();
    }

    // Take over volume controls
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityTracker.activityCreated(this);

    EulaChecker.checkEula(this);
    }

  /**
   * Adds items only for a valid playlist index. Each item id is the raw list row without
   * positionOffset, and onContextItemSelected adds the offset. Track info appears only when the
   * item exists; ringtone, notification, alarm and share follow their switches.
   */
  @Override
  public void onCreateContextMenu(
          ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info =
              (AdapterView.AdapterContextMenuInfo) menuInfo;

      int position = info.position + positionOffset;

      if (playlist != null && playlist.isValidIndex(position)) {
        AudioItem audioItem = playlist.getItem(position);

        if (audioItem != null) {
          menu.setHeaderTitle(audioItem.getTitle());

          menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (ringtoneEnabled)
          menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        if (notificationEnabled)
          menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        if (alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

        if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }

  /**
   * Each dialog is created once and reused by showDialog, which calls onPrepareDialog before every
   * show; the contents and the metadata fetch are set up there. trackInfoView is kept so
   * onPrepareDialog and onSaveInstanceState can reach its views.
   */
  @Override
  protected Dialog onCreateDialog(int id){
    Dialog dialog;

    switch(id){
      case DIALOG_ABOUT:{
        dialog = AboutDialogBuilder.createAboutDialog(this);
        break;
      }
      case DIALOG_TRACK_INFO:{
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
          .setOnCancelListener(new DialogCancelListener3(this))
          .create();
        break;
      }
      case DIALOG_GETTING_TRACK_INFO:{
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;

        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog runs CancelTaskListener6 with this activity.
        progressDialog.setOnCancelListener(new CancelTaskListener6(this));
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
  /**
   * Share is kept only while showingTrackInfo is true, with its intent built now, so it reflects
   * the state when the menu is created. Refresh is kept only when needRefreshAction is set, and
   * refreshItem is stored so a spinner requested earlier can appear now. Otherwise refreshItem is
   * set to null, so later spinner requests are only remembered.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuItem menuItem;
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    // Define the share menu item, depending on if it's hidden or not...
    if(showingTrackInfo) {
        menuItem = menu.findItem(R.id.share);
      if(menuItem != null) {
        ShareActionProvider provider = (ShareActionProvider)menuItem.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(buildShareIntent());
      }
    }
    else {
      // Remove menu item
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if(needRefreshAction) {
      // Define refresh action button...

      refreshItem = menu.findItem(R.id.refresh);
      if(progressRunning) {
        showRefreshProgress();
      }
    }
    else {
      refreshItem =  null;
      // Remove action item
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels the metadata task, drops the service reference, stops the repeating task and clears
   * the album art drawables. Bindings and receivers are already released in onStop.
   */
  @Override
  protected void onDestroy(){
    ActivityTracker.activityDestroyed(this);
    super.onDestroy();

    if(currentTask != null) {
      currentTask.cancel(true);
      currentTask = null;
    }

    infoItem = null;

    // Drop the service reference
    audioService = null;
    scrollHelper.stop();

    if(albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  /**
   * Plays the tapped row at row plus positionOffset; a negative result, possible only with a
   * negative offset, is skipped.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id){
      int trackIndex = positionOffset + position;

      if(trackIndex >= 0)
        playTrack(trackIndex);

      super.onListItemClick(listView, view, position, id);
  }

  /**
   * Menu actions. Shuffle items set handled to false after applying the mode, so ActionBarHelper
   * and the superclass also see them. Repeat items do the same only when there is no playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;

      switch (item.getItemId()) {
          case R.id.stop:
              if(audioService != null) {
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
            }

          break;

          case R.id.refresh:
              // Expand the playlist now...
              saveListPosition();
              expandPlaylist();
              break;

          case R.id.share:
              startActivity(buildShareIntent());
              break;

          case R.id.shuffle_mode_on:
              setPlaylistMode(ShuffleMode.SHUFFLE, null);
              handled = false;
              break;

          case R.id.shuffle_mode_off:
              setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
              handled = false;
              break;

          case R.id.repeat_mode_off:
              if(playlist != null) {
                  setRepeatMode(RepeatMode.OFF, null);
              }
              else
                  handled = false;
              break;

          case R.id.repeat_mode_single:
              if(playlist != null) {
                  setRepeatMode(RepeatMode.ONE_TRACK, null);
              }
              else
                  handled = false;
              break;

          case R.id.repeat_mode_all:
              if(playlist != null) {
                  setRepeatMode(RepeatMode.ALL_TRACKS, null);
              }
              else
                  handled = false;
              break;

          case R.id.goto_current_track:
              if(playlist != null) {
                  AudioService service = audioService;
                  // Needs the service's playlist to match this one and a loaded track; the early
                  // return skips the toast below.
                  if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                      // Show the row of the track that the service plays.
                      getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                      return true;
                  }
              }
              Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

          break;

          default:
              handled = false;
      }
      return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

  /**
   * Saves the list position on every pause, so bindListAdapter can restore it after a reload or
   * restart.
   */
  @Override
  protected void onPause(){
    ActivityTracker.pauseSession();
    ActivityTracker.activityPaused(this);
    super.onPause();

    saveListPosition();

    configChanging = false;
  }

  /**
   * For the info dialog, each field's heading, divider and text are shown or hidden together,
   * depending on whether the value is non-empty. For the getting-info dialog, the loader depends
   * on infoItem. Live items use a URL task, local files are opened as assets under the playlist
   * folder, and other items use a file task. currentTask records the task so onDestroy can cancel
   * it.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog){
    super.onPrepareDialog(id, dialog);
    switch(id) {
      case DIALOG_TRACK_INFO:
      {
        if(showingTrackInfoFlag && trackInfoView != null)
        {
          TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
          if(textView != null) {
            // A missing title shows the track_has_no_title text instead of an empty line.
            if(trackInfoTitle == null || trackInfoTitle.length() == 0)
              textView.setText(getString(R.string.track_has_no_title));
            else
              textView.setText(trackInfoTitle);
          }

          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
          if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if(artistHeading != null)
              artistHeading.setVisibility(View.VISIBLE);
            if(artistLine != null)
              artistLine.setVisibility(View.VISIBLE);
            if(artistText != null) {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if(artistHeading != null)
              artistHeading.setVisibility(View.GONE);
            if(artistLine != null)
              artistLine.setVisibility(View.GONE);
            if(artistText != null)
              artistText.setVisibility(View.GONE);
          }

          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
          if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if(albumHeading != null)
              albumHeading.setVisibility(View.VISIBLE);
            if(albumLine != null)
              albumLine.setVisibility(View.VISIBLE);
            if(albumText != null) {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if(albumHeading != null)
              albumHeading.setVisibility(View.GONE);
            if(albumLine != null)
              albumLine.setVisibility(View.GONE);
            if(albumText != null)
              albumText.setVisibility(View.GONE);
          }

          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
          if(trackInfoYear != null && trackInfoYear.length() > 0) {
            if(yearHeading != null)
              yearHeading.setVisibility(View.VISIBLE);
            if(yearLine != null)
              yearLine.setVisibility(View.VISIBLE);
            if(yearText != null) {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if(yearHeading != null)
              yearHeading.setVisibility(View.GONE);
            if(yearLine != null)
              yearLine.setVisibility(View.GONE);
            if(yearText != null)
              yearText.setVisibility(View.GONE);
          }

          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if(shoutcastHeading != null)
              shoutcastHeading.setVisibility(View.VISIBLE);
            if(shoutcastLine != null)
              shoutcastLine.setVisibility(View.VISIBLE);
            if(shoutcastText != null) {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if(shoutcastHeading != null)
              shoutcastHeading.setVisibility(View.GONE);
            if(shoutcastLine != null)
              shoutcastLine.setVisibility(View.GONE);
            if(shoutcastText != null)
              shoutcastText.setVisibility(View.GONE);
          }

          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
          if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if(descriptionHeading != null)
              descriptionHeading.setVisibility(View.VISIBLE);
            if(descriptionLine != null)
              descriptionLine.setVisibility(View.VISIBLE);
            if(descriptionText != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);

              // Scroll to the previous position of the scrollview, so the user sees the place they
              // were at...
              final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
              // Posting runs the scroll after the dialog's views have been laid out.
              if(scrollView != null) {
                scrollView.post(
                        new ScrollToRunnable3(this, scrollView));
              }
            }
          }
          else {
            if(descriptionHeading != null)
              descriptionHeading.setVisibility(View.GONE);
            if(descriptionLine != null)
              descriptionLine.setVisibility(View.GONE);
            if(descriptionText != null)
              descriptionText.setVisibility(View.GONE);
          }
        }
      }
        break;

      case DIALOG_GETTING_TRACK_INFO:
        if(infoItem != null) {
          AudioItem item = infoItem;

          PlayerMode data = item.getType();

          boolean isLive = data.isLive();

          // Metadata comes from a remote URL, a bundled asset or a local file...
          if(isLive) {
            infoItem = item;

            MetadataResultHandler resultHandler = new MetadataResultHandler(this, item);

            UrlLoadTask task = new UrlLoadTask(resultHandler);
            currentTask = task;

            task.execute(item.getUrl());

            break;
          }


            infoItem = item;

            InfoResultHandler infoHandler = new InfoResultHandler(this, item);
            if (item.isLocalFile()) {
              MetadataLoadTask metadataLoadTask = new MetadataLoadTask(infoHandler);
              currentTask = metadataLoadTask;
            try {
              String url = item.getUrl();

              // Example: URL song.mp3 in folder F gives the asset path F/song.mp3; an empty folder
              // leaves the URL unchanged.
              String containingFolder = playlist != null ? playlist.getFolder() : PLAYLIST_FOLDER + "/" + PLAYLIST_NAME;

              if (containingFolder != null && !"".equals(containingFolder))
                url = containingFolder + "/" + url;

              // A missing asset makes openFd throw. The catch clears the task and the item, then
              // posts ShowInfoRunnable for the item.
              AssetFileDescriptor afd = getAssets().openFd(url);

              metadataLoadTask.execute(afd);
            } catch (IOException e) {
              e.printStackTrace();
              currentTask = null;
              infoItem = null;

              if(handler != null)
                handler.post(new ShowInfoRunnable(this, item));
            }
          } else {
              FileLoadTask fileLoadTask = new FileLoadTask(infoHandler);
              currentTask = fileLoadTask;

            fileLoadTask.execute(item.getUrl());
          }

        } else {
          // With no item there is nothing to fetch, so an error runnable is posted instead.
          if(handler != null)
            handler.post(new ShowTrackErrorRunnable2(this));
        }

        break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable playlists, re-syncs with the manager when the activity returns. An EXPANDED
   * status re-runs the expansion and SAVED reloads the file with a one-day limit; other statuses
   * do nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if(playlistExpandable) {
      ActivityTracker.restartSession();
      PlaylistStatus expansionStatus = Radio30878_PlaylistManager.readStatus(this);
      if (expansionStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (expansionStatus == PlaylistStatus.SAVED) {
        long maxAgeMillis = ONE_DAY;
        loadPlaylist(maxAgeMillis);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Kept until onResume, because the list can only take it after the adapter may have been
    // rebound.
    listState = savedInstanceState.getParcelable("listState");
  }



  @Override
  protected void onResume() {
    super.onResume();

    // Applied once; clearing it stops a later resume from scrolling back again.
    if(listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    ActivityTracker.activityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    configChanging = true;

    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the keys onCreate reads back: list state, the pending item, the info-dialog flag and
   * fields, the spinner and refresh flags, and the title.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState){
    super.onSaveInstanceState(savedInstanceState);

    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    if (infoItem != null)
      savedInstanceState.putParcelable("GettingTrackInfo", infoItem);

    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfoFlag);

    if(showingTrackInfoFlag && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if(scrollView != null) {
        // The scroll offset is saved only while the info dialog is shown; otherwise onCreate reads
        // the default 0.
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

    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRunning);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service with a START action unless it is bound or a bind is pending. It binds
   * the cache service when not bound and registers each receiver whose field is null; onStop
   * clears those fields. It ends by refreshing the clock and buttons.
   */
  @Override
  protected void onStart(){
    super.onStart();

    // Mark application active
    ActivityTracker.activityStarted(this);

    ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);

    streamType = PodcastPreferences.getStreamType(this);

    if(!serviceBound && !bindRequested) {
      bindRequested = true;

      Intent startIntent =
              new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, Radio30878.this, AudioService.class);
      // The same PLAYER_TYPE value 3 is sent by the play button in onClick.
      startIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
      bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
    }
    if(!cacheBound) {
      // Bind the audio cache service; its connection sets cacheBound
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    if(audioServiceReceiver == null) {
      // Check for updates
      IntentFilter serviceFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
      serviceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
      serviceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
      serviceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
      serviceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
      serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new Radio30878$AudioServiceReceiver(this);
      if(audioServiceReceiver != null)
        registerAppReceiver(audioServiceReceiver, serviceFilter);
    }

    if(ringtoneReceiver == null) {
      // Check for updates
      IntentFilter ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new Radio30878$SetRingtoneReceiver(this);
      if(ringtoneReceiver != null)
        registerAppReceiver(ringtoneReceiver, ringtoneFilter);
    }

    if(playlistManagerReceiver == null) {
      // Check for updates
      IntentFilter serviceFilter = new IntentFilter(PLAYLIST_MANAGER_PLAYLIST_LOADED);
      serviceFilter.addAction(PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED);
      serviceFilter.addAction(PLAYLIST_MANAGER_PLAYLIST_SAVED);
      serviceFilter.addAction(PLAYLIST_MANAGER_PLAYLIST_EXPANDED);
      serviceFilter.addAction(PLAYLIST_MANAGER_ERROR);
      serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new Radio30878$PlaylistManagerReceiver(this);
      if(playlistManagerReceiver != null)
        registerAppReceiver(playlistManagerReceiver, serviceFilter);
    }

    updateProgress();
  }
  /**
   * Undoes onStart. It queues a save for expandable playlists unless the manager is already saving
   * or expanding, and cancels any expand task. It unbinds both services, unregisters the
   * receivers, clears the cached title view and seek bar, and drops any pending spinner. Clearing
   * the binding flags and receiver fields lets the next onStart bind and register again.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if(playlistExpandable && !Radio30878_PlaylistManager.isSavingOrExpanding(this)) {
      // Queue playlist to be saved
      savePlaylist();
    }

    if(expandTask != null) {
      expandTask.cancel(true);
      expandTask = null;
  }

    if(serviceBound) {
      unbindService(audioConnection);
      // bindRequested is cleared together with serviceBound, otherwise onStart would never bind
      // again.
      serviceBound = false;
      bindRequested = false;
    }
    if(cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
    }

    if(audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if(ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if(playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Reset pointers
    trackTitleView = null;

    seekBar = null;

    hideRefreshProgress();

    ActivityTracker.stopSession();
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Returns the field as it is, which is null until the cache connection sets it.
   */
  public AudioCacheService getAudioCacheService() {
    return audioCacheService;
  }
}
