/*
 * An Android list activity that shows one fixed radio playlist, plays its items through a bound
 * audio service, and offers caching, sharing, ringtone setting and a track-info dialog per row.
 * onStart binds the audio and cache services and registers three broadcast receivers. Playback
 * state, position and now-playing text arrive as broadcasts and update the title, time text, seek
 * bar and play/pause buttons. The playlist is either built at once from resource arrays or, when
 * expandable, loaded from or expanded into a JSON file by a separate playlist manager service,
 * whose broadcasts install it in the adapter and hand it to the audio service. Shuffle and repeat
 * choices persist in shared preferences, and list scroll position and dialog state survive pauses
 * and recreation.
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

public class Radio30922 extends SherlockListActivity
        implements View.OnClickListener, CacheOwner {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. The
     * track-info flow opens DIALOG_PROGRESS first, and onPrepareDialog starts the metadata task
     * for it.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PROGRESS = 3;

    /**
     * One file name is shared by the load, expand and save intents, so the manager reads and
     * writes the same stored list.
     */
    private static final String EXPANDED_PLAYLIST_FILE = "Radio30922_playlist.json";
    private static final String AUDIO_PREFS_NAME =
        "andromeda.galaxy.top.hindi.de.AudioActivity";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is the default maximum age passed to loadPlaylist.
     */
    private static final long ONE_DAY_MILLISECS = 86400000;

    /**
     * -1 means not chosen yet; onCreate replaces it with the helper's accent colour, and later
     * code reuses it for the action bar and share text.
     */
    int accentColor = -1;

    // Restored on config change
    int trackInfoScrollY;
    /**
     * Shown by onPrepareDialog for DIALOG_TRACK_INFO, where a null or empty value hides that
     * field's heading, line and text. All of them are written to the saved state and read back in
     * onCreate.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
    	trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose track info is being fetched. When it is non-null in onCreate, the playlist is
     * loaded with a maximum age of 0 instead of one day.
     */
    AudioItem trackInfoItem;

    /**
     * Overwritten in onStart from PodcastPreferences.getPlayerMode each time the activity starts.
     */
    private PlayerMode playlistMode = PlayerMode.STREAM;

    /**
     * Created on the first showToast call and reused afterwards, so each message only changes the
     * text of one toast.
     */
    private Toast toast = null;

    /**
     * Captured in onSaveInstanceState and picked up in onRestoreInstanceState. onResume applies it
     * to the list view and clears it, so it is used once.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to get playlist indices (context menu, list click) and subtracted
     * when scrolling to the current track. It is private and never assigned in this class, so it
     * keeps the default 0.
     */
    private int listOffset;
    /**
     * Set in onCreateOptionsMenu only when needRefreshAction is true, otherwise null. While it is
     * null, a requested spinner is remembered in refreshInProgress instead.
     */
    private MenuItem refreshItem;

    /**
     * Cleared in onStop after unbinding. With bindRequested it keeps onStart and playTrack from
     * binding the player service twice.
     */
    boolean serviceBound = false;

    /**
     * True from the moment bindService is called until onStop unbinds, so onStart does not issue a
     * second bind while the first is pending.
     */
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries in onCreateContextMenu and their handlers in
     * onContextItemSelected. Only share starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item from the action bar.
     */
    private boolean shareAvailable = false;

    /**
     * Decided in onCreate from the track type and file arrays, or restored from saved state. It
     * controls the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean pendingConfigChange;
    /**
     * True while the track info dialog is meant to be visible. Saved and restored so
     * onPrepareDialog can refill the dialog after recreation.
     */
    boolean showingTrackInfo,
        timeHidden = false;

    /**
     * Means a refresh spinner is wanted but the refresh menu item did not exist yet.
     * onCreateOptionsMenu checks it and shows the spinner late.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Created on the thread that builds the activity, so the runnables posted to it in
     * onPrepareDialog run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * The activity's own copy of the list. It is replaced when the playlist manager broadcasts a
     * loaded or expanded list.
     */
    Playlist playlist;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no_track string, and it
     * is saved across recreation.
     */
    String statusText;

    // Media controller controls
    private TextView trackTitleView;
    /**
     * Looked up lazily by resetSeekBar and nulled in onStop, so every use checks it for null.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText. stopTimeUpdates does nothing while it is still null.
     */
    TextView timeCurrentView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Null-checked before every use. onDestroy drops the reference.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * When this is null, the cache and delete actions fall back to starting AudioCacheService with
     * an intent.
     */
    AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Cleared in onStop after unbinding. onStart binds again only while it is false.
     */
    boolean cacheBound;
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    // Dialog View
    private View trackInfoView;

    // Background tasks to cancel
    CacheSyncTask2 expandTask;
    /**
     * The metadata task started by onPrepareDialog. onDestroy cancels it if it is still set.
     */
    Cancelable setTask;
    CacheStore trackInfoTask;

    /**
     * Started by startTimeUpdates when playback is paused. Stopped by stopTimeUpdates and in
     * onDestroy.
     */
    RepeatingTask progressHelper =
        new RepeatingTask(
            new BlinkRunnable2(this)
        );
    /**
     * Posted one second after updatePlaybackDisplay finds the service playing.
     */
    Runnable timeUpdater = new ProgressUpdater3(this);

    /**
     * Listens for audio player broadcast messages.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio30922 radio;

        public AudioServiceReceiver(Radio30922 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing the same list as this
            // activity, so playback of another playlist leaves this screen untouched.
            if (this.radio.isPlayingCurrentPlaylist()) {
                if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName =
                        intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                    intent.getIntExtra(
                        "andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the state extra is missing or is not a constant name, so
                    // the service must send an exact PlaybackState name.
                    PlaybackState state = PlaybackState.valueOf(stateName);
                    switch (state) {
                    // A new track is starting. The now-playing text and pause button appear, and
                    // the seek bar and time reset to zero.
                    case Preparing:
                    	if (this.radio.audioService != null)
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeUpdates();

                        if (this.radio.seekBar != null)
                            this.radio.seekBar.setProgress(0);
                        this.radio.setTimeText("0:00");
                        break;

                    // Clears the title unless it already shows the no_track text. For example,
                    // "Listening to X" becomes "", while the no_track text stays.
                    case Stopped:
                        this.radio.resetSeekBar();
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopTimeUpdates();
                        if ((this.radio.statusText != null) && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
                            this.radio.setTrackTitle("");
                        break;

                    case Playing:
                        this.radio.updatePlaybackDisplay();
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeUpdates();
                        break;

                    case Paused:
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.startTimeUpdates();
                        break;
                    }

                    // Redraws the rows after any state change so the playlist display follows the
                    // service.
                    BaseAdapter adapter =
                        (BaseAdapter) this.radio.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                    // Update the seek bar, if there is one, and the time text.
                	if (this.radio.seekBar != null) {
                		// The same position value drives both the seek bar progress and the
                		// formatted time text.
                		int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                        this.radio.seekBar.setProgress(seekPosition);
                        this.radio.setTimeText(TimeFormatter.formatTime(seekPosition));
                	} else {
                		int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                		this.radio.setTimeText(TimeFormatter.formatTime(seekPosition));
                	}
                } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                	// A null or empty text becomes the no_track string. Otherwise, if the service
                	// is stopped and the title currently shows real text, the title is cleared to
                	// "" so no stale track name stays visible.
                	String newstatusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                	if ((newstatusText == null) || (newstatusText.length() == 0))
                		newstatusText = this.radio.getString(R.string.no_track);
                	else if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped) && (this.radio.statusText != null) && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
                		newstatusText = "";
                    this.radio.setTrackTitle(newstatusText);

                } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {

                    // Nothing to do here

                } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {

                    // A null message leaves the current title in place.
                    String message =
                        intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                    if (message != null)
                        this.radio.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Listens for audio cache service broadcast messages.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio30922 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Listens for ringtone service broadcast messages.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio30922 radio;

        public SetRingtoneReceiver(Radio30922 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {

            } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR"
                .equals(action)) {

            }
        }
    }


    /**
     * Listens for playlist manager broadcast messages.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio30922 radio;

        public PlaylistManagerReceiver(Radio30922 activity) {
            super();
            this.radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {

                // Remember whether the audio service is playing this list,
                // so its list can be replaced with the new one.
                boolean isPlaying =
                    (this.radio.audioService != null)
                        && ((this.radio.audioService.getPlaylist() == null)
                            || this.radio.audioService.getPlaylist()
                                .matches(this.radio.playlist));

    			// A loaded list always gets repeat OFF, and the shuffle mode comes from
    			// getPlaylistMode (preferences first).
    			RepeatMode mode = RepeatMode.OFF;
    			ShuffleMode shuffle = this.radio.getPlaylistMode();

                // A broadcast without a playlist extra leaves the current list unchanged.
                Playlist newPlaylist = intent.getParcelableExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null) {
                    // This is a fully loaded playlist. Assign it to the
                    // local copy in the activity.
                    this.radio.playlist = newPlaylist;

                    // Apply the playlist's mode
                    this.radio.playlist.setRepeatMode(mode);
                    this.radio.playlist.setShuffleMode(shuffle);

                    // Try to find the currently playing item (if any) in
                    // the new playlist.
                    this.radio.applyPlaylist(this.radio.playlist);

                    // Creates the adapter on first load or swaps its playlist, then scrolls back
                    // to the saved row.
                    this.radio.restoreListPosition(this.radio.getListView());

                    // Writes the loaded list back through the manager, using the same file name as
                    // the load.
                    this.radio.savePlaylist();

                    // If we were playing the old list, start the audio
                    // service playing this playlist.
                    if (isPlaying) {
                        // isPlaying was computed against the old list before the swap. It is also
                        // true when the service had no playlist at all, so the new list is handed
                        // over in that case too.
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.commitPlaylist();
                    }

                    // Start the time updates if we are listening to this
                    // playlist and playback is paused.
                    this.radio.updatePlaybackDisplay();
                    // Time updates run only while this list is paused in the service.
                    if ((this.radio.audioService != null)
                        && this.radio.isPlayingCurrentPlaylist()
                        && (this.radio.audioService.getState()
                                == PlaybackState.Paused)) {
                        this.radio.startTimeUpdates();
                    }
                }

            } else if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {

                // The saved list could not be loaded, so expand the
                // playlist now.
                this.radio.expandPlaylist();

            } else if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

                // Remember whether the audio service is playing this list,
                // so its list can be replaced with the new one.
                boolean isPlaying =
                    (this.radio.audioService != null)
                        && ((this.radio.audioService.getPlaylist() == null)
                            || this.radio.audioService.getPlaylist().matches(this.radio.playlist));

    			// The same steps as for a loaded list, except that the manager already saves an
    			// expanded list itself (SAVE_AFTER_EXPANDING), so there is no savePlaylist call
    			// here.
    			RepeatMode mode = RepeatMode.OFF;
    			ShuffleMode shuffle = this.radio.getPlaylistMode();

                Playlist newPlaylist = intent.getParcelableExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null) {
                    // This is a fully loaded playlist. Assign it to the
                    // local copy in the activity.
                    this.radio.playlist = newPlaylist;

                    // Apply the playlist's mode
                    this.radio.playlist.setRepeatMode(mode);
                    this.radio.playlist.setShuffleMode(shuffle);

                    // Try to find the currently playing item (if any) in
                    // the new playlist.
                    this.radio.applyPlaylist(this.radio.playlist);

                    // Expansion started from the refresh item saved the scroll position first, so
                    // this returns the list to the same row.
                    this.radio.restoreListPosition(this.radio.getListView());

                    // If we were playing the old list, start the audio
                    // service playing this playlist.
                    if (isPlaying) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.commitPlaylist();
                    }
                }

                // Runs even when the broadcast carries no playlist, so the refresh spinner always
                // stops after an expansion reply.
                this.radio.hideRefreshProgress();

            } else if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
                // Nothing to do here
            } else if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.ERROR"
                .equals(action)) {

                // Failed to load, save or expand the playlist.
                String statusString = intent.getStringExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
                // An unknown status name makes valueOf throw. Only ERROR_EXPANDING stops the
                // spinner; load and save errors leave it as it is.
                if (statusString != null) {
                    PlaylistStatus status =
                        PlaylistStatus.valueOf(statusString);
                    switch (status) {
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds "Title (Artist, Album, Year)", dropping empty parts. For example, title "Song", no
     * artist, album "A" and year "1999" give "Song (A, 1999)". A Shoutcast item gets its URI
     * appended after a space. Without a title the URI is used, and without either the empty string
     * is used. The result is always wrapped in the listening_to format string.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackName;
        if ((item != null)
            && (((trackName = item.getTitle()) != null)
                    && (trackName.length() > 0))) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = ((artist != null) && (artist.length() > 0));
            boolean hasAlbum = ((album != null) && (album.length() > 0));
            boolean hasYear = ((year != null) && (year.length() > 0));
            if (hasArtist || hasAlbum || hasYear) {
            	trackName += " (";

            	if (hasArtist) {
                    trackName += artist;
                    if (hasAlbum) {
                        trackName += ", " + album;
                        if (hasYear)
                            trackName += ", " + year;
                    } else if (hasYear) {
                        trackName += ", " + year;
                    }
                } else if (hasAlbum) {
                    trackName += album;
                    if (hasYear) {
                        trackName += ", " + year;
                    }
                } else if (hasYear)
                    trackName += year;

                trackName += ")";
            }

            // For a Shoutcast stream, append the stream's location.
            if (item.isShoutcast()) {
                if (trackName.length() > 0)
                    trackName += " ";
                trackName += item.getUri();
            }
        } else if ((item != null)
            && (((trackName = item.getUri()) != null)
                && (trackName.length() > 0)))
            trackName = item.getUri();
        else
            trackName = "";

        return getString(
            R.string.listening_to, trackName);
    }

    /**
     * Runs a chain of checks: storage mounted, playlist present, valid index, not a live stream,
     * and a phone present for ringtones. Only when all pass does it hand the item, folder and type
     * to SetRingtoneService. Each failed check shows a long toast instead.
     */
    private void showRingtoneOptions(int position, int type) {
        String extStorage = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);

                String typeName;
                if (item != null) {
                    PlayerMode playerType = item.getPlayerMode();
                    if (playerType.isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than ringtone,
                        // notification or alarm.
                        typeName = getRingtoneTypeName(type);
                        Toast.makeText(
                            this,
                            getString(
                                R.string.unable_to_set_live_stream, typeName),
                            Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager =
                            (TelephonyManager)getSystemService(
                                Context.TELEPHONY_SERVICE);
                        // Counts as phoneless only when the telephony service exists and reports
                        // PHONE_TYPE_NONE. Notification and alarm sounds are still allowed on such
                        // devices.
                        boolean noPhone =
                            (telephonyManager != null)
                                && (telephonyManager.getPhoneType()
                                    == TelephonyManager.PHONE_TYPE_NONE);
                        if (noPhone
                            && (type == RingtoneManager.TYPE_RINGTONE)) {
                        	Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent =
                                new Intent(
                                    this,
                                    SetRingtoneService.class);
                            setRingtoneIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                this.playlist.getFolder());
                            setRingtoneIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                this,
                getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED when the saved file
     * cannot be used, and the receiver then expands the list instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent =
            new Intent(
                "andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.LOAD",
                null,
                this,
                Radio30922_PlaylistManager.class);
        loadIntent.putExtra(
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
            EXPANDED_PLAYLIST_FILE);
        loadIntent.putExtra(
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The first call creates the adapter and later calls only swap its playlist. The cast assumes
     * that any adapter present was set here. Scroll position comes from listIndex and listTop
     * written by savePlaylistPosition, and both default to 0, which shows the top of the list.
     */
    void restoreListPosition(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                     new PlaylistAdapter(
                         this,
                         this.playlist,
                         R.layout.audio_list_row_radio30922));
            } else {
                // Refresh the playlist and make sure the ListAdapter is set.
            	PlaylistAdapter adapter =
                    (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(this.playlist);
            }

            SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Applies the mode to both the local and the service list, then stores its name under
     * PLAYLIST_MODE, which getPlaylistMode reads before anything else. A null or empty message
     * shows no toast, as on the menu path.
     */
    private void setPlaylistMode(ShuffleMode shuffle, String message) {
    	if (this.playlist != null)
            this.playlist.setShuffleMode(shuffle);
        if (this.audioService != null) {
            Playlist audioList =
                audioService.getPlaylist();
            if (audioList != null)
                audioList.setShuffleMode(shuffle);

        }

        SharedPreferences settings =
            getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                    			 shuffle.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Updates the service and the local list and stores the mode name under REPEAT_MODE in the
     * same preferences file as the shuffle mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (this.audioService != null)
            this.audioService.setRepeatMode(mode);
        if (this.playlist != null)
            this.playlist.setRepeatMode(mode);

        SharedPreferences settings =
            this.getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                                 mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Messages that are null or empty are dropped without creating a toast.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
	}

    /**
     * Pause is shown only when asked for and when the service is playing this activity's list.
     * Otherwise play is shown, so exactly one of the two buttons is visible once both are found.
     */
    void updatePlayPauseButtons(boolean showPauseButton) {
    	if (showPauseButton && isPlayingCurrentPlaylist())
    		showPauseButton = true;
    	else
    		showPauseButton = false;

        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPauseButton)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPauseButton)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether the audio cache holds a file for the given location.
     */
    boolean isCached(String uri) {
        // For example, with the cache service not connected this returns false even when the file
        // is on disk.
        return (this.audioCacheService != null)
                   && (uri != null)
                   && (uri.length() > 0)
                   && new File(this.audioCacheService.getCachedPath(uri)).exists();
    }

    private void playTrack(int position) {
        // Set the current playlist index so that if the service
        // is currently not playing, it continues from this item.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        // Adapter position and playlist index are taken to be the same here. If the service is not
        // connected yet, the tap does nothing.
        AudioItem item =
            (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
            	// The service first receives this list with autoplay off. The start intent then
            	// names the track to play through TRACK_INDEX.
            	audioService.setPlaylist(this.playlist);
                audioService.commitPlaylist();
            	audioService.setAutoPlay(false);

                // Construct the intent that starts playback and binds
                // to the service.
                Intent i =
                    new Intent(
                    	audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());

                // Set the track index extra
                i.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);

                startService(i);

                // Clearing the view makes the next updatePlaybackDisplay call set the title,
                // because that method only writes the title while trackTitleView is null.
                this.trackTitleView = null;
                if (!this.serviceBound) {
                	this.bindRequested = true;
                    bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Fill in the track information immediately.
                    this.updatePlaybackDisplay();
                }
            }
        }
    }

    /**
     * Carries the service's current track over into newList before giving newList to the service.
     * The current index is searched for only when the service list differs from this.playlist but
     * still matches newList.
     */
    void applyPlaylist(Playlist newList) {
    	if (audioService != null && newList != null) {
    		Playlist audioList =
                audioService.getPlaylist();

            // Try to find the currently playing item (if any) in
            // the new playlist, and locate the item's index.
            if (audioList != null) {
                Playlist.initialize();
                // If the service list is identical to the activity's list, the index search is
                // skipped and only the playback state is copied.
                if (!audioList.isIdentical(this.playlist)) {
                    // The list differs; only continue if it matches
                    // the new one.
                    if (!audioList.matches(newList)) {
                        return;
                    }

                    int prevIndex = audioList.getCurrentIndex();
                    AudioItem prevItem;
                    // The old list's index is trusted when its item is the same as the service's
                    // current item. Otherwise the item is looked up in newList, first as an item
                    // and then by URI.
                    if ((prevIndex != -1)
                        && AudioItem.isSame(
                            (prevItem = audioList.getItem(prevIndex)),
                            this.audioService.getCurrentItem())) {

                        // The audio list has a current item
                    } else {
                        // Try to find the current track in the new list
                        prevItem = this.audioService.getCurrentItem();
                        if (prevItem != null) {
                            prevIndex = newList.indexOf(prevItem);
                            if (prevIndex == -1) {
                                // Fall back to looking up its location
                                prevIndex = newList.indexOfUri(prevItem.getUri());
                            }
                        } else {
                            prevIndex = -1;
                        }
                    }

                    // For example, if the playing item moved from index 4 to 2, newList gets
                    // current index 2. A lookup result of -1 leaves newList's index unchanged.
                    if (newList.isValidIndex(prevIndex))
                        newList.setCurrentIndex(prevIndex);
                }

                newList.setPlaybackState(audioService.getState());
            }

            // Assign a new playlist to the audio service.
            audioService.setPlaylist(newList);
            audioService.commitPlaylist();
    	}
    }

    void setTimeText(String text) {
    	if (timeCurrentView == null)
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
        	timeCurrentView.setText(text);
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = "";

        switch (type) {
        case (RingtoneManager.TYPE_RINGTONE):
            typeName = getString(R.string.ringtone);
            break;
        case (RingtoneManager.TYPE_NOTIFICATION):
            typeName = getString(R.string.notification_sound);
            break;
        case (RingtoneManager.TYPE_ALARM):
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * statusText is recorded even when the view cannot be found, so the text can still be saved
     * and restored later.
     */
    void setTrackTitle(String trackTitle) {
    	statusText = trackTitle;
    	if (trackTitleView == null)
    		trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    void resetSeekBar() {
    	if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Does nothing until the time view has been looked up. When it runs, it leaves the time text
     * visible after stopping the task.
     */
    void stopTimeUpdates() {
    	if (progressHelper != null && timeCurrentView != null) {
            progressHelper.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeUpdates() {
    	if (progressHelper != null)
            progressHelper.start();
    }

    /**
     * Builds a playlist descriptor (path, modes, owner) and sends it to the manager with the
     * resource ids of the track arrays. The manager expands the list, saves it under
     * EXPANDED_PLAYLIST_FILE and answers with PLAYLIST_EXPANDED. If the build returns null, a
     * toast is shown and the current list is redisplayed.
     */
    final void expandPlaylist() {
        // Ask the playlist manager to expand the playlist and save it
        // to a JSON file.
        Intent expandIntent =
            new Intent(
                "andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.EXPAND",
                null,
                this,
                Radio30922_PlaylistManager.class);
        Playlist newPlaylist =
            new PlaylistBuilder(this)
            .setPath("Radio30922/radio_playlist_263172_271569_30922")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setShuffleMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName())
            .build();
        if (newPlaylist != null) {
            expandIntent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newPlaylist);

            expandIntent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio30922_track_files);

            expandIntent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio30922_track_titles);

            expandIntent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio30922_track_descriptions);

            expandIntent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio30922_track_types);

            expandIntent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                EXPANDED_PLAYLIST_FILE);
            expandIntent.putExtra(
            	"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            showRefreshProgress();
        } else {
        	Toast.makeText(this,
                   R.string.unable_to_expand_playlist,
                   Toast.LENGTH_LONG).show();
        	restoreListPosition(getListView());
        }

	}

    /**
     * Priority order: the stored preference, then the local playlist, then the service, then
     * SEQUENTIAL. A stored name that is not a constant makes valueOf throw.
     */
    final ShuffleMode getPlaylistMode() {
        SharedPreferences settings =
            getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
        String shuffleName = settings != null ? settings.getString("PLAYLIST_MODE", null) : null;
    	ShuffleMode shuffle = shuffleName != null ? ShuffleMode.valueOf(shuffleName) : null;
        if (shuffle == null) {
            if (playlist != null)
                shuffle = playlist.getShuffleMode();
            else if (audioService != null)
                shuffle = audioService.getShuffleMode();
            else
                shuffle = ShuffleMode.SEQUENTIAL;
        }
        return shuffle;
    }

	/**
	 * Records the first visible row and its top offset in pixels. For example, row 7 scrolled 12
	 * px up stores listIndex 7 and listTop -12, and setSelectionFromTop(7, -12) later restores
	 * that exact view.
	 */
	private void savePlaylistPosition() {
		int index = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        // Save these in the preferences file, in order to restore the list
        // position.
        SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (this.playlist != null) {
                    // playerState and currentTrack are written here but not read anywhere in this
                    // class.
                    editor.putString(
                        "playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                // All set
                editor.commit();
            }
        }
	}

	/**
	 * The service's playlist is passed as given, so how a null service list compares is decided by
	 * Playlist.matches.
	 */
	final boolean isPlayingCurrentPlaylist() {
        return (this.audioService != null)
                   && (this.playlist != null)
                   && this.playlist.matches(
                           audioService.getPlaylist());
    }

    /**
     * Shares text indicating the current track.
     */
    private Intent createShareIntent() {
        // Priority order: the service's now-playing text (skipped when it is the no_track text)
        // plus any Shoutcast URI, then a label for the local current item, then "listening to" the
        // app title.
        String nowPlaying = "";
        if ((this.audioService != null) && this.audioService.hasCurrentTrack()) {
            String nowPlayingText;
            if (((nowPlayingText = this.audioService.getNowPlayingText()) != null)
                && (nowPlayingText.length() > 0)
                && !nowPlayingText.equals(this.getString(R.string.no_track))) {
                nowPlaying =
                    this.getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if ((item != null)
                		&& item.isShoutcast()) {
                // The item is a Shoutcast stream
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";
                nowPlaying += item.getUri();
            }
        } else if ((this.playlist != null)
                    && (this.playlist.getCurrentIndex() != -1)) {
        	nowPlaying =
        		buildTrackLabel(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = this.getString(
                R.string.listening_to,
                ActionBarHelper.getAppTitle(this, accentColor));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

	/**
	 * If the menu item exists, the spinner is shown at once and the pending flag cleared.
	 * Otherwise the flag is set so onCreateOptionsMenu can show the spinner later.
	 */
	private void showRefreshProgress() {
        if (this.refreshItem != null) {
        	this.refreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
            refreshInProgress = true;
    }

	final void hideRefreshProgress() {
        if (this.refreshItem != null)
        	this.refreshItem.setActionView(null);
        refreshInProgress = false;
    }

	/**
	 * Works only while the service plays this activity's list. The title is refreshed only when
	 * the title view has not been found yet, that is on first use or after playTrack or onStop
	 * cleared it. A position of -1 shows 0:00.
	 */
	final void updatePlaybackDisplay() {
        // Update our notion of what is playing.
        if ((this.audioService != null)
            && this.isPlayingCurrentPlaylist()) {

        	if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }

                int pos =
                    this.audioService.getPosition();
                if (pos != -1)
                    setTimeText(TimeFormatter.formatTime(pos));
                else
                    setTimeText("0:00");

                if (this.audioService.isPlaying()
                    && (timeCurrentView != null)) {
                	// The updater is posted once, one second after this call.
                	timeCurrentView.postDelayed(timeUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

	/**
	 * Sends the current in-memory list to the manager for saving under the shared file name.
	 */
	final void savePlaylist() {
        Intent saveIntent =
            new Intent(
                "andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.SAVE",
                null,
                this,
                Radio30922_PlaylistManager.class);
        saveIntent.putExtra(
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
            EXPANDED_PLAYLIST_FILE);
        saveIntent.putExtra(
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }

    @Override
	protected void onActivityResult(int reqCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // Start the audio service playing the current playlist.
                if (audioService != null) {
                    // The current list is always pushed to the service before play, so the service
                    // plays what this screen shows. Without a list the track index is 0. The
                    // player type value is the same as the one sent from onStart.
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();

                    Intent i =
                        new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());

                    // Make sure the track index is correct for this
                    // playlist
                    i.putExtra(
                        "andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                        (this.playlist != null
                            ? this.playlist.getCurrentIndex()
                            : 0));

                    // Tell the service which player to use.
                    i.putExtra(
                    	"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
                        3);

                    this.startService(i);
                }
            } else if (id == R.id.pause) {
            	if (audioService != null) {
                    startService(
                        new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
            	// If the service is running, send it the STOP command.
            	if (audioService != null) {
                    startService(
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, the service moves the track. Otherwise only
                // the local index moves and the rows are redrawn, and playback is not touched.
                if (this.isPlayingCurrentPlaylist()) {
                    startService(
                        new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter =
                        (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    startService(
                        new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter =
                        (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
            	ShuffleMode currentMode =
                    getPlaylistMode();
                // SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                if (currentMode == ShuffleMode.SEQUENTIAL)
                    this.setPlaylistMode(
                        ShuffleMode.SHUFFLE, "Shuffle is on.");
                else
                    this.setPlaylistMode(
                        ShuffleMode.SEQUENTIAL, "Shuffle is off.");
            } else if (id == R.id.indicator_repeat_box) {
            	// The cycle is OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the current
            	// mode counts as OFF, so a tap sets ONE_TRACK.
            	RepeatMode repeatMode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode) {
            	case OFF:
                    this.setRepeatMode(
                        RepeatMode.ONE_TRACK,
                        this.getString(R.string.repeating_current_song));
                    break;
                case ALL_TRACKS:
                    this.setRepeatMode(
                        RepeatMode.OFF,
                        this.getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    this.setRepeatMode(
                        RepeatMode.ALL_TRACKS,
                        this.getString(R.string.repeating_all_songs));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        // The item id carries the row's adapter position (see onCreateContextMenu), and listOffset
        // turns it into a playlist index. The group id picks the action, and an id of -1 goes to
        // the superclass.
        int index = item.getItemId();
        if (index != -1) {

        	index += listOffset;

            switch (item.getGroupId()) {
            // Groups 1 to 3 re-check their enable flags, so a stale menu cannot trigger a disabled
            // action.
            case (1):
                if (this.ringtoneEnabled)
                    showRingtoneOptions(
                        index,
                        RingtoneManager.TYPE_RINGTONE);
                break;

            case (2):
                if (this.notificationEnabled)
                    showRingtoneOptions(
                        index,
                        RingtoneManager.TYPE_NOTIFICATION);
                break;

            case (3):
                if (this.alarmEnabled)
                    showRingtoneOptions(
                        index,
                        RingtoneManager.TYPE_ALARM);
                break;

            case (4):
                if (this.shareEnabled) {
                	Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null) {
                            String nowPlaying = buildTrackLabel(selectedItem);

                            if (nowPlaying.length() == 0) {
                                nowPlaying = this.getString(
                                    R.string.listening_to,
                                    ActionBarHelper.getAppTitle(this, this.accentColor));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                            this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            case (11):
                // Cache and start playing
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    // Only remote items that are not live streams are cached. Groups 11 and 12
                    // differ only in the autoplay flag. They use the bound cache service when
                    // present, and otherwise start AudioCacheService with a DOWNLOAD intent.
                    if ((selectedItem != null)
                        && selectedItem.isRemote()
                        && !selectedItem.getPlayerMode().isLiveStream()) {
                        if (this.audioCacheService != null)
                        	this.audioCacheService.download(selectedItem.getUri(),
                                false, true);
                        else {
                            Intent cacheIntent =
                                new Intent(
                                    "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                    null,
                                    this, AudioCacheService.class);
                            cacheIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                selectedItem.getUri());
                            cacheIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                            this.startService(cacheIntent);
                        }
                    }
                }
                break;
            case (12):
                // Cache without playing
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if ((selectedItem != null)
                        && selectedItem.isRemote()
                        && !selectedItem.getPlayerMode().isLiveStream()) {
                        if (this.audioCacheService != null)
                        	this.audioCacheService.download(selectedItem.getUri(),
                                false, false);
                        else {
                            Intent cacheIntent =
                                new Intent(
                                    "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                    null,
                                    this, AudioCacheService.class);
                            cacheIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                            selectedItem.getUri());
                            cacheIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                            this.startService(cacheIntent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service and has no intent fallback.
            case (13):
                // Cancel download
                if ((this.playlist != null)
                    && (this.audioCacheService != null)) {
                    AudioItem selectedItem =
                        this.playlist.getItem(index);
                    if (selectedItem != null) {
                    	this.audioCacheService.cancelDownload(
                            selectedItem.getUri());
                    }
                }
                break;
            case (14):
                // Play
                playTrack(index);
                break;
            case (15):
                // Play
                playTrack(index);
                break;
            case (16):
                // Pause
                if ((this.audioService != null)
                    && (this.playlist != null)) {
                    // Pause and stop act only when this list is the service's list and the chosen
                    // row is its current index. Any other row is ignored.
                    boolean isPlaying =
                        (this.playlist.matches(
                                   audioService.getPlaylist()))
                        && this.playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        this.audioService.commitPlaylist();
                        this.audioService.setAutoPlay(false);
                        startService(
                            new Intent(
                            	this.audioService.getPauseAction(),
                                null,
                                this,
                                this.audioService.getClass()));
                    }
                }
                break;
            case (17):
                // Stop
                if ((this.audioService != null)
                    && (this.playlist != null)) {
                    boolean isPlaying =
                        (this.playlist.matches(
                                   this.audioService.getPlaylist()))
                        && this.playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        this.audioService.commitPlaylist();
                        this.audioService.setAutoPlay(false);
                        startService(
                            new Intent(
                            	this.audioService.getStopAction(),
                                null,
                                this,
                                this.audioService.getClass()));
                    }
                }
                break;
            case (18):
                // Reset play
                if ((audioService != null)
                    && (this.playlist != null)) {
                    boolean refreshNeeded = false;
                    // If the row is the playing one, the service track is reset as well as the
                    // cached value. For any other row only the cached value under its URI is set
                    // to 0, and only when the cache service is bound. The rows are redrawn only if
                    // something changed.
                    boolean isPlaying =
                        (this.playlist.matches(
                                 audioService.getPlaylist()))
                        && this.playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        this.audioService.commitPlaylist();
                        audioService.setAutoPlay(false);
                        this.audioService.resetTrack();
                        if (this.audioCacheService != null)
                            // Reset the item's cached file
                        	this.audioCacheService.putInt(
                                this.playlist.getItemUri(index),
                                0);
                        refreshNeeded = true;
                    } else if (this.audioCacheService != null) {
                        // Reset the item's cached file
                    	this.audioCacheService.putInt(
                            this.playlist.getItemUri(index),
                            0);
                        refreshNeeded = true;
                    }
                    if (refreshNeeded) {
                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case (19):
                // Delete
                if (this.playlist != null) {
                    AudioItem selectedItem =
                        this.playlist.getItem(index);
                    if (selectedItem != null) {
                        if (this.audioCacheService != null)
                        	this.audioCacheService.deleteItem(
                                selectedItem.getUri());
                        else {
                            Intent deleteIntent =
                                new Intent(
                                    "andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                                    null,
                                    this,
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                "andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                selectedItem.getUri());
	                        this.startService(deleteIntent);
                        }
                    }
                }
                break;

            case (6):
                // Track Info
                if (this.playlist != null) {
                    AudioItem selectedItem =
                        this.playlist.getItem(index);
                    if (selectedItem != null) {
                        // Only the item is recorded here. onPrepareDialog for DIALOG_PROGRESS
                        // starts the task that fetches its metadata.
                        this.trackInfoItem = selectedItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else
            handled = super.onContextItemSelected(item);

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// Inflates the radio controls into the stub before the buttons are looked up. An inflated
		// id of -1 (View.NO_ID) lets the inflated layout keep its own id.
		ViewStub coverView =
            (ViewStub)findViewById(R.id.music_controls);
        if (coverView != null) {
			coverView.setLayoutResource(R.layout.radio_controls);
            coverView.setInflatedId(-1);
            View inflatedView = coverView.inflate();
            if (inflatedView == null) {
                // Inflating the controls failed; hide the stub.
                coverView.setVisibility(View.GONE);
            }
        }

        // Set up the audio controller listeners
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        	playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (this.stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (this.stopButton != null)
            this.stopButton.setOnClickListener(this);

        // Set the default theme accent color, if not set yet.
        if (accentColor == -1)
            accentColor = ActionBarHelper.getAccentColor(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, accentColor);
        }

    	ListView listView = getListView();
        registerForContextMenu(listView);

        View view =
        	findViewById(R.id.background_frosting);
    	if (view != null) {
    		view.setBackgroundColor(
       			 0x7f333333);
    	}

        // Restores the track info dialog fields and the refresh and expandable flags. A restored
        // status text is written back into the title view.
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem =
                savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =
                savedInstanceState.getString("StatusText");
            if (statusText != null)
            	setTrackTitle(statusText);

            refreshInProgress =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // With no saved list, an expandable playlist is loaded through the manager, using a
        // maximum age of 0 when track info was pending and one day otherwise. A non-expandable one
        // is built from the resource arrays and shown at once.
        if (!Radio30922_PlaylistManager.hasSavedPlaylist(this)) {
            playlistExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Radio30922_track_types,
                    R.array.Radio30922_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Ask the playlist manager to load the list.
                long maxAge =
                    (showingTrackInfo
                            || (trackInfoItem != null))
                        ? 0
                        : ONE_DAY_MILLISECS;
                loadPlaylist(maxAge);
            } else {
            	// Create the ListAdapter without remote resource arrays.
				playlist =
                    new PlaylistBuilder(this)
						.setPath(
                            "Radio30922/radio_playlist_263172_271569_30922")
						.setResources(
							this,
							R.array.Radio30922_track_files,
							R.array.Radio30922_track_titles,
							R.array.Radio30922_track_descriptions,
							R.array.Radio30922_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
						.build();

                restoreListPosition(listView);
            }
        } else {
            // The ListAdapter is created once the playlist has been
            // loaded. On first launch, decide whether the playlist is
            // expandable.
            if (savedInstanceState == null) {
            	playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Radio30922_track_types,
                        R.array.Radio30922_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If at this point we are loading, then show the refresh button's
            // in-progress view.
            if (Radio30922_PlaylistManager.isLoading(this))
                showRefreshProgress();
        }

        // Routes the volume keys to the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Track this activity
        ActivityTracker.activityCreated(this);

        EulaChecker.checkEula(this);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Always call the superclass so it can add the system-defined items
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Only rows with a valid playlist index get menu items. Each item id is the row's adapter
        // position, which onContextItemSelected converts back with listOffset.
        int itemIndex = info.position + listOffset;
        if ((this.playlist != null)
            && this.playlist.isValidIndex(itemIndex)) {
            AudioItem selectedItem =
                this.playlist.getItem(itemIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(
                    6,
                    info.position,
                    0,
                    R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (this.ringtoneEnabled)
                menu.add(
                    1,
                    info.position,
                    0,
                    R.string.audio_context_menu_ringtone);
            if (this.notificationEnabled)
                menu.add(
                    2,
                    info.position,
                    0,
                    R.string.audio_context_menu_notification_sound);
            if (this.alarmEnabled)
                menu.add(
                    3,
                    info.position,
                    0,
                    R.string.audio_context_menu_alarm_sound);

            if (this.shareEnabled)
                menu.add(
                		4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;

        // The layout is inflated once here. onPrepareDialog fills it for each showing.
        case DIALOG_TRACK_INFO:
            // Create a layout to show for the AlertDialog
            trackInfoView =
                LayoutInflater.from(this)
                    .inflate(
                        R.layout.audio_track_info, null);
            dialog =
                new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                        android.R.string.ok,
                        new DismissClickListener(this))
                    .setOnCancelListener(
                        new DismissCancelListener(this))
                    .create();
            break;

        case DIALOG_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(
                getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog is handled by CancelTaskListener3.
            progressDialog.setOnCancelListener(new CancelTaskListener3(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider receives an intent built from the current state when the menu is
        // created.
        if (this.shareAvailable) {
            // Set the Share menu item's history file and share intent.
            final MenuItem shareItem =
                menu.findItem(R.id.share);

            if (shareItem != null) {
                final ShareActionProvider
                    shareActionProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeps the refresh item only for expandable playlists, and starts any spinner that was
        // requested before the item existed.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress)
                showRefreshProgress();
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the metadata task and drops the album art drawables so the destroyed activity
        // keeps no images.
        ActivityTracker.activityDestroyed(this);

        super.onDestroy();

        // Stop the background task
        if (setTask != null) {
        	setTask.cancel(true);
            setTask = null;
        }
        this.trackInfoItem = null;

        audioService = null;
        this.progressHelper.stop();

        if (this.albumArtView != null) {
            // Clear any images to avoid leaking memory
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position,
                                   long id) {

    	int index = listOffset + position;
        // Rows whose index would be negative are ignored.
        if (index >= 0)
            playTrack(index);

        super.onListItemClick(l, view, position, id);
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        switch (itemId) {
        case R.id.stop:
            // If the service is running, send it the STOP command.
            if (this.audioService != null)
                startService(
                    new Intent(
                    	this.audioService.getStopAction(),
                        null,
                        this,
                        this.audioService.getClass()));
            break;

        case R.id.refresh:
            // The position is saved first so the list returns to the same row once the expanded
            // list arrives.
            savePlaylistPosition();
            expandPlaylist();
            break;

        case R.id.share:
            startActivity(this.createShareIntent());
            break;

        case R.id.shuffle_mode_on:
            // handled stays false so ActionBarHelper and the superclass also see the shuffle items
            // after the mode is stored.
            this.setPlaylistMode(ShuffleMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            this.setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
            } else
                handled = false;
            break;

        case R.id.repeat_mode_single:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else
                handled = false;
            break;

        case R.id.repeat_mode_all:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else
                handled = false;
            break;

        case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
				if ((service != null) && this.playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(this.playlist.getCurrentIndex() - listOffset);
					return true;
				}
			}
			Toast.makeText(this, 
		               R.string.no_current_track,
	                   Toast.LENGTH_LONG).show();
            break;

        default:
            handled = false;
            break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);

        super.onPause();

        // Stores the scroll position on every pause so restoreListPosition can return to it.
        savePlaylistPosition();

        pendingConfigChange = false;
    }

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DIALOG_ABOUT:
            break;
        case DIALOG_TRACK_INFO:
            // Each of the five detail sections follows one rule: a non-empty value shows its
            // heading, line and text, and an empty one hides all three.
            if (showingTrackInfo && (trackInfoView != null)) {
                // Update the AlertDialog according to the selected item
                TextView textView =
                    (TextView)trackInfoView.findViewById(
                        R.id.title_text);

                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(
                            this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                    (TextView)trackInfoView.findViewById(
                    		R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                    trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                    (TextView)trackInfoView.findViewById(
                    		R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading =
                    trackInfoView.findViewById(R.id.year_heading);
                View yearLine =
                    trackInfoView.findViewById(R.id.year_line);
                TextView yearText =
                    (TextView)trackInfoView.findViewById(
                    		R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                    (TextView)trackInfoView.findViewById(
                    		R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                    (TextView)trackInfoView.findViewById(
                    		R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(
                                R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runs through post, after this method returns, rather than
                            // immediately.
                            scrollView.post(
                                new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
            break;
        case DIALOG_PROGRESS:
            if (this.trackInfoItem != null) {
                final AudioItem item =
                    this.trackInfoItem;
                PlayerMode type = item.getPlayerMode();
                // Live streams load their metadata from the URL. Asset items are opened from the
                // assets, with the playlist folder prepended when there is one. All other items
                // are read as files. The running task is kept in setTask so onDestroy can cancel
                // it.
                if (type.isLiveStream()) {
                    this.trackInfoItem = item;
                    ShowMetadataHandler metadataHandler =
                        new ShowMetadataHandler(this, item);
                    UrlLoadTask setUrlTask = new UrlLoadTask(metadataHandler);
                    this.setTask = setUrlTask;
                    setUrlTask.execute(item.getUri());
                } else {
                    this.trackInfoItem =
                        item;
                    // Launch an AsyncTask to retrieve the metadata
                    final TrackInfoHandler infoHandler =
                        new TrackInfoHandler(
                            this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask setMetadataTask =
                            new MetadataLoadTask(infoHandler);
                        this.setTask = setMetadataTask;

                        try {
                            String resource = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                                resource = folder + "/" + resource;
                            setMetadataTask.execute(
                                getAssets().openFd(resource));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and item are cleared and
                            // ShowDialogRunnable is posted to the main thread.
                            e.printStackTrace();
                            this.setTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                    new ShowDialogRunnable(this, item));
                            }
                        }
                    } else {
                        FileLoadTask setFileTask = new FileLoadTask(infoHandler);
                        this.setTask = setFileTask;
                        setFileTask.execute(item.getUri());
                    }
                }
            } else {
                // Without an item there is nothing to fetch, so TrackInfoErrorRunnable2 is posted
                // instead.
                if (handler != null) {
                    handler.post(
                        new TrackInfoErrorRunnable2(this));
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are refreshed: an expanded list is expanded again, and a saved one
        // is reloaded with a one-day maximum age. Any other status does nothing.
        if (this.playlistExpandable) {
            ActivityTracker.restartSession();

            // Expand or reload the playlist depending on its status.
            PlaylistStatus status =
                Radio30922_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist.
                loadPlaylist(ONE_DAY_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept until onResume, which applies it to the list view.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        pendingConfigChange = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scroll offset is saved only while the dialog shows. The text fields and flags are
        // always saved so onCreate can restore them.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (this.trackInfoItem != null) {
            outState.putParcelable(
                "GettingTrackInfo", this.trackInfoItem);
        }

        outState.putBoolean(
            "ShowingTrackInfo", this.showingTrackInfo);

        // Remember the Track Info dialog's scroll position
        if (this.showingTrackInfo && (this.trackInfoView != null)) {
            View scrollView =
                this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(
                    "TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        outState.putBoolean(
            "StartProgressWhenActionReady",
            this.refreshInProgress);

        outState.putBoolean(
            "NeedRefreshAction", this.needRefreshAction);

        outState.putBoolean(
            "PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Track this activity
        ActivityTracker.activityStarted(this);

        ActionBarHelper.applyAccentColor(
            getSupportActionBar(), accentColor);

        // Pick up the player mode preference.
        this.playlistMode =
            PodcastPreferences.getPlayerMode(this);

        // Bind to the audio service, unless already bound or binding.
        if (!this.serviceBound && !this.bindRequested) {
        	this.bindRequested = true;

            Intent i =
                new Intent(
                	"andromeda.galaxy.top.hindi.de.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            // Tell the service which player to use.
            i.putExtra(
            	"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
                3);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // If we haven't created the broadcast receiver for listening to
        // audio player messages, create it now and register it.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                		"andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction(
                "andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                "andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction(
                "andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction(
                "andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver =
                new AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null)
                AppReceivers.register(this, this.audioServiceReceiver, filter);
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                		"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
            	"andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver =
                new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null)
                AppReceivers.register(this, this.ringtoneReceiver, filter);
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                	"andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
            	"andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
            	"andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
            	"andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
            	"andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistReceiver =
                new PlaylistManagerReceiver(this);

            if (this.playlistReceiver != null)
                AppReceivers.register(this, this.playlistReceiver, filter);
        }

        // Update the playback display, in case this activity was
        // already running, and we just reconnected to the audio service.
        this.updatePlaybackDisplay();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The list is saved on stop only when the manager reports the stored copy out of date.
        if (this.playlistExpandable) {
            if (!Radio30922_PlaylistManager.isUpToDate(this)) {
                savePlaylist();
            }
        }

        if (this.expandTask != null) {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }

        // Unbinding resets both bind flags so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            unbindService(cacheConnection);
            this.cacheBound = false;
        }

        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Forget the metadata view's controls
        this.trackTitleView = null;
        this.seekBar = null;

        // Stop the refresh button if it is spinning
        this.hideRefreshProgress();

        // Stop tracking this activity
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns the same reference that the context menu actions check before falling back to
     * service intents.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
