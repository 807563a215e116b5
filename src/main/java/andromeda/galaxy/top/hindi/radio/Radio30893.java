/*
 * Runs one radio station's track list screen, playing, downloading and sharing its tracks through
 * a bound AudioService and AudioCacheService. An expandable station gets its playlist from
 * Radio30893_PlaylistManager through load, expand and save intents, whose reply broadcasts replace
 * the playlist field; a static station builds it in onCreate. onStart binds both services and
 * registers three receivers, and onStop saves the playlist and undoes both, so service broadcasts
 * reach the UI only in between. The receivers use this class's package-private fields directly.
 * Shuffle and repeat choices are stored in shared preferences and pushed into both the local and
 * the service playlist.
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
import android.content.res.AssetFileDescriptor;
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

public class Radio30893 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is passed as the maximum age when the saved playlist
   * is loaded.
   */
  private static final long DAY_IN_MILLISECS = 86400000;

  private Radio30893$PlaylistManagerReceiver playlistReceiver;
  private Cancelable loadTask;
  private View trackInfoView;
  /**
   * The track info fields fill dialog 2 in onPrepareDialog and are saved and restored under the
   * TrackInfo* keys, so the dialog can be refilled after the activity is recreated.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Set when the user asks for track info and read when dialog 3 starts the fetch. While it is
   * non-null it is saved as GettingTrackInfo, and a restored value makes onCreate load the
   * playlist with a max age of 0.
   */
  AudioItem trackInfoItem;
  Cancelable trackInfoTask;
  /**
   * True when the station's track resources are expandable. It decides whether onCreate loads or
   * builds the playlist, whether onStop saves it and whether onRestart resumes playlist work.
   */
  private boolean playlistExpandable;
  private boolean configChanging;
  /**
   * List scroll state handed from onRestoreInstanceState to onResume, then cleared so it is
   * applied only once.
   */
  private Parcelable listState;
  private MenuItem refreshItem;
  /**
   * Means a refresh spinner is pending until the refresh menu item exists; showRefreshProgress
   * clears it once the spinner is actually shown.
   */
  private boolean refreshInProgress;
  /**
   * Keeps the refresh item in the options menu; the item is removed when this is false.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to a list row position to get a playlist index; at its default of 0, row 3 is track 3.
   */
  private int listOffset;
  Playlist playlist;
  Cancelable expandTask;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView trackTitleView;
  private ImageView albumArtView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
   * StatusText, and the audio receiver compares it with no_track.
   */
  String statusText;
  AudioService audioService;
  private Radio30893$AudioServiceReceiver audioServiceReceiver;
  /**
   * True while the cache service is bound; onStart binds only when it is false, and onStop unbinds
   * only when it is true.
   */
  boolean cacheAvailable;
  AudioCacheService cacheService;
  private Radio30893$SetRingtoneReceiver ringtoneReceiver;
  /**
   * -1 means the accent color has not been read yet; onCreate replaces it once.
   */
  int themeColor = -1;
  private PlayerMode playerMode = PlayerMode.STREAM;
  private Toast toast = null;
  /**
   * serviceBound marks an active binding, and bindRequested marks a bindService call already made,
   * so onStart and playTrack don't bind twice before the connection reports back. onStop clears
   * both after unbinding.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * These flags gate both adding each context menu entry and acting on it in
   * onContextItemSelected.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareEnabled = false;
  boolean timeHidden = false;
  /**
   * Created on the thread that constructs the activity, so posted error tasks run on that thread's
   * looper.
   */
  private final Handler handler = new Handler();

  private ServiceConnection audioConnection = new SecondPlayerServiceConnection(this);
  private ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);
  /**
   * Started when playback is Paused, by the audio and playlist receivers, and stopped for the
   * other states and in onDestroy.
   */
  RepeatingTask positionUpdater = new RepeatingTask(new SecondControlBlinkRunnable(this));
  /**
   * Posted on the time view one second after updatePlaybackState sees the service playing.
   */
  Runnable positionRunnable = new SecondProgressUpdateRunnable(this);

  /**
   * Builds the "listening to" text for a track: the title, then the non-empty ones of album,
   * artist and year in parentheses, then the URI when it is public. For title "Song", no album,
   * artist "Band" and year "1999", the part is "Song (Band, 1999)". With no title, the URI alone
   * is used, or an empty string if that is empty too; a null track also gives an empty part. The
   * part is always wrapped by the listening_to string.
   */
  private String describeTrack(AudioItem track) {
    String trackDescription = "";

    if (track != null) {
      trackDescription = track.getTitle();
      if (trackDescription != null && trackDescription.length() > 0) {
        String album = track.getAlbum();
        String artist = track.getArtist();
        String year = track.getYear();
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasAlbum || hasArtist || hasYear) {
          trackDescription += " (";
          if (hasAlbum) {
            trackDescription += album;
            if (hasArtist) {
              trackDescription += ", " + artist;
            }
            if (hasYear) {
              trackDescription += ", " + year;
            }
          } else if (hasArtist) {
            trackDescription += artist;
            if (hasYear) {
              trackDescription += ", " + year;
            }
          } else if (hasYear) {
            trackDescription += year;
          }
          trackDescription += ")";
        }
        // The URI is added only for a track whose hasPublicUri is true, with one space between it
        // and the title.
        if (track.hasPublicUri()) {
          if (trackDescription.length() > 0) {
            trackDescription += " ";
          }
          trackDescription += track.getUri();
        }
      } else {
        trackDescription = track.getUri();
        if (trackDescription == null || trackDescription.length() <= 0) {
          trackDescription = "";
        } else {
          trackDescription = track.getUri();
        }
      }
    }

    return getString(R.string.listening_to, trackDescription);
  }

  /**
   * Checks, in order, that external storage is mounted, that a playlist exists, that listIndex is
   * valid and that the track is not a live stream, and shows a different toast for each failure.
   * When all hold, it starts SetRingtoneService with the track, the playlist folder and the
   * ringtone type. ringtoneTypeName throws for any type other than the three RingtoneManager
   * types, so callers must pass one of those.
   */
  private void setAsRingtone(int listIndex, int ringtoneType) {
    String status = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(status)) {
      if (playlist != null) {
        AudioItem track = null;
        if (playlist.isValidIndex(listIndex)) {
          track = playlist.getTrack(listIndex);
        }
        if (track != null) {
          if (!track.getType().isLiveStream()) {
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager counts as a phone, so the request goes ahead; only a
            // device that reports PHONE_TYPE_NONE is treated as having no phone.
            boolean isCellular = tm == null ||
                    (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
            // Notification and alarm sounds are set on any device; a ringtone needs a phone, and
            // without one the wifi toast is shown instead.
            if (isCellular || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", track);
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                      playlist.getFolder());
              intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
                      ringtoneType);
              startService(intent);
            } else if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                      Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(
                    ringtoneType)), Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(
              ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Only starts the request. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * broadcast, and the latter makes the receiver call expandPlaylist. The file name matches the
   * one used by savePlaylist and expandPlaylist, so all three work on the same saved file.
   */
  private void loadPlaylist(final long maxAgeMillisecs) {
    // Asks the playlist manager service to load the saved playlist.
    Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.LOAD",
            null, this, Radio30893_PlaylistManager.class);
    serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
            "Radio30893_playlist.json");
    serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillisecs);
    startService(serviceIntent);
  }

  /**
   * Creates the adapter on the first call and afterwards only swaps in the current playlist, so
   * the list view keeps one adapter. It then restores the scroll position written by savePosition;
   * with nothing saved, listIndex and listTop default to 0 and the list starts at the top. The
   * restore goes to getListView, while the list argument only guards against null.
   */
  void setupList(ListView list) {
    if (list != null) {
      if (getListAdapter() == null) {
        // If the list adapter has not been created, create and set it now.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30893));
      } else {
        // Otherwise, update it with the new playlist.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
    }
  }

  /**
   * Applies the mode to the local playlist and to the service's playlist, then stores its name
   * under PLAYLIST_MODE, the first place getPlaylistMode looks. commit writes synchronously, so a
   * later getPlaylistMode call sees the new value. A null or empty message skips the toast.
   */
  private void setPlaylistMode(ShuffleMode playlistMode, String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
    }

    Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(playlistMode);
    }

    SharedPreferences prefs = getSharedPreferences(
            "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Unlike setPlaylistMode, this gives the repeat mode to the service itself rather than to its
   * playlist. The name is stored under REPEAT_MODE in the same preferences file.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    SharedPreferences prefs = getSharedPreferences(
            "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * One Toast is reused and its text replaced, so quick repeated taps update the visible toast
   * instead of queuing new ones.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Shows exactly one of the play and pause buttons: pause only when isPlaying is true and the
   * service plays this playlist, play otherwise. For example, isPlaying true while the service
   * plays a different playlist still shows play. Each button is looked up only while its field is
   * null.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    boolean forThisPlaylist = isPlaying && isPlayingThisPlaylist();

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null) {
      if (forThisPlaylist) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (forThisPlaylist) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // Tells whether the cache service holds a downloaded file for the given uri.
  boolean isCached(String uri) {
    // Short-circuit order keeps getCachedPath from being called without a bound cache service
    // or with an empty uri.
    return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getCachedPath(uri)).exists();
  }

  /**
   * Moves the playlist cursor to index, then hands the whole playlist to the service, reloads it,
   * turns off state restoring and starts the play action with TRACK_INDEX. The item check goes
   * through the list adapter, so the adapter must be set before a track can be played.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }

    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.reloadPlaylist();
      audioService.setRestoreState(false);

      // Starts the audio service.
      Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
      startService(serviceIntent);

      // The track title may have changed.
      trackTitleView = null;

      // The same play intent is reused for bindService, and bindRequested stops onStart from
      // binding again while this bind is pending. Clearing trackTitleView above makes the next
      // updatePlaybackState refresh the title from the service.
      if (!serviceBound) {
        // If the audio service has not been bound, bind to it now.
        bindRequested = true;
        bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        // Otherwise, update the playback state and UI now.
        updatePlaybackState();
      }
    }
  }

  /**
   * Hands inPlaylist to the service while keeping the service's playback position. If the service
   * already holds a playlist that is not this one but has the same tracks, the current index is
   * carried over; a playlist with different tracks leaves the service unchanged through the early
   * return. With no service or a null inPlaylist, nothing happens.
   */
  void applyPlaylist(Playlist inPlaylist) {
    if (audioService != null && inPlaylist != null) {
      // If the service already has a playlist, check to see if it's this playlist.
      final Playlist otherPlaylist = audioService.getPlaylist();
      if (otherPlaylist != null) {
        Playlist.initialize();
        if (!otherPlaylist.matches((Object) playlist)) {
          // This playlist is different. If the service's playlist doesn't have the same tracks,
          // ignore it.
          if (!otherPlaylist.hasSameTracks(inPlaylist)) {
            return;
          }
          // The service playlist's index is reused as-is, because the two lists were just found to
          // hold the same tracks. It is replaced when it is -1 or its track is not the one the
          // service currently plays: the service track is then searched in inPlaylist by item and,
          // failing that, by URI. For example, a service track found only by URI at position 4
          // gives index 4; a null service track gives -1.
          int index = otherPlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.isSameTrack(otherPlaylist.getTrack(index),
                  audioService.getCurrentTrack())) {
            // The service's playlist does not have a valid current track that matches the current
            // service track. Find it in this playlist now.
            AudioItem otherTrack = audioService.getCurrentTrack();
            if (otherTrack != null) {
              index = inPlaylist.indexOf(otherTrack);
              if (index == -1) {
                index = inPlaylist.indexOfUri(otherTrack.getUri());
              }
            } else {
              index = -1;
            }
          }

          // An index that is still invalid after the search, such as -1, leaves inPlaylist's
          // current index unchanged.
          if (inPlaylist.isValidIndex(index)) {
            inPlaylist.setCurrentIndex(index);
          }
        }
        // The service state is copied whenever the method gets this far with a service playlist,
        // that is, when it matches or shares the tracks.
        inPlaylist.setPlayerState(audioService.getState());
      }

      // Sets this playlist into the service.
      audioService.setPlaylist(inPlaylist);
      // A reload follows each setPlaylist call, here as in playTrack and onClick.
      audioService.reloadPlaylist();
    }
  }

  /**
   * Looks up the time label lazily; if the layout has no such view, the text is dropped.
   */
  void setCurrentTime(String time) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  /**
   * Maps the three RingtoneManager types to their display strings. Any other value throws
   * IllegalArgumentException, which setAsRingtone passes on to its caller.
   */
  private String ringtoneTypeName(int type) {
    String name;
    switch (type) {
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
   * statusText is stored before the view lookup, so it survives even when the title view is
   * missing. onStop clears trackTitleView, so the next call looks it up again.
   */
  void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Builds a playlist with only the folder, modes and activity name, and sends it with the four
   * track resource arrays and SAVE_AFTER_EXPANDING set; the manager replies with
   * PLAYLIST_EXPANDED. The receiver then swaps in that playlist, restores the previous repeat mode
   * and hides the refresh progress started here. If building fails, a toast is shown and the list
   * is set up with whatever playlist is already held.
   */
  final void expandPlaylist() {
    // Asks the playlist manager service to expand the station's playlist.
    Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.EXPAND",
            null, this, Radio30893_PlaylistManager.class);
    Playlist expandedPlaylist = new PlaylistBuilder(this)
            .setFolder("Radio30893/radio_playlist_263172_271569_30893")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityName(getClass().getName())
            .build();

    if (expandedPlaylist != null) {
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
              R.array.Radio30893_track_files);
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Radio30893_track_titles);
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Radio30893_track_descriptions);
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Radio30893_track_types);
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
              "Radio30893_playlist.json");
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(serviceIntent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      setupList(getListView());
    }
  }

  /**
   * Prefers the mode stored by setPlaylistMode, then the local playlist's mode, then the
   * service's, and finally SEQUENTIAL. valueOf throws IllegalArgumentException on a stored name
   * that is not a ShuffleMode constant.
   */
  final ShuffleMode getPlaylistMode() {
    SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
    String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
    ShuffleMode playlistMode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      } else {
        playlistMode = ShuffleMode.SEQUENTIAL;
      }
    }

    return playlistMode;
  }

  /**
   * Stores the first visible row and its pixel offset from the top, which setupList replays with
   * setSelectionFromTop. For example, row 12 scrolled 30 px up is stored as listIndex 12 and
   * listTop -30. An empty list has no child, so the offset falls back to 0.
   */
  private void savePosition() {
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = view == null ? 0 : view.getTop();

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only with a bound service and a loaded playlist whose tracks equal those of the service's
   * playlist. The receivers use it to decide whether a broadcast concerns this screen.
   */
  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist());
  }

  /**
   * Builds a plain-text ACTION_SEND intent. While the service is active, the text is its
   * now-playing text wrapped in listening_to, unless that is empty or equal to no_track, plus the
   * current track's URI when it is public. Otherwise the playlist's current track is described by
   * describeTrack, and if the text is still empty the app title is used.
   */
  private Intent buildShareIntent() {
    String trackDescription = "";

    // If the player is active, get the description from the player. Otherwise, use the
    // description of the playlist's current track.
    if (audioService != null && audioService.isActive()) {
      trackDescription = audioService.getNowPlayingText();
      if (trackDescription == null || trackDescription.length() <= 0 ||
              trackDescription.equals(getString(R.string.no_track))) {
        trackDescription = "";
      } else {
        trackDescription = getString(R.string.listening_to, trackDescription);
      }

      AudioItem track = audioService.getCurrentTrack();
      if (track != null && track.hasPublicUri()) {
        if (trackDescription.length() > 0) {
          trackDescription += " ";
        }
        trackDescription += track.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      trackDescription = describeTrack(playlist.getCurrentTrack());
    }

    if (trackDescription.length() == 0) {
      // Falls back to the station name.
      trackDescription = getString(R.string.listening_to,
              ActionBarHelper.getAppTitle(this, themeColor));
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
    return shareIntent;
  }

  /**
   * Shows the spinner at once when the refresh item exists. Otherwise it only sets
   * refreshInProgress, so onCreateOptionsMenu calls back here once the item is found. The flag is
   * saved across recreation under StartProgressWhenActionReady for the same reason.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    } else {
      refreshInProgress = true;
    }
  }

  /**
   * Clears both the spinner and any pending request, so a later menu creation shows no spinner.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshInProgress = false;
  }

  /**
   * Does nothing unless the service plays this playlist. For an active service it refreshes the
   * title only while the title view is not cached, and sets the time from getPosition, where -1
   * shows 0:00. It posts positionRunnable after 1000 ms while the service is playing. The buttons
   * then follow isPlaying whenever the first check passes.
   */
  final void updatePlaybackState() {
    boolean isPlayingThisPlaylist = audioService != null && isPlayingThisPlaylist();
    if (isPlayingThisPlaylist) {
      // Gets the playback state and the current playback position from the audio service.
      if (audioService != null && audioService.isActive()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        if (position != -1) {
          setCurrentTime(TimeFormatter.format(position));
        } else {
          setCurrentTime("0:00");
        }

        // If the audio is playing, post an operation that will update the UI.
        if (audioService.isPlaying() && currentTimeView != null) {
          currentTimeView.postDelayed(positionRunnable, 1000);
        }
      } else {
        setCurrentTime("0:00");
      }

      // If the audio is playing, this will show the pause button. Otherwise, it will show the
      // play button.
      boolean isPlaying = audioService != null && audioService.isPlaying();
      updatePlayPauseButtons(isPlaying);
    }
  }

  /**
   * Sends the current playlist, which may be null, to the manager under the same file name that
   * loadPlaylist reads.
   */
  final void savePlaylist() {
    // Saves the playlist through the playlist manager service.
    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.SAVE", null,
            this, Radio30893_PlaylistManager.class);
    intent.putExtra(
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30893_playlist.json");
    intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * ActivityTracker is told before the default back handling finishes the activity.
   */
  @Override
  public void onBackPressed() {
    ActivityTracker.backPressed(this);
    super.onBackPressed();
  }

  /**
   * Dispatches the control buttons by view id. Play, pause and stop go to the service only when it
   * is bound; without it, a tap does nothing.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        // Plays the current audio item using the audio service.
        if (audioService != null) {
          // Play first pushes this playlist into the service, so pressing play switches the
          // service to this playlist. The track index is the playlist's current index, or 0 with
          // no playlist.
          audioService.setPlaylist(playlist);
          audioService.reloadPlaylist();

          Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                  this, audioService.getClass());
          serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                  playlist != null ? playlist.getCurrentIndex() : 0);
          serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
          startService(serviceIntent);
        }
      } else if (id == R.id.pause) {
        // Pauses the current audio item using the audio service.
        if (audioService != null) {
          Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                  audioService.getClass());
          startService(serviceIntent);
        }
      } else if (id == R.id.stop) {
        // Stops the current audio item using the audio service.
        if (audioService != null) {
          Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
          startService(serviceIntent);
        }
      } else if (id == R.id.prev) {
        if (isPlayingThisPlaylist()) {
          // Moves to the previous track.
          Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this,
                  audioService.getClass());
          startService(serviceIntent);
        } else if (playlist != null) {
          // When the service is not playing this playlist, previous and next only move the local
          // cursor and redraw the list, so a later play starts from the new position.
          playlist.movePrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingThisPlaylist()) {
          // Moves to the next track.
          Intent serviceIntent = new Intent(audioService.getNextAction(), null, this,
                  audioService.getClass());
          startService(serviceIntent);
        } else if (playlist != null) {
          playlist.advance(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL counts as on, so the toggle always switches between
        // SEQUENTIAL and SHUFFLE.
        if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
          // Turns shuffle mode on.
          setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
        } else {
          // Turns shuffle mode off.
          setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It starts from the
        // local playlist's mode, or from OFF when no playlist is loaded.
        RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (repeatMode) {
          case OFF:
            // Repeats the current track.
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;

          case ONE_TRACK:
            // Repeats the whole playlist.
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;

          case ALL_TRACKS:
            // Turns repeat off.
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }

  /**
   * The group id picks the action and the item id carries the tapped row position set in
   * onCreateContextMenu, so the playlist index is listOffset plus that position. An item id of -1
   * and unknown groups go to the superclass. Every handled group returns true even when its action
   * is skipped, for example a ringtone entry while ringtoneAllowed is false.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;

    int itemId = item.getItemId();
    if (itemId != -1) {
      int index = listOffset + itemId;
      Intent intent;

      switch (item.getGroupId()) {
        // Sets the track as ringtone.
        case 1:
          if (ringtoneAllowed) {
            setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
          }
          result = true;
          break;

        // Sets the track as notification sound.
        case 2:
          if (notificationAllowed) {
            setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          result = true;
          break;

        // Sets the track as alarm sound.
        case 3:
          if (alarmAllowed) {
            setAsRingtone(index, RingtoneManager.TYPE_ALARM);
          }
          result = true;
          break;

        // Processes the "Share" group.
        case 4:
          // Shares the selected track using the application of the user's choice.
          if (shareAllowed) {
            // A null intent after the checks means a toast was shown and nothing is shared.
            intent = null;

            if (playlist != null) {
              AudioItem audioItem = playlist.getTrack(index);
              if (audioItem != null) {
                String trackDescription = describeTrack(audioItem);
                if (trackDescription.length() == 0) {
                  // Falls back to the station name.
                  trackDescription = getString(R.string.listening_to,
                          ActionBarHelper.getAppTitle(this, themeColor));
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if (intent != null) {
              startActivity(intent);
            }
          }
          result = true;
          break;

        // Play the selected audio item.
        case 14:
          playTrack(index);
          result = true;
          break;

        // Play the selected audio item.
        case 15:
          playTrack(index);
          result = true;
          break;

        // Pause the current audio item.
        case 16:
          // Pause and stop act only when the row is the current track of a playlist with the same
          // tracks as the service's; any other row is ignored.
          if (audioService != null && playlist != null) {
            boolean isCurrentItem =
                    playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
            if (isCurrentItem) {
              audioService.reloadPlaylist();
              audioService.setRestoreState(false);

              Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                      audioService.getClass());
              startService(serviceIntent);
            }
          }
          result = true;
          break;

        // Stop the current audio item.
        case 17:
          if (audioService != null && playlist != null) {
            boolean isCurrentItem = playlist.hasSameTracks(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index);
            if (isCurrentItem) {
              audioService.reloadPlaylist();
              audioService.setRestoreState(false);

              Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                      audioService.getClass());
              startService(serviceIntent);
            }
          }
          result = true;
          break;

        // Removes the selected audio item from the cache.
        case 18:
          if (audioService != null && playlist != null) {
            boolean listChanged = false;
            boolean isCurrentItem = playlist.hasSameTracks(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index);
            // The current track is released by the service before its cache entry is reset with
            // putInt(uri, 0). With no bound cache service, only the current-track case still
            // counts as a change and redraws the list.
            if (isCurrentItem) {
              audioService.reloadPlaylist();
              audioService.setRestoreState(false);
              audioService.releaseTrack();

              if (cacheService != null) {
                cacheService.putInt(playlist.getTrackUri(index), 0);
              }
              listChanged = true;
            } else if (cacheService != null){
              cacheService.putInt(playlist.getTrackUri(index), 0);
              listChanged = true;
            }

            if (listChanged) {
              // Update the UI to show that the cache has changed.
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          result = true;
          break;

        // Download the selected audio item and play it.
        case 11:
          if (playlist != null) {
            AudioItem audioItem = playlist.getTrack(index);
            // Downloads are offered only for downloadable tracks that are not live streams. A
            // bound cache service is called directly; otherwise the DOWNLOAD action starts
            // AudioCacheService with the URI and an AUTOPLAY flag that matches the direct call's
            // third argument, true here and false for group 12.
            if (audioItem != null && audioItem.isDownloadable() &&
                    !audioItem.getType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, true);
              } else {
                // Starts the download service.
                Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                        null, this, AudioCacheService.class);
                serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                startService(serviceIntent);
              }
            }
          }
          result = true;
          break;

        // Download the selected audio item.
        case 12:
          if (playlist != null) {
            AudioItem audioItem = playlist.getTrack(index);
            if (audioItem != null && audioItem.isDownloadable() &&
                    !audioItem.getType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, false);
              } else {
                // Starts the download service.
                Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                        null, this, AudioCacheService.class);
                serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                startService(serviceIntent);
              }
            }
          }
          result = true;
          break;

        // Deletes the selected audio item.
        case 19:
          // Deletion falls back to a started DELETE intent when the cache service is not bound.
          // Cancel (group 13) needs the bound service and does nothing without it.
          if (playlist != null) {
            AudioItem audioItem = playlist.getTrack(index);
            if (audioItem != null) {
              if (cacheService != null) {
                cacheService.deleteItem(audioItem.getUri());
              } else {
                Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                        null, this, AudioCacheService.class);
                serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                startService(serviceIntent);
              }
            }
          }
          result = true;
          break;

        // Cancels the download of the selected audio item.
        case 13:
          if (playlist != null && cacheService != null) {
            AudioItem audioItem = playlist.getTrack(index);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          result = true;
          break;

        // Get information about the selected audio item.
        case 6:
          if (playlist != null) {
            AudioItem audioItem = playlist.getTrack(index);
            if (audioItem != null) {
              audioItem.getType().isLiveStream();
              // The item is stored before showDialog(3) because onPrepareDialog for the progress
              // dialog reads trackInfoItem to start the fetch.
              trackInfoItem = audioItem;
              showDialog(3);
            }
          }
          result = true;
          break;

        default:
          result = super.onContextItemSelected(item);
          break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  /**
   * Sets up the layout and controls and restores saved state. It then gets a playlist in one of
   * three ways: it waits for a manager that is already loading or expanding, loads the saved
   * playlist of an expandable station, or builds the static track list directly.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    boolean showTrackInfo = false;
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      // The radio control layout is inflated into the stub; if inflation yields nothing, the stub
      // is hidden.
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // The media controls.
    if (playButton == null) {
      // Each control button gets this activity as its click listener, and onClick dispatches by
      // view id.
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

    // themeColor is read from ActionBarHelper only while it still holds -1, and onStart reapplies
    // it to the action bar.
    if (themeColor == -1) {
      themeColor = ActionBarHelper.getAccentColor(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setHomeEnabled(actionBar, false);
      ActionBarHelper.applyAccentColor(actionBar, themeColor);
    }

    ListView list = getListView();
    // The list is registered for context menus so that long presses reach onCreateContextMenu.
    registerForContextMenu(list);

    // Sets the background frosting.
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(0x7F333333);
    }

    // Restores the Activity state if necessary.
    if (savedInstanceState != null) {
      // These keys must match the ones written in onSaveInstanceState.
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      // A restored pending track info item sets showTrackInfo, which later makes loadPlaylist use
      // a max age of 0.
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null) {
        showTrackInfo = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      // A restored title is shown right away; a null title leaves the view as laid out.
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Makes sure that the playlist has been loaded.
    if (Radio30893_PlaylistManager.isLoadingOrExpanding(this)) {
      // While the manager is busy, no new request is sent, and its broadcast delivers the
      // playlist. The expandable flags are computed only on a fresh start, since a recreated
      // activity restored them above.
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio30893_track_types,
                R.array.Radio30893_track_files);
      }

      // Only an expansion shows the refresh spinner, which the PLAYLIST_EXPANDED or
      // ERROR_EXPANDING broadcast hides.
      if (Radio30893_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    } else {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio30893_track_types,
              R.array.Radio30893_track_files);
      if (playlistExpandable) {
        // Loads the saved playlist from internal storage.
        needRefreshAction = true;
        // A saved playlist up to one day old is accepted, or an age of 0 is passed while track
        // info is showing or pending. The PLAYLIST_LOADED receiver then replaces the playlist and
        // sets up the list.
        loadPlaylist((!showingTrackInfo && !showTrackInfo) ? DAY_IN_MILLISECS : 0);
      } else {
        // This station has a static track list, so the playlist is built here directly.
        playlist = new PlaylistBuilder(this)
                .setFolder("Radio30893/radio_playlist_263172_271569_30893")
                .setTracks(this,
                        R.array.Radio30893_track_files,
                        R.array.Radio30893_track_titles,
                        R.array.Radio30893_track_descriptions,
                        R.array.Radio30893_track_types)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityName(getClass().getName())
                .build();
        // The static playlist is ready at once, so the list is filled here rather than by a
        // receiver.
        setupList(list);
      }
    }

    // The hardware volume keys then adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityTracker.activityCreated(this);
    EulaChecker.checkEula(this);
  }

  /**
   * Builds the menu only for a valid playlist index. Each item uses the row position as its item
   * id and a group id that onContextItemSelected maps to an action: 6 track info, 1 ringtone, 2
   * notification sound, 3 alarm sound, 4 share. A null track gets the generic title and no track
   * info entry.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    // Shows the context menu, suppressing options that are not valid for this audio item.
    AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = info.position + listOffset;

    if (playlist != null && playlist.isValidIndex(index)) {
      // Gets the context menu title.
      AudioItem track = playlist.getTrack(index);
      if (track != null) {
        menu.setHeaderTitle(track.getTitle());
        menu.add(
                6,
                info.position,
                0,
                R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Adds the menu items.
      if (ringtoneAllowed) {
        menu.add(
                1,
                info.position,
                0,
                R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(
                2,
                info.position,
                0,
                R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(
                3,
                info.position,
                0,
                R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(
                4,
                info.position,
                0,
                R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 0 is the about box, 2 is the track info dialog and 3 is the progress dialog shown while
   * info is fetched; other ids go to the superclass. Dialog 2's inflated view is kept in
   * trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its fields.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 0:
        dialog = AboutDialogBuilder.createAboutDialog(this);
        break;

      case 2:
        final LayoutInflater factory = LayoutInflater.from(this);
        final int layoutId = R.layout.audio_track_info;
        trackInfoView = factory.inflate(layoutId, null);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio30893ClickListener(this))
                .setOnCancelListener(new Radio30893CancelListener(this))
                .create();
        break;

      case 3:
        final ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new Radio30893CancelTaskListener(this));
        break;

      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * Inflates the station menu, then the default menu. The share item gets a provider fed by
   * buildShareIntent only when shareEnabled is set; otherwise it is removed. The refresh item is
   * kept and captured only when needRefreshAction is true, and a spinner requested before the item
   * existed is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if (shareEnabled) {
      // Sets up the share action.
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(buildShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshInProgress) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels a running track info fetch, drops the service and item references, and stops the
   * repeating position task so that it no longer runs against this activity.
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.activityDestroyed(this);
    super.onDestroy();

    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    audioService = null;
    positionUpdater.stop();
    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  /**
   * A tapped row plays its track through playTrack, which also binds the service if needed.
   */
  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    int index = listOffset + position;
    if (index >= 0) {
      // Plays the selected audio item.
      playTrack(index);
    }
    super.onListItemClick(list, view, position, id);
  }

  /**
   * Items marked handled stop here; the rest go to ActionBarHelper.handleOptionsItem and then to
   * the superclass. The shuffle items leave handled false, so after the mode changes they are
   * still passed on.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      // The Stop button in the Action Bar.
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;

      // Saves the list position and expands the playlist again.
      case R.id.refresh:
        // The scroll position is saved before expanding, so setupList can restore it once the
        // expanded playlist arrives.
        savePosition();
        expandPlaylist();
        handled = true;
        break;
      
      case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;

      case R.id.shuffle_mode_on:
        // Turns shuffle mode on.
        setPlaylistMode(ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.shuffle_mode_off:
        // Turns shuffle mode off.
        setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;

      case R.id.repeat_mode_off:
        // Turns repeat mode off.
        if (playlist != null) {
          // Repeat items are marked handled only when a playlist exists; otherwise they fall
          // through to the helper and the superclass.
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        // Repeats the current track.
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        // Repeats the current playlist.
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;

      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
          // The jump happens only when the service holds a playlist matching this one and has a
          // loaded track; the selected row is the current index minus listOffset. Every other case
          // shows the no_current_track toast.
          if (service != null && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
            // Show the row of the track that the service plays.
            getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            handled = true;
            break;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }

    return handled || ActionBarHelper.handleOptionsItem(this, item) ||
            super.onOptionsItemSelected(item);
  }

  /**
   * The list position is saved on every pause, so setupList can restore it later.
   */
  @Override
  protected void onPause() {
    ActivityTracker.pauseSession();
    ActivityTracker.activityPaused(this);
    super.onPause();
    savePosition();
    configChanging = false;
  }

  /**
   * Runs before each showing. For dialog 2 it fills each field from the stored track info and
   * hides the heading, line and text of every empty field. For dialog 3 it starts the fetch for
   * trackInfoItem, choosing the loader by track kind.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // Called each time dialog is displayed.
    super.onPrepareDialog(id, dialog);

    if (id == 2) {
      // Fills the track info dialog with the stored track information.
      if (showingTrackInfo && trackInfoView != null) {
        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          // An empty title shows the track_has_no_title string instead of hiding the field, unlike
          // the fields below.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView scrollView =
                    (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll restore is posted, so it runs after this preparation finishes and the
              // new text is in place.
              scrollView.post(new Radio30893ScrollRunnable(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      // Fetches the track information.
      if (trackInfoItem != null) {
        AudioItem track = trackInfoItem;
        // A live stream is fetched by URL with UrlLoadTask, an asset is read through an asset file
        // descriptor, and anything else goes to FileLoadTask with its URI.
        if (track.getType().isLiveStream()) {
          trackInfoItem = track;
          SecondStreamInfoDialogListener listener = new SecondStreamInfoDialogListener(this, track);
          trackInfoTask = new UrlLoadTask(listener);
          ((UrlLoadTask)trackInfoTask).execute(track.getUri());
        } else {
          trackInfoItem = track;
          Radio30893MetadataCallback callback = new Radio30893MetadataCallback(this, track);
          if (track.isAsset()) {
            trackInfoTask = new MetadataLoadTask(callback);

            try {
              String filename = track.getUri();
              // An asset path is prefixed with the playlist folder when one is set: folder "F" and
              // URI "a.mp3" give "F/a.mp3".
              String folder = playlist != null ? playlist.getFolder() : null;
              if (folder != null && !"".equals(folder)) {
                filename = folder + "/" + filename;
              }

              AssetFileDescriptor assetInfo = getAssets().openFd(filename);
              ((MetadataLoadTask)trackInfoTask).execute(assetInfo);
            } catch (IOException e) {
              e.printStackTrace();

              // If the asset can't be opened, the task and item are cleared and the no-metadata
              // task is posted, so it runs after this call returns.
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                Radio30893PlayNoMetadataTask showError =
                        new Radio30893PlayNoMetadataTask(this, track);
                handler.post(showError);
              }
            }
          } else {
            trackInfoTask = new FileLoadTask(callback);
            ((FileLoadTask)trackInfoTask).execute(track.getUri());
          }
        }
      } else {
        // With no item to fetch, the error toast task is posted to the handler.
        if (handler != null) {
          Radio30893ErrorToast showError = new Radio30893ErrorToast(this);
          handler.post(showError);
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable stations only, resumes playlist work from the manager's saved status. EXPANDED
   * expands again, SAVED reloads a playlist up to one day old, and any other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      ActivityTracker.restartSession();

      // Resumes the playlist work depending on the manager's saved status.
      PlaylistStatus status = Radio30893_PlaylistManager.getSavedStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(DAY_IN_MILLISECS);
      }
    }
  }

  /**
   * The list state is only stored here; onResume applies it to the list view.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  /**
   * Applies the list state saved before recreation once, then clears it.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    ActivityTracker.activityResumed(this);
  }

  /**
   * Marks a configuration change in progress; onPause resets the flag.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    configChanging = true;

    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes every key that onCreate and onRestoreInstanceState read back. The track info scroll
   * offset is read from the live scroll view only while dialog 2 is showing; otherwise the key is
   * left out and onCreate reads 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (trackInfoItem != null) {
      // The user is waiting for track information to be fetched. Save the item.
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }

    // If the track info dialog is showing, stores its scroll position.
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    // Save the state of the menu.
    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service unless it is bound or a bind is pending, and binds the cache service
   * unless it is available. Each receiver is registered only while its field is null, so repeated
   * starts don't register twice. The closing UI refresh does nothing until the service is bound
   * and plays this playlist.
   */
  @Override
  protected void onStart() {
    super.onStart();

    ActivityTracker.activityStarted(this);

    ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

    // The playback source preference is read again on each start.
    playerMode = PodcastPreferences.getPlaybackSource(this);

    // bindRequested is set before binding, so playTrack won't bind again before the connection
    // reports back.
    if (!serviceBound && !bindRequested) {
      // Binds to the audio service.
      bindRequested = true;

      Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
              AudioService.class);
      serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
      bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheAvailable) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
      filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio30893$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        AppReceivers.register(this, audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
      filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio30893$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        AppReceivers.register(this, ringtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
              "andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Radio30893$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        AppReceivers.register(this, playlistReceiver, filter);
      }
    }

    // Updates the state of the UI.
    updatePlaybackState();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. It then
   * cancels any load task, unbinds both services, unregisters all three receivers and clears
   * cached views, undoing what onStart set up.
   */
  @Override
  protected void onStop() {
    super.onStop();

    // Saves the playlist only if it is a non-static playlist and the manager is not busy with it.
    if (playlistExpandable &&
            !Radio30893_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }

    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      // Clearing bindRequested lets the next onStart bind again.
      bindRequested = false;
    }
    if (cacheAvailable) {
      unbindService(cacheConnection);
      cacheAvailable = false;
    }

    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // The title view and seek bar are looked up again after a restart, lazily by setTrackTitle and
    // the audio receiver.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();

    ActivityTracker.stopSession();
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Returns the cache service field, which is null until the cache connection sets it.
   */
  public AudioCacheService getAudioCacheService() {
    return cacheService;
  }
}
