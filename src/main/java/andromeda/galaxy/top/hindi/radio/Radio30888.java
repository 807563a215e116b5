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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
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

/**
 * Shows the radio playlist. Clicking a playlist entry starts playing that entry. Long-clicking an
 * entry shows a context menu for it.
 */
public class Radio30888 extends SherlockListActivity implements OnClickListener, CacheOwner 
{
  /**
   * Accent color from ActionBarHelper.getAccentColor; -1 marks it as not yet read, so onCreate
   * fetches it only once. It colors the action bar in onCreate and onStart and is passed to
   * getAppTitle for the fallback share text.
   */
  int themeId = -1;

  /**
   * Playlist shown by the list adapter. It is null until onCreate builds it or
   * PlaylistManagerReceiver hands over a loaded or expanded one, which replaces the object
   * outright; the audio service may hold a different playlist, which isPlayingPlaylist detects.
   */
  Playlist playlist;
  CacheStore playlistFetcher;

  private PlayerMode streamMode = PlayerMode.STREAM;
  private CacheSyncTask7 loadTask;
  /**
   * One toast kept for showToast, so quick successive messages such as toggling shuffle twice
   * reuse it and replace its text instead of queueing separate toasts.
   */
  private Toast statusToast = null;

  /**
   * Guards the unbind in onStop and chooses between binding and refreshing in playTrack; onStop
   * clears it together with bindRequested.
   */
  boolean serviceBound = false;
  /**
   * Set before each bindService call for the audio service so onStart does not bind a second time
   * while a bind is still pending; cleared in onStop after unbinding.
   */
  private boolean bindRequested = false;
  /**
   * The bound audio service, or null before it is connected and after onDestroy; code in this
   * class tests it for null, directly or through isPlayingPlaylist, before calling it.
   */
  AudioService audioService;
  private ServiceConnection audioConnection = new RadioServiceConnectionAlt(this);
  private AudioServiceReceiver audioReceiver;

  /**
   * Guards the cache bind in onStart and the cache unbind in onStop.
   */
  boolean audioCacheBound;
  boolean cacheBindRequested = false;
  /**
   * Cache service; while it is null the download and delete context actions fall back to starting
   * AudioCacheService with an intent instead of calling it directly, and cancelling a download
   * does nothing.
   */
  AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection = new RadioCacheConnectionAlt(this);

  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;

  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = false;
  
  /**
   * True when the track resource arrays must be expanded by the playlist manager. It decides
   * whether onCreate loads or builds the playlist, whether onStop saves it and whether onRestart
   * reloads it, and it survives recreation through the saved instance state.
   */
  private boolean playlistExpandable;

  /**
   * Offset added to a list row position to get a playlist index and subtracted to go back. Nothing
   * in this class assigns it, so it keeps the default 0 and list rows and playlist indexes
   * coincide.
   */
  private int listOffset;
  /**
   * Handler on the thread that creates the activity; onPrepareDialog posts follow-up runnables
   * through it so they run after dialog preparation has returned.
   */
  private final Handler handler = new Handler();

  /**
   * Blinking time indicator for the paused state: the receivers start it on Paused, the Preparing,
   * Playing and Stopped cases stop it, and onDestroy stops it as well.
   */
  RepeatingTask progressIndicator = new RepeatingTask(new BlinkTaskAlt(this));
  // Blink phase of the time view while paused: BlinkTaskAlt shows it when set and flips it.
  boolean blinkPhase;

  /**
   * Refresh action item, set in onCreateOptionsMenu only while refreshPending is true; when it is
   * null, showRefreshProgress cannot show the spinner and records progressPending instead.
   */
  private MenuItem refreshMenuItem;
  private boolean configChanging;
  /**
   * Spinner request made before the refresh item existed; onCreateOptionsMenu replays it, and it
   * is saved across recreation under StartProgressWhenActionReady.
   */
  private boolean progressPending;
  /**
   * Whether the options menu keeps the refresh item; it is set when the playlist is expandable and
   * saved under NeedRefreshAction.
   */
  private boolean refreshPending;

  /**
   * Bundle keys for the track info dialog state, written in onSaveInstanceState and read back in
   * onCreate; both sides must use the same keys or the dialog state is lost on recreation.
   */
  private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
  
  private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

  /**
   * Ids passed to showDialog; onCreateDialog builds the dialog once per id and onPrepareDialog
   * fills it each time it is shown.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_PROGRESS = 3;

  /**
   * The saved state of the list view, restored in onResume().
   */
  private Parcelable listState;

  //------------------------------------------------------------------------------------------------
  private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * Name given both to the playlist built in onCreate and to the playlist sent for expansion, so
   * the two carry the same name.
   */
  private static final String FULL_PLAYLIST = 
      "Radio30888/radio_playlist_263172_271569_30888";
  /**
   * File name the playlist manager gets for load, save and expand requests; all three pass this
   * same value.
   */
  private static final String PERMANENT_PLAYLIST = "Radio30888_playlist.json";
  /**
   * 86,400,000 milliseconds: 1000 * 60 * 60 * 24 stays below the int limit of 2,147,483,647, so
   * the int product is exact before it widens to long.
   */
  private static final long PLAYLIST_MAX_AGE = 1000 * 60 * 60 * 24;  // 24 hours
  /**
   * True while the track info dialog shows its results; restored in onCreate, it makes the
   * playlist load there use age 0, and it gates filling the dialog in onPrepareDialog and saving
   * its scroll position.
   */
  boolean showingTrackInfo;
  /**
   * Vertical scroll of the track info dialog's scroll view, saved in onSaveInstanceState and
   * reapplied by the ScrollToOffset runnable that onPrepareDialog posts.
   */
  int trackInfoScrollY;
  private View trackInfoView;
  /**
   * Last text passed to setTrackTitle, kept even when no view is found; it is saved under
   * StatusText, and the receivers compare it with the no_track string to decide whether to blank
   * the title.
   */
  String stateText;
  /**
   * Found lazily in the Stopped branch of AudioServiceReceiver and dropped in onStop so the next
   * lookup finds the current view.
   */
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView trackTitleView;
  private ImageView albumArtView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Loader for the track info now running, set in onPrepareDialog; onDestroy cancels it with
   * interruption allowed and drops it.
   */
  Cancelable trackInfoTask;
  /**
   * refreshPlaybackState schedules this one second ahead whenever it refreshes while the service
   * is playing.
   */
  Runnable positionUpdater = new ProgressUpdaterAlt(this);
  /**
   * Track whose info the progress dialog is fetching; saved as a parcelable under GettingTrackInfo
   * so onCreate can tell that a track info fetch was in progress.
   */
  AudioItem trackInfoItem;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  //================================================================================================
  
  private static final String STATE_TEXT = "StatusText";

  /**
   * Action strings for the playlist manager service; savePlaylist, loadPlaylist and expandPlaylist
   * each send one of them.
   */
  private static final String SAVE_PLAYLIST = 
      "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.action.SAVE";
  private static final String LOAD_PLAYLIST = 
      "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.action.LOAD";
  private static final String EXPAND_PLAYLIST = 
      "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.action.EXPAND";

  /**
   * Hands the given playlist to the audio service, keeping the service's current track if it can
   * be found in the new playlist.
   */
  static void syncServicePlaylist(Radio30888 radio, Playlist listPlaylist) {
    // Nothing is done without a bound service and a playlist. Callers in this class pass
    // radio.playlist as listPlaylist, so the version check below compares the service's copy with
    // that same list.
    if (radio.audioService != null && listPlaylist != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepareComparison();
        // When the service already holds this version, the index search is skipped and only the
        // playback state is copied below.
        if (!servicePlaylist.isSameVersion((Object) radio.playlist)) {
          // If the service's list isn't the same playlist, it can't be updated.
          if (!servicePlaylist.isSamePlaylist(listPlaylist)) {
            return;
          }

          // Keep the service's current index if possible in the updated playlist.
          int serviceIndex = servicePlaylist.getCurrentIndex();
          AudioItem item;
          // Example: the service is on index 4 and its item 4 matches its current item, so 4 is
          // kept. If the new list inserted a track before it, the item now sits at 5; the else
          // branch finds 5 with indexOf, or by URI when the item objects differ, and stays -1 if
          // neither finds it.
          if (serviceIndex != -1 && AudioItem.isSame(servicePlaylist.getItem(serviceIndex),
              radio.audioService.getCurrentItem())) {
            // The service's current track is at the index the service has, so keep that index.
          } else {
            // If the current track in the service is not at the index the service thinks it is,
            // look it up in the new version, by item and then by URI.
            serviceIndex = -1;

            item = radio.audioService.getCurrentItem();
            if (item != null) {
              int index = listPlaylist.indexOf(item);
              if (index == -1) {
                index = listPlaylist.indexOfUri(item.getUri());
              }
              if (index != -1) {
                serviceIndex = index;
              }
            }
          }
          // Set the track index if it's valid in the new playlist.
          if (listPlaylist.isValidIndex(serviceIndex)) {
            // An index rejected by isValidIndex leaves the new list's own current index unchanged.
            listPlaylist.setCurrentIndex(serviceIndex);
          }
        }
        // Copy the playback state from the service
        listPlaylist.setPlaybackState(radio.audioService.getPlaybackState());
      }

      // Reached also when the service had no playlist at all; the only early exit is a service
      // playlist that isSamePlaylist says differs from listPlaylist.
      radio.audioService.setPlaylist(listPlaylist);
      // Set any changes for the current track in the service playlist.
      radio.audioService.updateCurrentTrack();
    }
  }

  /**
   * Builds the share text for one track. An untitled track uses its URI alone; a titled one gets
   * the non-empty year, album and artist, in that order and comma separated, inside parentheses,
   * with the URI appended when shouldShareUri allows. Example: title Song, year 1999, no album and
   * artist Ann give Song (1999, Ann). A null item formats listening_to with empty text.
   */
  private String describeTrack(AudioItem item) {
    String text = "";
    boolean hasYear = false;
    boolean hasAlbum = false;
    boolean hasArtist = false;
    String track;
    String album;
    String artist;
    String year;
    if (item != null) {
      track = item.getTitle();
      // Title missing or empty: the URI, if any, becomes the whole text, and the shouldShareUri
      // step further down is not reached.
      if (track == null || track.length() <= 0) {
        // Use the URI if the title is empty
        track = item.getUri();
        if (track != null && track.length() > 0) {
          text = item.getUri();
        }
      } else {
        year = item.getYear();
        album = item.getAlbum();
        artist = item.getArtist();
        if (year != null && year.length() > 0) {
          hasYear = true;
        }
        if (album != null && album.length() > 0) {
          hasAlbum = true;
        }
        if (artist != null && artist.length() > 0) {
          hasArtist = true;
        }
        if (hasYear || hasAlbum || hasArtist) {
          text = track + " (";
          if (hasYear) {
            text += year;
            if (hasAlbum) {
              text += ", " + album;
            }
            if (hasArtist) {
              text += ", " + artist;
            }
          } else if (hasAlbum) {
            text += album;
            if (hasArtist) {
              text += ", " + artist;
            }
          } else if (hasArtist) {
            text += artist;
          }
          text += ")";
        } else {
          text = track;
        }
        if (item.shouldShareUri()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Checks in order: external storage mounted, a playlist, a valid index, a non-stream track and,
   * for ringtones only, a phone radio; each failure shows its own toast. Only when all pass is
   * SetRingtoneService started; its result broadcasts go to SetRingtoneReceiver.
   */
  private void setRingtone(int groupPosition, int type) {
    String externalStatus = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(externalStatus)) {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
          Toast.LENGTH_LONG).show();
    } else if (playlist != null) {
      // Get the track to modify it
      AudioItem item = null;
      if (playlist.isValidIndex(groupPosition)) {
        item = playlist.getItem(groupPosition);
      }
      if (item != null) {
        if (item.getType().isStream()) {
          Toast.makeText(this,
              getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
              Toast.LENGTH_LONG).show();
        } else {
          TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
              Context.TELEPHONY_SERVICE);
          // isGsm is false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; then
          // only TYPE_RINGTONE is refused, so notification and alarm sounds can still be set.
          boolean isGsm = !(telephonyManager != null
              && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
          if (!isGsm && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            // The service gets the item, the playlist's audio folder and the RingtoneManager type
            // as extras.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                playlist.getAudioFolder());
            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
      } else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
  }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the list
     * view keeps the same adapter. It then scrolls to the row and pixel offset saved by
     * savePlaylistPosition, which default to row 0 at offset 0. A null listView skips both steps.
     */
    private void updateListAdapter(ListView listView) 
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30888));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the saved scroll position.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                // Example: stored values 12 and -30 put row 12 at the top, shifted 30 pixels up,
                // as it was when saved.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

  /**
   * Returns null while no cache service is held.
   */
  public AudioCacheService getAudioCacheService() {
    return audioCacheService;
  }

  /**
   * Returns true if the given URI has been downloaded to the audio cache.
   */
  boolean isCached(String uri) {
    // False for no cache service or a null or empty URI; otherwise true only when a file exists at
    // the path the cache service maps the URI to.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getCachedPath(uri)).exists();
  }

  /**
   * Maps a RingtoneManager type to its display label for the setRingtone toasts; any other type
   * throws IllegalArgumentException, so callers pass only the three types.
   */
  private String ringtoneTypeLabel(int type) {
    String label;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  /**
   * Applies the current playlist mode to the playlist and service playlist, and then sets and
   * saves the preference.
   */
  private void applyPlaylistMode(ShuffleMode playlistMode, String toastText) {
    // Both the list playlist and the service's playlist are updated because they may be different
    // objects; the mode is then committed synchronously under PLAYLIST_MODE, where getPlaylistMode
    // reads it first. A null or empty toastText shows no toast.
    if (playlist != null) {
      playlist.setShuffleMode(playlistMode);
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setShuffleMode(playlistMode);
    }
    SharedPreferences mainPrefs = getSharedPreferences(
        "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if (mainPrefs != null) {
      Editor editor = mainPrefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }
    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * Same pattern as applyPlaylistMode for the repeat mode, stored under REPEAT_MODE. The repeat
   * cycle in onClick reads the mode back from the list playlist, and PlaylistManagerReceiver sets
   * OFF on each playlist it installs.
   */
  private void applyRepeatMode(RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    SharedPreferences mainPrefs = getSharedPreferences(
        "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if (mainPrefs != null) {
      Editor editor = mainPrefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      // Created with empty text on first use; later calls only change the text and show it again.
      if (statusToast == null) {
        statusToast = Toast.makeText(Radio30888.this, "", Toast.LENGTH_SHORT);
      }
      if (statusToast != null) {
        statusToast.setText(text);
        statusToast.show();
      }
    }
  }

  /**
   * One of the play and pause buttons is made visible and the other gone. Pause appears only when
   * isPlaying is true and the service plays this list's playlist; example: the service is playing
   * another playlist, so isPlaying is true but the play button is shown. The buttons are looked up
   * lazily if onCreate did not find them.
   */
  private void updatePlayButtons(boolean isPlaying) {
    boolean showPause = isPlaying;
    boolean showPlay;
    // The pause button shows if we are playing and the audio service is using the current
    // playlist; otherwise the play button shows.
    if (showPause && isPlayingPlaylist()) {
      showPlay = false;
      showPause = true;
    } else {
      showPlay = true;
      showPause = false;
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPlay) {
        playButton.setVisibility(View.VISIBLE);
      } else {
        playButton.setVisibility(View.GONE);
      }
    }
    // The pause button is separate from the play button
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Looks the time view up lazily and does nothing if the layout lacks it.
   */
  void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * stateText is updated before the view lookup so it holds the text even when no view is found.
   */
  private void setTrackTitle(String text) {
    stateText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

    /**
     * Asks the playlist manager to load the saved playlist file.
     * 
     * @param age The maximum age in milliseconds of a saved playlist that may be used.
     */
    private void loadPlaylist(long age) 
    {
    	// PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts;
    	// on the second it falls back to expandPlaylist.
    	Intent intent = new Intent(LOAD_PLAYLIST, null, this, Radio30888_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PERMANENT_PLAYLIST);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(intent);
    }

  /**
   * Sends the playlist manager a playlist built without adding tracks, carrying this screen's
   * name, the saved shuffle mode, repeat OFF and the owner class, plus the ids of the four track
   * resource arrays, and asks it to save the result to PERMANENT_PLAYLIST. The refresh spinner
   * then runs until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
   */
  final void expandPlaylist() {
    Intent intent = new Intent(EXPAND_PLAYLIST, null, this, Radio30888_PlaylistManager.class);
    Playlist expandedPlaylist = new PlaylistBuilder(this)
        .setName(FULL_PLAYLIST)
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setShuffleMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
    if (expandedPlaylist != null) {
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio30888_track_files);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio30888_track_titles);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio30888_track_descriptions);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio30888_track_types);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PERMANENT_PLAYLIST);
      intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      // The builder gave no playlist: the user is told, and the adapter is refreshed with whatever
      // playlist is already held.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * Chooses the shuffle mode in this order: the saved PLAYLIST_MODE preference, the list
   * playlist's mode, the service's mode, then SEQUENTIAL. Example: with no saved value, no
   * playlist and no service it returns SEQUENTIAL. A saved name that is not a ShuffleMode constant
   * makes valueOf throw IllegalArgumentException.
   */
  final ShuffleMode getPlaylistMode() {
    SharedPreferences mainPrefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    String savedMode = (mainPrefs != null) ? mainPrefs.getString("PLAYLIST_MODE", null) : null;
    ShuffleMode playlistMode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getShuffleMode();
      } else if (audioService != null) {
        playlistMode = audioService.getShuffleMode();
      } else {
        playlistMode = ShuffleMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  /**
   * Stores the first visible row and the pixel top of the first child, which is negative when that
   * row is partly scrolled off, for updateListAdapter to restore. With no child view the top is 0.
   * With a playlist it also stores the playback state name and current track index.
   */
  private void savePlaylistPosition() {
    // Save the playlist position
    int listIndex = getListView().getFirstVisiblePosition();
    View topView = getListView().getChildAt(0);
    int listTop = (topView == null ? 0 : topView.getTop());
    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (preferences != null) {
      Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when a service is bound, a list playlist exists and isSamePlaylist says the service
   * plays it; the prev and next buttons, the play button state and all handling in
   * AudioServiceReceiver depend on this.
   */
  final boolean isPlayingPlaylist() {
    return (audioService != null && playlist != null
        && playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Share text comes from the service's now-playing text when it has a track, skipping the
   * no_track placeholder, plus the current URI if shouldShareUri allows; otherwise from
   * describeTrack on the list's current track; and if still empty, from the app title. The result
   * is a plain-text ACTION_SEND intent.
   */
  private Intent buildShareIntent() {
    Intent shareIntent = null;
    String nowText = "";
    if (audioService != null && audioService.hasTrack()) {
      String metadataText = audioService.getNowPlayingText();
      if (metadataText != null && metadataText.length() > 0) {
        if (!metadataText.equals(getString(R.string.no_track))) {
          nowText = getString(R.string.listening_to, metadataText);
        }
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.shouldShareUri()) {
        if (nowText.length() > 0) {
          nowText += " ";
        }
        nowText += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      AudioItem item = playlist.getCurrentItem();
      nowText = describeTrack(item);
    }
    if (nowText.length() == 0) {
      nowText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
    }
    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowText);
    return shareIntent;
  }

  /**
   * If the refresh item does not exist yet, the request is remembered in progressPending and
   * replayed by onCreateOptionsMenu.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  /**
   * Clears progressPending too, so a spinner requested before the menu existed is not shown after
   * the work has finished.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Saves the current playlist and playlist state to its file.
   */
  final void savePlaylist() {
    // PlaylistManagerReceiver takes no action on the PLAYLIST_SAVED broadcast, so no result of
    // this request reaches the screen.
    Intent intent = new Intent(SAVE_PLAYLIST, null, this, Radio30888_PlaylistManager.class);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PERMANENT_PLAYLIST);
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
    startService(intent);
  }

  /**
   * Updates the track title and status based on the current track in the service.
   */
  final void refreshPlaybackState() {
    // Make sure the UI updates if we switch from another playlist back to this one
    if (audioService != null && isPlayingPlaylist()) {
      // Does nothing unless the service plays this list's playlist.
      if (audioService.hasTrack()) {
        // The title is set only when the cached title view is null, which playTrack and onStop
        // force so the next refresh reads the service's now-playing text; setTrackTitle then
        // caches the view again.
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        // Set the current position from the service.
        int currentPosition = audioService.getCurrentPosition();
        // -1 from the service means no position, shown as 0:00.
        if (currentPosition != -1) {
          setCurrentTimeText(TimeFormatter.format(currentPosition));
        } else {
          setCurrentTimeText("0:00");
        }
        // While playing, the position updater is scheduled one second ahead on the time view;
        // without that view nothing is scheduled.
        if (audioService.isPlaying()){
          if (currentTimeView != null) {
            currentTimeView.postDelayed(positionUpdater, 1000);
          }
        }
      } else {
        setCurrentTimeText("0:00");
      }
      updatePlayButtons(audioService.isPlaying());
    }
  }

  @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The tracker is told before the default back handling finishes the activity.
    ActivityTracker.backPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    // Handles the transport controls and indicator boxes. Play hands this list's playlist to the
    // service first, so it plays from here even if another playlist was active. Prev and next go
    // through the service only when it already plays this playlist; otherwise they just move the
    // list's current index and redraw the rows.
    if (view != null) {
      int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.updateCurrentTrack();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // With no playlist, track 0 is requested.
          int trackIndex = 0;
          if (playlist != null) {
            trackIndex = playlist.getCurrentIndex();
          }
          intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
          // Player type 3 is the same value onStart sends when binding the service.
          intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (viewId == R.id.prev) {
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          // Makes the current track in the playlist the previous track.
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.next) {
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.advance(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
        // Shuffle toggles on the mode getPlaylistMode reports, so a saved preference wins over the
        // playlist's own mode.
        if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
          applyPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
        } else {
          applyPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
        }
      } else if (viewId == R.id.indicator_repeat_box) {
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; example: a playlist on ONE_TRACK
        // moves to ALL_TRACKS with the repeating_all_songs toast. With no playlist the mode counts
        // as OFF, so ONE_TRACK is applied.
        RepeatMode newMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (newMode) {
        case OFF:
          newMode = RepeatMode.ONE_TRACK;
          applyRepeatMode(newMode, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          newMode = RepeatMode.ALL_TRACKS;
          applyRepeatMode(newMode, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          newMode = RepeatMode.OFF;
          applyRepeatMode(newMode, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }

  // A track in the playlist has been long-pressed
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    // The menu item id carries the list row set in onCreateContextMenu and the group id selects
    // the action; the row plus listOffset gives the playlist index. Each known group ends with
    // handled true, while an unknown group returns the superclass result at once.
    int listIndex;
    int playlistIndex;
    AudioItem audioItem;
    boolean handled = false;
    int menuItemId = item.getItemId();
    // An item id of -1 skips the switch and defers to the superclass.
    if (menuItemId != -1) {
      listIndex = item.getItemId();  // The index set in the menu item
      // Convert the index in the list view into an index in the playlist
      playlistIndex = listIndex + listOffset;
      switch (item.getGroupId()) {
      case 1:
        if (ringtoneEnabled) {
          setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (notificationEnabled) {
          setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (alarmEnabled) {
          setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4:
        // Shares the long-pressed track rather than the one playing, using the same plain-text
        // ACTION_SEND form as buildShareIntent.
        if (shareEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            audioItem = playlist.getItem(playlistIndex);
            if (audioItem != null) {
              String nowText = describeTrack(audioItem);
              if (nowText.length() == 0) {
                nowText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
              }
              shareIntent = new Intent(android.content.Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      case 6:
        // Get the info for the selected track
        if (playlist != null) {
          audioItem = playlist.getItem(playlistIndex);
          // The item is stored before showDialog because onPrepareDialog for DIALOG_PROGRESS reads
          // trackInfoItem to start the info loader; a null item opens no dialog.
          if (audioItem != null) {
            audioItem.getType().isStream();
            // Keep a reference to the song info locally
            this.trackInfoItem = audioItem;
            // Start an indeterminate progress dialog
            this.showDialog(DIALOG_PROGRESS);
          }
        }
        break;
      case 11:
        // Download and play when done
        if (playlist != null) {
          audioItem = playlist.getItem(playlistIndex);
          if (audioItem != null) {
            // Only downloadable, non-stream tracks are downloaded. The last argument of download
            // matches the AUTOPLAY extra of the fallback intent: true here, false in group 12.
            if (audioItem.isDownloadable() && !audioItem.getType().isStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, true);
              } else {
                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                    null, this, AudioCacheService.class);
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
        }
        break;
      case 12:
        // Download without playing
        if (playlist != null) {
          audioItem = playlist.getItem(playlistIndex);
          if (audioItem != null) {
            if (audioItem.isDownloadable() && !audioItem.getType().isStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, false);
              } else {
                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                    null, this, AudioCacheService.class);
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
        }
        break;
      case 13:
        // Cancel a download
        if (playlist != null && audioCacheService != null) {
          // Cancelling needs a live cache service; unlike download and delete there is no intent
          // fallback.
          audioItem = playlist.getItem(playlistIndex);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;
      case 14:
        // Play while paused or stopped
        playTrack(playlistIndex);
        break;
      case 15:
        // Play while playing
        playTrack(playlistIndex);
        break;
      case 16:
        // Pause while playing
        // Playlist is playing. If the playlist index is the current track, then pause it
        boolean isCurrentTrack = false;
        // Acts only when the long-pressed row is the current track of the playlist the service is
        // playing; resume mode is turned off before the pause intent.
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(playlistIndex)) {
          isCurrentTrack = true;
        }
        if (isCurrentTrack) {
          audioService.updateCurrentTrack();
          audioService.setResumeMode(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        // Stop while playing
        // Playlist is playing. If the playlist index is the current track, then stop it
        isCurrentTrack = false;
        // Same current-track test as group 16, followed by the stop intent.
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(playlistIndex)) {
          isCurrentTrack = true;
        }
        if (isCurrentTrack) {
          audioService.updateCurrentTrack();
          audioService.setResumeMode(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case 18:
        // Clear playback position
        if (audioService != null && playlist != null) {
          // For the service's current track the service position is reset and the cached position
          // for its URI set to 0; for any other track only the cached value is zeroed, which needs
          // the cache service. The rows are redrawn only when one of these ran.
          boolean didSomething = false;
          isCurrentTrack = false;
          if (playlist.isSamePlaylist(audioService.getPlaylist())) {
            if (playlist.isCurrentIndex(playlistIndex)) {
              isCurrentTrack = true;
            }
          }
          if (isCurrentTrack) {
            didSomething = true;
            audioService.updateCurrentTrack();
            audioService.setResumeMode(false);
            audioService.resetPosition();
            if (audioCacheService != null) {
              audioCacheService.putInt(playlist.getUri(playlistIndex), 0);
            }
          } else if (audioCacheService != null) {
            didSomething = true;
            // Update the cache file
            audioCacheService.putInt(playlist.getUri(playlistIndex), 0);
          }
          if (didSomething) {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        // Delete downloaded file
        if (playlist != null) {
          // Deletes through the cache service when held, otherwise through a DELETE intent to
          // AudioCacheService.
          audioItem = playlist.getItem(playlistIndex);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteItem(audioItem.getUri());
            } else {
              Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                  null, this, AudioCacheService.class);
              intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
              startService(intent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      handled = true;
    }

    // Reached only for an item id of -1, since every known group sets handled and the default case
    // returns directly.
    if (!handled) {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Inflates the layout and controls, wires the buttons, applies the accent color, restores saved
   * state, then obtains the playlist: when the manager is not already loading, it either requests
   * the saved expandable playlist or builds the playlist at once from the track arrays; when it is
   * loading, it only settles the refresh flags and spinner.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // The controls stub is filled with the radio controls layout; setInflatedId(-1), the value of
    // View.NO_ID, leaves the inflated root with its own id.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null) {
        // View unused, hide it
        stub.setVisibility(View.GONE);
      }
    }

    // Buttons are cached in the fields that updatePlayButtons reuses; only those found get this
    // activity as click listener.
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = (ImageButton)findViewById(R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    if (themeId == -1) {
      themeId = ActionBarHelper.getAccentColor(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setHomeEnabled(actionBar, false);
      ActionBarHelper.applyAccentColor(actionBar, themeId);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      // Alpha 127 of 255 makes the frosting a roughly half-transparent dark gray over the
      // background.
      int color = Color.argb(127, 51, 51, 51);
      frosting.setBackgroundColor(color);
    }

      // If the activity's instance data exists, restore the track info and status from it
      boolean restoringTrackInfo;
      // Restores what onSaveInstanceState wrote, using the same keys; the saved track title is
      // reapplied at once.
      if (savedInstanceState != null)
      {
          showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
          trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
          // Track info counts as being restored when a track was being fetched or the dialog was
          // showing.
          restoringTrackInfo = trackInfoItem != null || showingTrackInfo;

          trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
          trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
          trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
          trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
          trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
          trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
          trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

          stateText = savedInstanceState.getString(STATE_TEXT);
          if (stateText != null) {
              setTrackTitle(stateText);
          }
          progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
          refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
          playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
      }
      else
      {
          restoringTrackInfo = false;
      }

      // A load already under way is not started again.
      if (!Radio30888_PlaylistManager.isLoading(this))
      {
          playlistExpandable = Playlist.isExpandable(this, R.array.Radio30888_track_types,
                  R.array.Radio30888_track_files);
          if (playlistExpandable)
          {
              // refreshPending keeps the refresh item in the options menu; the playlist arrives
              // later through PlaylistManagerReceiver, so no adapter is set here.
              refreshPending = true;
              // Accept a saved playlist up to a day old, unless the track info is being restored.
              loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE : 0L);
          }
          else
          {
              // Tracks that need no expansion are built straight from the four resource arrays
              // with the saved shuffle mode and repeat OFF, then shown at once.
              playlist = new PlaylistBuilder(this)
              .setName(FULL_PLAYLIST)
              .addTracks(this, R.array.Radio30888_track_files, R.array.Radio30888_track_titles,
                      R.array.Radio30888_track_descriptions, R.array.Radio30888_track_types)
                      .setExpandMode(ExpandMode.AUTOMATIC)
                      .setShuffleMode(getPlaylistMode())
                      .setRepeatMode(RepeatMode.OFF)
                      .setOwner(getClass().getName())
                      .build();
              updateListAdapter(listView);
          }
      }
      else
      {
          // On a fresh start during a load, expandability and refreshPending are computed here;
          // after recreation they came from the bundle.
          if (savedInstanceState == null) {
              refreshPending = playlistExpandable = Playlist.isExpandable(this,
                      R.array.Radio30888_track_types, R.array.Radio30888_track_files);
          }
          if (Radio30888_PlaylistManager.isExpanding(this)) {
              showRefreshProgress();
          }
      }
    // When in the foreground, make the Media volume buttons control the music stream volume
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Registers creation with ActivityTracker; onDestroy reports the matching destruction.
    ActivityTracker.activityCreated(this);

    EulaChecker.checkEula(this);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The view that was clicked. In this case, it will be a view inside the list view.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // Menu groups:
    // 1. Ringtone
    // 2. Notification sound
    // 3. Alarm
    // 4. Share song
    // 6. Track info
    int groupId = 0;
    // The item id carries the list row; onContextItemSelected adds listOffset again to reach the
    // same track. Group ids here must match the cases there: 6 for track info and 1 to 4 for
    // ringtone, notification, alarm and share.
    int menuItemId = info.position;
    // Relative to the playlist index, not the list view index
    int playlistIndex = menuItemId + listOffset;
    int menuItemOrder = 0;
    // Nothing is added for a row outside the playlist, so the menu is then empty.
    if (playlist != null && playlist.isValidIndex(playlistIndex)) {
      AudioItem item = playlist.getItem(playlistIndex);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, menuItemId, menuItemOrder,
            R.string.audio_context_menu_track_info);
      } else {
        // The track at the specified index was not found, so no track info item is added
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // ringtoneEnabled, notificationEnabled and alarmEnabled are private, start false and are not
      // set in this class, so those entries do not appear, while shareEnabled starts true.
      if (ringtoneEnabled) {
        menu.add(groupId + 1, menuItemId, menuItemOrder,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(groupId + 2, menuItemId, menuItemOrder,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(groupId + 3, menuItemId, menuItemOrder,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(groupId + 4, menuItemId, menuItemOrder,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * The platform builds each dialog once per id and reuses it; onPrepareDialog fills the track
   * info view on each show. Both the OK button and cancelling the track info dialog go to
   * ResetPlaying listeners, and cancelling the progress dialog runs CancelLoadOnCancel.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
    case DIALOG_ABOUT:
      dialog = AboutDialogBuilder.createAboutDialog(this);
      break;
    case DIALOG_TRACK_INFO:
      LayoutInflater inflater = LayoutInflater.from(this);
      // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
      // views.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
      .setTitle(R.string.track_info_dialog_title)
      .setView(trackInfoView)
      .setPositiveButton(android.R.string.ok, new ResetPlayingOnClick(this))
      .setOnCancelListener(new ResetPlayingOnCancel(this))
      .create();
      break;
    case DIALOG_PROGRESS:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new CancelLoadOnCancel(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }

    return dialog;
  }

  /**
   * Inflates the radio menu, then the default menu. The share action provider is used only when
   * shareActionEnabled, otherwise the share item is removed. The refresh item is kept only while
   * refreshPending, and a spinner requested before the menu existed is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater optionsMenuInflater = getSupportMenuInflater();

    // Build the menu using the appropriate resources
    optionsMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareActionEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
        // The provider gets the share text built at menu creation time; later track changes do not
        // update it here.
        shareProvider.setShareHistoryFileName("share_history.xml");
        shareProvider.setShareIntent(buildShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }
    optionsMenuInflater.inflate(R.menu.default_options_menu, menu);

    if (refreshPending) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // The tracker is notified before super; then the track info loader is cancelled, the blink
    // stopped and album art drawables released.
    ActivityTracker.activityDestroyed(this);
    super.onDestroy();
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    progressIndicator.stop();
    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  /**
   * The row plus listOffset gives the playlist index; negative indexes are ignored.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Get the playlist index; the view's position is the list index
    int playlistIndex = position + listOffset;
    if (playlistIndex >= 0) {
      playTrack(playlistIndex);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Makes the given index current in the list playlist, hands that playlist to the service with
   * resume mode off and starts it at that index. The item is read from the adapter at the same
   * position, and nothing is sent when it is null or no service is bound. If the service is not
   * bound yet, the same play intent is used to bind so status updates start; otherwise the UI is
   * refreshed directly.
   */
  private void playTrack(int position) {
    // Set the current track in the playlist
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
      AudioItem item = (AudioItem)getListAdapter().getItem(position);
      if (item != null)
      {
          if (audioService != null)  // Must be set or can't update the playlist
          {
              // Always set the service playlist, even if it is not the active one
              audioService.setPlaylist(playlist);
              // Set any changes for the current track in the service playlist.
              audioService.updateCurrentTrack();
              // Don't use resume mode. Will start from the beginning
              audioService.setResumeMode(false);
              Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
              intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
              startService(intent);

              trackTitleView = null;  // Force the UI to update from the service
              // Bind to the service if it's not already bound
              if (!serviceBound)
              {
            	  bindRequested = true;
                  // Bind to the service to get status updates
                  bindService(intent, audioConnection, BIND_AUTO_CREATE);
              }
              else
              {
            	  // Update the UI
            	  refreshPlaybackState();
              }
          }
      }
  }

    /**
     * Handles the action bar items; anything left unhandled goes to
     * ActionBarHelper.handleOptionsItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) 
    {
        int menuItemId = menuItem.getItemId();

        boolean handled = false;
        switch (menuItemId)
        {
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Save the playlist position before replacing the adapter
                savePlaylistPosition();
                // Restarts the playlist expansion. Doesn't interrupt the current playlist in the service.
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
      // The shuffle items leave handled false, so they are also offered to ActionBarHelper and the
      // superclass.
      case R.id.shuffle_mode_on:
        applyPlaylistMode(ShuffleMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        applyPlaylistMode(ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        // The repeat items count as handled only when a playlist exists; without one they fall
        // through to the helpers.
        if (playlist != null) {
          applyRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          applyRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          applyRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        // The service must hold a playlist that matches this one and have a track loaded; example:
        // current index 5 with offset 0 selects row 5. Otherwise a no_current_track toast is shown
        // and the item still counts as handled.
        if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
          // Show the row of the track that the service plays.
          getListView().setSelection(playlist.getCurrentIndex() - listOffset);
          handled = true;
          break;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      default:
        break;
      }

      if (!handled) {
        handled = ActionBarHelper.handleOptionsItem(this, menuItem);
      }

    if (!handled) {
      handled = super.onOptionsItemSelected(menuItem);
    }

    return handled;
  }

  @Override
  protected void onPause() {
    // Session and activity are reported to ActivityTracker before super; the scroll position is
    // saved each time the activity leaves the foreground so updateListAdapter can restore it.
    ActivityTracker.pauseSession();
    ActivityTracker.activityPaused(this);
    super.onPause();
    savePlaylistPosition();
    configChanging = false;
  }

  //onPrepareDialog() is called every time the dialog is shown
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // For the track info dialog, each of the artist, album, year, shoutcast and description
    // sections shows its heading, divider and text only when its stored value is non-empty, and
    // hides all three otherwise; the title falls back to track_has_no_title. For the progress
    // dialog it starts the loader that fetches info for trackInfoItem.
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleTextView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleTextView.setText(trackInfoTitle);
          } else {
            titleTextView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // Restore the scroll position once the text is laid out
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new ScrollToOffset(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_PROGRESS) {
      AudioItem item = trackInfoItem;
      if (item != null) {
        // Streams are read with UrlLoadTask and RadioMetadataUpdaterAlt2, packaged assets with
        // MetadataLoadTask on an asset descriptor, anything else with FileLoadTask on the URI.
        // Each task is stored in trackInfoTask so onDestroy can cancel it.
        if (item.getType().isStream()) {
          // If this is a stream, use the shoutcast metadata task to get the info
          trackInfoItem = item;
          RadioMetadataUpdaterAlt2 streamCallback = new RadioMetadataUpdaterAlt2(this, item);
          UrlLoadTask streamTask = new UrlLoadTask(streamCallback);
          trackInfoTask = streamTask;
          streamTask.execute(new String[]{item.getUri()});
        } else {
          trackInfoItem = item;
          TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
          if (item.isAsset()) {
            // Read the info from the packaged asset
            MetadataLoadTask assetTask = new MetadataLoadTask(callback);
            trackInfoTask = assetTask;
            try {
              String fileName = item.getUri();
              String folder = playlist != null ? playlist.getAudioFolder() : null;
              // Example: folder audio and URI a.mp3 give audio/a.mp3; a null or empty folder
              // leaves a.mp3.
              String assetPath = folder != null && !"".equals(folder)
                  ? folder + "/" + fileName : fileName;
              assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
            } catch (IOException e) {
              // When the asset cannot be opened, the fetch is abandoned, its state cleared, and
              // PlaybackStartTaskAlt is posted for the item instead.
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new PlaybackStartTaskAlt(this, item));
              }
            }
          } else {
            // Get the info from the media file or its ID3 tags
            FileLoadTask fileTask = new FileLoadTask(callback);
            trackInfoTask = fileTask;
            fileTask.execute(new String[]{item.getUri()});
          }
        }
      } else {
        // With no track to fetch, TrackErrorToast is posted.
        if (handler != null) {
          handler.post(new TrackErrorToast(this));
        }
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean value = super.onPrepareOptionsMenu(menu);
    return value;
  }

  //------------------------------------------------------------------------------------------------

  @Override
  protected void onRestart() {
    // Only expandable playlists are refreshed. An EXPANDED status from the manager reruns the
    // expansion and SAVED reloads the file if it is at most 24 hours old; other statuses change
    // nothing.
    super.onRestart();
    // Refresh the playlist depending on the playlist manager's last status
    if (playlistExpandable) {
      ActivityTracker.restartSession();
      PlaylistStatus playlistStatus = Radio30888_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(PLAYLIST_MAX_AGE);
      }
    }
  }

  //------------------------------------------------------------------------------------------------

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume applies it to the list view and clears it, so it is applied once.
    listState = savedInstanceState.getParcelable("listState");
  }

  //------------------------------------------------------------------------------------------------

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.activityResumed(this);
  }

  //------------------------------------------------------------------------------------------------
  
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change; onPause resets the
    // flag.
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  //------------------------------------------------------------------------------------------------

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Writes the keys onCreate reads back. The track info scroll is taken from the live view only
    // while the dialog is showing and its scroll view is found; otherwise no scroll key is written
    // and onCreate reads 0.
    super.onSaveInstanceState(savedInstanceState);
    // Save the list view state
    listState = getListView().onSaveInstanceState();
    // listState also stays in the field; onRestoreInstanceState reads it back from the bundle
    // after recreation.
    savedInstanceState.putParcelable("listState", listState);
    
    // Save which song the track info dialog is getting
    if (trackInfoItem != null) {
      savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
    }
    savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null) {
          // Keep the vertical scroll position
          trackInfoScrollY = scrollView.getScrollY();
          savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
        }
      }
    }
    savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
    savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
    savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
    savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
    savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
    savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
    savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    savedInstanceState.putString(STATE_TEXT, stateText);
  }

  @Override
  protected void onStart() {
    // Tracker and accent color first; then the audio service is bound with its START action unless
    // a bind is done or pending, the cache service is bound unless already bound, and each
    // receiver is registered only when its field is null, which onStop restores after
    // unregistering. Finally the UI is synced with the service as far as it is bound.
    super.onStart();
    ActivityTracker.activityStarted(this);
    ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
    // Refresh the player type preference in case it was changed.
    streamMode = PodcastPreferences.getPlayerMode(this);

    if (!this.serviceBound && !this.bindRequested) {
        this.bindRequested = true;
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
            AudioService.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    if (!audioCacheBound) {
      // Bind the audio cache service; its connection sets audioCacheBound
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    if (audioReceiver == null) {
      // Audio service broadcasts handled by AudioServiceReceiver, with the default category added
      // to the filter.
      IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioReceiver = new AudioServiceReceiver(this);
      if (audioReceiver != null) {
        AppReceivers.register(this, audioReceiver, filter);
      }
    }

    // Register a ringtone receiver
    if (ringtoneReceiver == null) {
      IntentFilter ringtoneFilter = new IntentFilter(
          "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        AppReceivers.register(this, ringtoneReceiver, ringtoneFilter);
      }
    }

    if (playlistReceiver == null) {
      // Playlist manager results for load, failed load, save, expand and errors, handled by
      // PlaylistManagerReceiver.
      IntentFilter playlistFilter = new IntentFilter(
          "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction(
          "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction(
          "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction(
          "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction(
          "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistReceiver = new PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        AppReceivers.register(this, playlistReceiver, playlistFilter);
      }
    }

    refreshPlaybackState();
  }

  @Override
  protected void onStop() {
    // An expandable playlist is saved on stop unless the manager is already saving.
    super.onStop();
    if (playlistExpandable && !Radio30888_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }
    if (loadTask != null) {
        loadTask.cancel(true);
        loadTask = null;
    }
    // Unbinding resets both flags so the next onStart binds again.
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (audioCacheBound) {
      unbindService(cacheConnection);
      audioCacheBound = false;
    }
    // Each receiver field is nulled after unregistering so onStart registers a new one.
    if (audioReceiver != null) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // Cached views are dropped so later lookups find them again and the next refreshPlaybackState
    // rereads the title.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.stopSession();
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Receives broadcasts from the audio cache service.
   */
  public static class AudioCacheServiceReceiver extends BroadcastReceiver 
  {
    Radio30888 radio;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    }
  }

  /**
   * Updates the track info when the audio service's state changes
   * or the now playing text or position changes.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver 
  {
    /**
     * Activity whose views and fields this receiver updates.
     */
    final Radio30888 radio;

    public AudioServiceReceiver(Radio30888 activity) 
    {
      super();
      radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
      // Don't do anything if the playlist isn't in use.
      String action = intent.getAction();
      // Broadcasts are ignored unless the service plays this activity's playlist. For
      // STATE_CHANGED a missing or unknown state returns before the rows are redrawn; known states
      // update the title, buttons, seek bar, time and blink indicator.
      if (radio.isPlayingPlaylist()) 
      {
          if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) 
          {
            String stateString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
            intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
            if (stateString == null) {
              return;
            }
            PlaybackState playbackState;
            try {
              playbackState = PlaybackState.valueOf(stateString);
            } catch (IllegalArgumentException e) {
              return;
            }
            switch (playbackState)
            {
          	  // Preparing: show the service's now-playing title and the pause button, stop
          	  // blinking and reset the progress to 0:00.
          	  case Preparing:
            			// Initialize the track info and total time
            			if (radio.audioService != null) {
      		  		    radio.setTrackTitle(radio.audioService.getNowPlayingText());
            			}
            			radio.updatePlayButtons(true);
            	        if (radio.progressIndicator != null && radio.currentTimeView != null) {
            	        	radio.progressIndicator.stop();
            	            radio.currentTimeView.setVisibility(View.VISIBLE);
            	        }
            	        // Clear the track progress seekbar
            	        if (radio.seekBar != null) {
            	          radio.seekBar.setProgress(0);
            	        }
            			radio.setCurrentTimeText("0:00");
            			break;
          	  // Stopped: reset seek bar and time, show play, stop blinking and blank the title
          	  // unless it is null or already the no_track text.
          	  case Stopped:
  	              if (radio.seekBar == null) {
  	                radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
  	              }
  	              if (radio.seekBar != null) {
  	          		radio.seekBar.setProgress(0);
  	              }
  	              radio.setCurrentTimeText("0:00");
  	              radio.updatePlayButtons(false);
  	              if (radio.progressIndicator != null && radio.currentTimeView != null) {
  	            	  radio.progressIndicator.stop();
  	                  radio.currentTimeView.setVisibility(View.VISIBLE);
  	              }
  	              if (!(radio.stateText == null) 
  	            		  && !radio.stateText.equals(radio.getString(R.string.no_track))) {
  	                  // Blank out the track title
  	            	  radio.setTrackTitle("");
  	              }
  	        	  break;
          	  case Playing:
  	        	  // Update the track text and play/pause button based on the playback state.
  	        	  radio.refreshPlaybackState();
  	              radio.updatePlayButtons(true);
                    if (radio.progressIndicator != null && radio.currentTimeView != null) {
                  	  radio.progressIndicator.stop();
                        radio.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
          	  // Paused: show play and start blinking the time.
          	  case Paused:
  	              radio.updatePlayButtons(false);
                    if (radio.progressIndicator != null) {
                  	  radio.progressIndicator.start();
                    }
  	              break;
          	  default:
          		  break;
            }
          // Notify the playlist adapter so the rows show the new state.
          BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
  	    // The seek position extra, 0 if missing, moves the seek bar when it has been found and
  	    // updates the time text either way.
  	    if (radio.seekBar != null) {
              int currentTime = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          	radio.seekBar.setProgress(currentTime);
          	radio.setCurrentTimeText(TimeFormatter.format(currentTime));
  	    } else {
              int currentTime = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
          	radio.setCurrentTimeText(TimeFormatter.format(currentTime));
  	    }
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String nowPlayingText = intent.getStringExtra(
              "andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
          // Empty text shows no_track. Non-empty text is blanked while the service is stopped
          // unless the title already shows no_track; example: stopped, with title Song and new
          // text Song 2, the title becomes empty.
          if (nowPlayingText == null || nowPlayingText.length() == 0) {
            nowPlayingText = radio.getString(R.string.no_track);
          } else {
            // If stopped and the state text is set to something, blank it out.
            if (radio.audioService != null
                && radio.audioService.getPlaybackState() == PlaybackState.Stopped) {
              if (radio.stateText != null) {
          		if (!radio.stateText.equals(radio.getString(R.string.no_track))) {
                    // Blank out the track title
                    nowPlayingText = "";
                }
              }
            }
          }
          radio.setTrackTitle(nowPlayingText);
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
           // Do nothing until prepared message comes from service
        } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
         // A non-null error message replaces the title.
         String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
         if (errorMessage != null) {
           radio.setTrackTitle(errorMessage);
         }
        }
      }
    }
  }

  /**
   * Receives any PlaylistManager broadcasts.
   */
  public static class PlaylistManagerReceiver extends BroadcastReceiver 
  {
	/**
	 * Activity whose playlist and views this receiver replaces and refreshes.
	 */
	final Radio30888 radio;

	public PlaylistManagerReceiver(Radio30888 activity) 
	{
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
		{
			// Computed before radio.playlist is replaced, so it tests whether the service had no
			// playlist or held the old list playlist.
			boolean servicePlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			// A loaded playlist gets repeat OFF and the saved shuffle mode before it is merged
			// with the service, shown, saved back to file and, when the service was using it, set
			// in the service again.
			RepeatMode playingRepeatMode = RepeatMode.OFF;
			ShuffleMode playlistMode = radio.getPlaylistMode();
			Playlist listPlaylist = (Playlist) intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (listPlaylist != null) {
				radio.playlist = listPlaylist;
				radio.playlist.setRepeatMode(playingRepeatMode);
				radio.playlist.setShuffleMode(playlistMode);
				Radio30888.syncServicePlaylist(radio, radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Save the playlist file
				radio.savePlaylist();
				// Only set this in the audio service if the active playlist is being used.
				if (servicePlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					// Set any changes for the current track in the service playlist.
					radio.audioService.updateCurrentTrack();
				}
				// After the title refresh, the blink indicator starts if the service is paused on
				// this playlist.
				radio.refreshPlaybackState();// Update the track title UI
				// If paused, start the progress indicator
				if (radio.audioService != null
						&& radio.isPlayingPlaylist()
						&& radio.audioService.getPlaybackState() == PlaybackState.Paused) {
					if (radio.progressIndicator != null) {
						radio.progressIndicator.start();
					}
				}
			}
		} else if ("andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved playlist: expand from the track arrays instead.
			radio.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same as the loaded case but without saving here, since expandPlaylist asked the
			// manager to save after expanding; the spinner is hidden even when no playlist
			// arrived.
			boolean servicePlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode playingRepeatMode = RepeatMode.OFF;
			ShuffleMode playlistMode = radio.getPlaylistMode();
			Playlist listPlaylist = (Playlist) intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (listPlaylist != null) {
				radio.playlist = listPlaylist;
				radio.playlist.setRepeatMode(playingRepeatMode);
				radio.playlist.setShuffleMode(playlistMode);
				Radio30888.syncServicePlaylist(radio, radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Only set this in the audio service if the active playlist is being used.
				if (servicePlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					// Set any changes for the current track in the service playlist.
					radio.audioService.updateCurrentTrack();
				}
			}
			radio.hideRefreshProgress();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			// Only ERROR_EXPANDING changes anything, hiding the spinner; a missing or unknown
			// status is ignored.
			if (statusString != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusString);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
  }

  /**
   * Receives the results of SetRingtoneService.
   */
  public static class SetRingtoneReceiver extends BroadcastReceiver 
  {
    final Radio30888 radio;

    public SetRingtoneReceiver(Radio30888 activity) 
    {
	  super();
	  radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
      String action = intent.getAction();
      if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }
}
