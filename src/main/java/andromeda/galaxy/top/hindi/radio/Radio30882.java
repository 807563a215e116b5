/*
 * Shows the tracks of a bundled radio playlist and controls their playback through a bound audio
 * service. onCreate either builds the playlist directly from resource arrays or, for an expandable
 * list, asks the playlist manager service to load a saved copy; the replies arrive through the
 * receivers that onStart registers. onStart binds the audio and cache services and registers three
 * receivers, and onStop saves the list, unbinds, unregisters and drops the cached views. Clicks,
 * list taps, the context menu and the options menu become intents to the audio or cache service,
 * and shuffle and repeat modes are stored in shared preferences. Track details are fetched by
 * tasks started in onPrepareDialog, and the dialog's contents survive configuration changes
 * through the saved instance state.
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

/**
 * List of audio tracks in the radio playlist.
 */
public class Radio30882 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    /**
     * The about dialog.
     */
    static final int DIALOG_ABOUT = 0;

    /**
     * The track information dialog.
     */
    static final int DIALOG_TRACK_INFO = 2;

    /**
     * The "get track info" task is running.
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu groups.
     */
    static final int CONTEXT_GROUP_SET_AS_RINGTONE = 1;
    /**
     * Group ids are matched on MenuItem.getGroupId in onContextItemSelected; each group needs a
     * distinct value.
     */
    static final int CONTEXT_GROUP_SET_AS_NOTIFICATION_SOUND = 2;
    static final int CONTEXT_GROUP_SET_AS_ALARM_SOUND = 3;
    static final int CONTEXT_GROUP_SHARE = 4;
    static final int CONTEXT_GROUP_TRACK_INFO = 6;
    /**
     * onContextItemSelected handles the download, play, pause, stop and cache groups, but
     * onCreateContextMenu adds items only for track info, ringtone, notification, alarm and share.
     */
    static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    static final int CONTEXT_GROUP_DOWNLOAD_ONLY = 12;
    static final int CONTEXT_GROUP_DOWNLOAD = 13;
    static final int CONTEXT_GROUP_PLAY = 14;
    static final int CONTEXT_GROUP_PLAY_PLAYLIST = 15;
    static final int CONTEXT_GROUP_PAUSE = 16;
    static final int CONTEXT_GROUP_STOP = 17;
    static final int CONTEXT_GROUP_CLEAR_CACHED = 18;
    static final int CONTEXT_GROUP_DELETE_CACHED = 19;

    /**
     * The playlist manager loads from and saves to this file; it is sent with every load, expand
     * and save intent.
     */
    private static final String MANIFEST_FILENAME = "Radio30882_playlist.json";

    /**
     * Maximum age of the saved playlist before it is reloaded.
     */
    private static final long OLD_FILE_AGE_MILLIS = 86400000L;

    /**
     * Shared-preferences file for the shuffle and repeat modes, kept apart from the per-activity
     * preferences that saveListPosition uses.
     */
    private static final String PREFS = "andromeda.galaxy.top.hindi.de.AudioActivity";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Bundle key for the list view's own parcelled state, written in onSaveInstanceState and read
     * in onRestoreInstanceState.
     */
    private static final String SAVED_INSTANCE_LIST_STATE = "listState";
    /**
     * Index and top are written to the activity preferences by saveListPosition and read back by
     * refreshList, so the scroll position also survives a full restart.
     */
    private static final String SAVED_INSTANCE_LIST_INDEX = "listIndex";
    private static final String SAVED_INSTANCE_LIST_TOP = "listTop";
    /**
     * Written by saveListPosition; nothing shown here reads the playback state or current track
     * back.
     */
    private static final String SAVED_INSTANCE_PLAYER_STATE = "playerState";
    private static final String SAVED_INSTANCE_CURRENT_TRACK = "currentTrack";
    /**
     * Key for showingTrackInfo.
     */
    private static final String SAVED_GETTING_TRACK_INFO_REFRESHING = "ShowingTrackInfo";
    /**
     * Key for trackInfoItem; its presence on restore marks a track-info fetch that was under way.
     */
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVED_INSTANCE_RETAINED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVED_INSTANCE_RETAINED_STATUS_TEXT = "StatusText";
    /**
     * Keys for refreshPending and refreshNeeded, so a spinner requested before rotation is shown
     * again once the new menu exists.
     */
    private static final String START_PROGRESS_ON_ACTION_STATE_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_STATE_READY = "NeedRefreshAction";

    /**
     * Display and Menu
     */

    /**
     * The currently selected theme.
     */
    /* package */int themeId = -1;

    /**
     * The text currently shown as the track title.
     */
    String statusText;
    private ImageView albumArtView;

    /**
     * Inflated once in onCreateDialog for the track info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Cached track details. A null or empty value hides that section of the dialog, and all of
     * them are saved and restored across configuration changes.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Scroll offset of the track info dialog, taken in onSaveInstanceState while the dialog shows
     * and read back in onCreate.
     */
    int trackInfoScrollY;

    /**
     * The item whose track info is being fetched, or <code>null</code>.
     */
    AudioItem trackInfoItem;

    /**
     * Non-null only after onCreateOptionsMenu and only when refreshNeeded; while it is null a
     * spinner request is stored in refreshPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * Used by onPrepareDialog to post the track-loaded and error runnables, so they run after the
     * current call has returned.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Playback control buttons in our layout.
     */
    private ImageButton playButton, pauseButton, stopButton;

    /**
     * Playback controls and status in our layout.
     */
    private TextView trackTitleView;
    /**
     * Found on first use by setTimeDisplay. Unlike trackTitleView, onStop does not clear it.
     */
    TextView timeCurrentView;

    /**
     * Data
     */

    /**
     * The audio items.
     */
    Playlist playlist;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;

    /**
     * Holds the list view state between onRestoreInstanceState and onResume, which applies it once
     * and clears it.
     */
    private Parcelable listState;

    /**
     * Set when the activity is retained across a configuration change.
     */
    private boolean paused;

    /**
     * The playlist can be expanded and is reloaded in {@link #onRestart()}.
     */
    private boolean playlistExpandable;

    /**
     * True when the spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu applies it.
     */
    private boolean refreshPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;

    /**
     * The "track information" dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * Things we listen for
     */

    private Radio30882$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers it when null, and onStop unregisters it and sets it to null.
     */
    private Radio30882$SetRingtoneReceiver setRingtoneReceiver;

    private Radio30882$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Service Connections
     */

    /**
     * The current audio service or <code>null</code>.
     */
    AudioService audioService;

    /**
     * Player for this audio source, read from {@link PodcastPreferences}.
     */
    private PlayerMode sourceType = PlayerMode.STREAM;

    /**
     * One toast is reused, so quick repeated toggles replace the message rather than queueing
     * several toasts.
     */
    private Toast toast = null;

    /**
     * Indication there is an active connection to {@link #playerConnection}.
     */
    boolean serviceBound = false;

    /**
     * Indication that
     * {@link #bindService(Intent, ServiceConnection, int)}
     * was previously called to create a service connection.
     */
    private boolean bindRequested = false;

    boolean cacheServiceBound;

    /**
     * The audio cache service or <code>null</code>.
     */
    AudioCacheService audioCacheService;

    /**
     * Asynchronous tasks
     */

    /**
     * The asynchronous loader task that needs to be cancelled because the activity is
     * stopped.
     */
    private CacheRefreshTask7 loadTask;

    /**
     * The running "get track info" task.
     */
    Cancelable currentTask;

    /**
     * Layout elements and misc
     */

    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * These flags are fixed at their initial values here. A false flag keeps its item out of the
     * context menu, makes onContextItemSelected ignore it, and with hasShareProvider false the
     * share menu item is removed.
     */
    private boolean hasShareProvider = false;

    /**
     * Other configuration
     */

    boolean timeHidden = false;

    /**
     * Everywhere else.
     */
    SeekBar seekBar;

    /**
     * The same connection objects must be passed to unbindService in onStop that were passed to
     * bindService.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);

    private ServiceConnection audioCacheConnection = new CacheServiceConnectionAlt2(this);

    CacheStore pendingTask;

    /**
     * Updates the current track information while playing or paused.
     */
    RepeatingTask progressTicker = new RepeatingTask(new BlinkRunnableAlt2(this));

    /**
     * Posted with a one-second delay on the time view by refreshPlaybackUi while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressRunnableAlt(this);

    /**
     * Builds the share text for one item. A missing title falls back to the URI, or to "" when the
     * URI is also missing. A real title gets the non-empty album, genre and year joined by commas
     * in parentheses, then a space and the URI when it is public. Example: title "Song", album
     * "A", no genre, year "2001" and a private URI give "Song (A, 2001)". The result is always
     * passed through the listening_to format string.
     */
    private String formatItemTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title == null || title.length() <= 0) {
                title = item.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                }
            } else {
                String album = item.getAlbum();
                String genre = item.getGenre();
                String year = item.getYear();
                boolean albums = album != null && album.length() > 0;
                boolean genres = genre != null && genre.length() > 0;
                boolean years = year != null && year.length() > 0;
                if (albums || genres || years) {
                    title += " (";
                    if (albums) {
                        title += album;
                        if (genres)
                            title += ", " + genre;
                        if (years)
                            title += ", " + year;
                    } else if (genres) {
                        title += genre;
                        if (years)
                            title += ", " + year;
                    } else if (years)
                        title += year;
                    title += ")";
                }
                // The URI is appended only on the titled branch, so an item shown by its URI never
                // lists it twice.
                if (item.hasPublicUri())
                    title += " " + item.getUri();
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Starts {@link SetRingtoneService} to set the item of {@link #playlist} at the index
     * <code>position</code> as the sound of the given <code>type</code>.
     * 
     * @param position
     *            Index of the audio item to use as the ringtone/notification
     *            sound.
     * @param type
     *            Type of ringtone/notification sound.
     */
    private void setAsRingtone(int position, int type) {
        /*
         * The sound is written to the external file system.
         */
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range position yields null and the could-not-get-item toast, rather
                // than an exception from getItem.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    // Live streams are refused with a toast that names the requested sound type.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        /*
                         * A ringtone can only be set on a device with telephony.
                         */
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // onCellular is true when there is no TelephonyManager or when the phone
                        // type is anything but NONE. Only TYPE_RINGTONE on a device reporting no
                        // phone radio is refused; notification and alarm sounds always go through.
                        boolean onCellular = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        if (onCellular || type != RingtoneManager.TYPE_RINGTONE) {
                            // The service receives the item, the playlist folder and the sound
                            // type. Its result comes back as a broadcast to SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file; the reply arrives as a loaded or
     * not-loaded broadcast at the playlist manager receiver, and a not-loaded reply starts an
     * expand. Passing 0 as the age makes any saved copy exceed the limit.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.action.LOAD", null,
                this, Radio30882_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", MANIFEST_FILENAME);
        /*
         * The saved playlist is reloaded when it is older than this.
         */
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The adapter is created on the first call and only given the new playlist afterwards, so list
     * rows are not rebuilt from scratch. The saved first-row index and pixel offset (both 0 when
     * never saved) are then reapplied. A null list skips everything, including the adapter.
     */
    void refreshList(ListView list) {
        if (list != null) {
            BaseAdapter adapter = null;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30882);
                setListAdapter(adapter);
            } else {
                // Any adapter already set is assumed to be a PlaylistAdapter.
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    ((PlaylistAdapter) adapter).setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(SAVED_INSTANCE_LIST_INDEX, 0);
                int top = prefs.getInt(SAVED_INSTANCE_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * The mode goes to both the activity's playlist and the service's playlist, because they can
     * be separate objects. It is then stored by name so getShuffleMode returns it for later
     * builds. commit writes synchronously before the toast is shown.
     */
    private void setShuffleMode(ShuffleMode mode, String success) {
        if (playlist != null)
            playlist.setShuffleMode(mode);
        Playlist audioServicePlayList = null;
        if (audioService != null) {
            audioServicePlayList = audioService.getPlaylist();
        }
        if (audioServicePlayList != null)
            audioServicePlayList.setShuffleMode(mode);
        SharedPreferences appPreferences = getSharedPreferences(
                PREFS, MODE_PRIVATE);
        if (appPreferences != null) {
            SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null) {
                edit.putString(PLAYLIST_MODE, mode.name());
                edit.commit();
            }
        }

        if (success != null && success.length() > 0)
            showToast(success);
    }

    /**
     * The service, the playlist and the preferences each get the mode. Each step is guarded, so
     * with no playlist only the service and the stored value change.
     */
    private void setRepeatMode(RepeatMode mode, String success) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences appPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (appPreferences != null) {
            SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null) {
                edit.putString(REPEAT_MODE, mode.name());
                edit.commit();
            }
        }

        if (success != null && success.length() > 0)
            showToast(success);
    }

    /**
     * setText on the single stored toast changes the message in place; an empty or null message
     * shows nothing.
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
     * Pause is shown only when playing is true and the service is playing this playlist, and
     * exactly one of the two buttons is visible. Example: playing true but the service holds
     * another list leaves play visible and pause gone. Buttons missing from the fields are looked
     * up and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean enablePause = playing && isPlayingThisPlaylist();

        /*
         * Update play button.
         */
        ImageButton nextPlayButton = playButton;
        if (nextPlayButton == null) {
            nextPlayButton = (ImageButton) findViewById(R.id.play);
            playButton = nextPlayButton;
        }
        if (nextPlayButton != null) {
            if (enablePause)
                nextPlayButton.setVisibility(View.GONE);
            else
                nextPlayButton.setVisibility(View.VISIBLE);
        }

        /*
         * Update pause button.
         */
        nextPlayButton = pauseButton;
        if (nextPlayButton == null) {
            nextPlayButton = (ImageButton) findViewById(R.id.pause);
            pauseButton = nextPlayButton;
        }
        if (nextPlayButton != null) {
            if (enablePause)
                nextPlayButton.setVisibility(View.VISIBLE);
            else
                nextPlayButton.setVisibility(View.GONE);
        }
    }

    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }

    /**
     * Tells whether the audio cache holds a file for the given URI.
     */
    boolean isCached(String uri) {
        // Returns false whenever the cache service is not connected, even when the file exists on
        // disk, because the path comes from the service.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Selects the index, pushes the playlist to the service, turns off auto-advance and starts the
     * play action with that track index. The item comes from the adapter, so the index must also
     * be a valid adapter position.
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            /*
             * Update the audio service to reflect any changes in the playlist.
             */
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();

            audioService.setAutoAdvance(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
            startService(intent);
            /*
             * Rebind now rather than waiting for onStart().
             */
            trackTitleView = null;
            // A first play binds the service directly; when already bound, the controls are
            // refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's current
     * track selected where it can be found in the new playlist.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // beginCompare is called before matches, as Playlist's comparison expects.
                Playlist.beginCompare();
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSameList(newPlaylist)) {
                        return;
                    }
                    int itemIndex = oldPlaylist.getCurrentIndex();
                    if (itemIndex == -1
                            || !AudioItem.isSame(oldPlaylist.getItem(itemIndex), audioService.getCurrentItem())) {
                        AudioItem oldItem = audioService.getCurrentItem();
                        if (oldItem != null) {
                            itemIndex = newPlaylist.indexOf(oldItem);
                            if (itemIndex == -1) {
                                itemIndex = newPlaylist.indexOfUri(oldItem.getUri());
                            }
                        } else {
                            itemIndex = -1;
                        }
                    }
                    // -1 or an index past the new list's end leaves the new list's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(itemIndex))
                        newPlaylist.setCurrentIndex(itemIndex);
                }
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * The view is looked up on first use and cached; without a time view the text is dropped.
     */
    void setTimeDisplay(String time) {
        TextView view = timeCurrentView;
        if (view == null) {
            view = (TextView) findViewById(R.id.time_current);
            timeCurrentView = view;
        }
        if (view != null) {
            view.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted. Any other value throws, and every caller
     * here passes one of the three.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is updated even when no view exists yet, so onSaveInstanceState still keeps the
     * title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        TextView view = trackTitleView;
        if (view == null) {
            view = (TextView) findViewById(R.id.track_title);
            trackTitleView = view;
        }
        if (view != null) {
            view.setText(title);
        }
    }

    /**
     * Starts the job that expands the playlist.
     */
    final void expandPlaylist() {
        // Sends an empty template playlist (folder, automatic expand, current shuffle, repeat off,
        // class name) to the playlist manager along with the resource arrays it fills the list
        // from; the manager saves the result after expanding. The spinner shown here is hidden by
        // the playlist manager receiver on the expanded broadcast or on an ERROR_EXPANDING error.
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.action.EXPAND", null,
                this, Radio30882_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistBuilder(this)
                .setFolder("Radio30882/radio_playlist_263172_271569_30882")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setClassName(getClass().getName())
                .build();
        // A null build starts no task, so the current list is shown with a toast and no spinner.
        if (expandedPlaylist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30882_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30882_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30882_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30882_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", MANIFEST_FILENAME);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            /*
             * Show activity at the start of the expand task.
             */
            showRefreshProgress();
        } else {
            /*
             * The task was not started, so show the current list.
             */
            Toast.makeText(Radio30882.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            refreshList(getListView());
        }
    }

    /**
     * Gets the shuffle mode to use.
     *
     * @return The mode.
     */
    final ShuffleMode getShuffleMode() {
        // A stored mode wins over the playlist's own mode. Without one, the playlist's mode is
        // used, then the service's, then SEQUENTIAL.
        String savedMode = getSharedPreferences(PREFS, MODE_PRIVATE).getString(PLAYLIST_MODE, null);
        ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getShuffleMode();
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private void saveListPosition() {
        // Saves the first visible row and the pixel offset of its top (0 when the list has no
        // children), plus the playback state and current index when a playlist exists.
        final int index = getListView().getFirstVisiblePosition();
        final View topView = getListView().getChildAt(0);
        final int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt(SAVED_INSTANCE_LIST_INDEX, index);
                prefsEditor.putInt(SAVED_INSTANCE_LIST_TOP, top);
                if (playlist != null) {
                    prefsEditor.putString(Radio30882.SAVED_INSTANCE_PLAYER_STATE,
                            playlist.getPlaybackState().name());
                    prefsEditor.putInt(Radio30882.SAVED_INSTANCE_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }

    }

    /**
     * Predicate that is satisfied when the audio service is playing this playlist.
     *
     * @return Boolean result.
     */
    final boolean isPlayingThisPlaylist() {
        // This is the check that decides whether controls act on the service or only on the local
        // list cursor.
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }

    /**
     * Picks share text in order. While the service is active, it uses the now-playing text
     * (skipped when empty or the no-track placeholder) followed by a space and the current item's
     * URI when public. Otherwise it uses the selected playlist item through formatItemTitle. When
     * the text is still empty, it falls back to the app title.
     */
    private Intent buildShareIntent() {
        String sharedText = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                sharedText = getString(R.string.listening_to, title);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.hasPublicUri()) {
                if (sharedText.length() > 0)
                    sharedText += " ";
                sharedText += trackItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            sharedText = formatItemTitle(playlist.getCurrentItem());
        }
        if (sharedText.length() == 0)
            sharedText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        final MenuItem target = refreshMenuItem;
        if (target != null) {
            // The refresh item's action view becomes an indeterminate progress layout. Without a
            // menu item, refreshPending records the request for onCreateOptionsMenu.
            target.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else
            refreshPending = true;
    }

    final void hideRefreshProgress() {
        final MenuItem refresh = refreshMenuItem;
        if (refresh != null) {
            // A null action view restores the normal refresh icon. refreshPending is cleared in
            // both cases.
            refresh.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Works only when the service is playing this playlist. An active service gives the title
     * (only if no title view is cached), the position (-1 shows 0:00) and, while playing, a
     * progress update one second later. An inactive service shows 0:00. The buttons always follow
     * isPlaying.
     */
    final void refreshPlaybackUi() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1)
                        setTimeDisplay(TimeFormatter.format(seekPosition));
                    else
                        setTimeDisplay("0:00");

                    if (audioService.isPlaying()) {
                        TextView target = timeCurrentView;
                        if (target != null) {
                            target.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    setTimeDisplay("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Sends the current playlist object to the manager for saving; the saved broadcast that comes
     * back is ignored.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.action.SAVE", null,
                this, Radio30882_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", MANIFEST_FILENAME);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        /*
         * Track the click event.
         */
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service and starts at its current index, or 0 with
     * no playlist. Pause and stop send only the service's action.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int nextId = v.getId();
            if (nextId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (nextId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (nextId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (nextId == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist; otherwise
                // only the local cursor moves and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (nextId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (nextId == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE using the effective mode from
                // getShuffleMode.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (nextId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist
                // the mode reads as OFF, so the tap sets ONE_TRACK on the service only.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                    }
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval = true;
        int nextId = item.getItemId();
        if (nextId != -1) {
            /*
             * Adjust position-in-list for the list offset.
             */
            int position = listOffset + nextId;
            switch (item.getGroupId()) {
                case CONTEXT_GROUP_SET_AS_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_GROUP_SET_AS_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_GROUP_SET_AS_ALARM_SOUND:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {
                                String sharedText = formatItemTitle(shareItem);
                                // formatItemTitle always returns text formatted through
                                // listening_to, so this fallback applies only if that format
                                // yields an empty string.
                                if (sharedText.length() == 0)
                                    sharedText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeId));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case CONTEXT_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            trackItem.getSource().isLiveStream();
                            // Only the item is recorded here; the fetch itself starts in
                            // onPrepareDialog when the progress dialog is prepared.
                            trackInfoItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        // Downloading is offered only for downloadable items that are not live
                        // streams. The bound cache service is called directly; otherwise a
                        // DOWNLOAD intent starts it, with AUTOPLAY carrying the difference between
                        // this group and download-only.
                        if (trackItem != null && trackItem.isDownloadable()
                                && !trackItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                        this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                        trackItem.getUri());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_GROUP_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable()
                                && !trackItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                        this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                        trackItem.getUri());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_GROUP_DOWNLOAD:
                    // This group cancels an in-progress download and needs the bound cache
                    // service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_GROUP_PLAY:
                    playTrack(position);
                    break;
                case CONTEXT_GROUP_PLAY_PLAYLIST:
                    playTrack(position);
                    break;
                case CONTEXT_GROUP_PAUSE:
                    // Pause and stop act only when the chosen row is the current item of the list
                    // the service is playing.
                    if (audioService != null && playlist != null
                            && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case CONTEXT_GROUP_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case CONTEXT_GROUP_CLEAR_CACHED:
                    if (audioService != null && playlist != null) {
                        boolean done = false;
                        // For the item now playing, the player is released before its cache entry
                        // is reset to 0. done is set by the release alone, so rows redraw even
                        // with no cache service.
                        if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.applyPlaylist();
                            audioService.setAutoAdvance(false);
                            audioService.releasePlayer();
                            done = true;
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                                done = true;
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                                done = true;
                            }
                        }
                        if (done) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CONTEXT_GROUP_DELETE_CACHED:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            // Deletion works with or without a bound cache service, using a DELETE
                            // intent in the latter case.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
                                        this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                        trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups, and items with id -1, go to the superclass.
                    retval = super.onContextItemSelected(item);
                    break;
            }
        } else
            retval = super.onContextItemSelected(item);
        return retval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout goes into the stub. setInflatedId(View.NO_ID) lets the inflated root
        // keep the id from its own layout, so findViewById below can reach play, pause and stop.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            /*
             * Inflate the "radio_controls" layout inside the <ViewStub> element.
             */
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null)
                stub.setVisibility(View.GONE);
        }

        /*
         * Set default handlers for playing, pausing, and stopping.
         */
        ImageButton nextPlayButton = playButton;
        if (nextPlayButton == null) {
            nextPlayButton = (ImageButton) findViewById(R.id.play);
            playButton = nextPlayButton;
        }
        if (nextPlayButton != null) {
            nextPlayButton.setOnClickListener(this);
        }

        nextPlayButton = pauseButton;
        if (nextPlayButton == null) {
            nextPlayButton = (ImageButton) findViewById(R.id.pause);
            pauseButton = nextPlayButton;
        }
        if (nextPlayButton != null) {
            nextPlayButton.setOnClickListener(this);
        }

        nextPlayButton = stopButton;
        if (nextPlayButton == null) {
            nextPlayButton = (ImageButton) findViewById(R.id.stop);
            stopButton = nextPlayButton;
        }
        if (nextPlayButton != null) {
            nextPlayButton.setOnClickListener(this);
        }

        /*
         * Decorate the ActionBar for this theme.
         */
        if (themeId == -1) {
            themeId = ActionBarHelper.getAccentColor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeId);
        }

        ListView listView = getListView();
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean upgrade = false;
        if (savedInstanceState != null) {
            /*
             * The track info dialog could have been showing.
             */
            showingTrackInfo = savedInstanceState.getBoolean(SAVED_GETTING_TRACK_INFO_REFRESHING);
            /*
             * The item whose track info was being fetched.
             */
            trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable(SAVED_INSTANCE_RETAINED_TRACK_INFO_ITEM);
            // upgrade is true when a track-info item was saved or the dialog was showing.
            upgrade = trackInfoItem != null ? true : showingTrackInfo;

            /*
             * Retained track information for the dialog.
             */
            trackInfoTitle = savedInstanceState
                    .getString(SAVED_INSTANCE_RETAINED_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState
                    .getString(SAVED_INSTANCE_RETAINED_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState
                    .getString(SAVED_INSTANCE_RETAINED_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState
                    .getString(SAVED_INSTANCE_RETAINED_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(SAVED_INSTANCE_RETAINED_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(SAVED_INSTANCE_RETAINED_TRACK_INFO_DESCRIPTION);

            trackInfoScrollY = savedInstanceState
                    .getInt(SAVED_INSTANCE_RETAINED_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(SAVED_INSTANCE_RETAINED_STATUS_TEXT);
            if (statusText != null) {
                // The restored title is shown at once, before any service broadcast arrives.
                setTrackTitle(statusText);
            }

            /*
             * The refresh progress is shown once the menu exists.
             */
            refreshPending = savedInstanceState.getBoolean(START_PROGRESS_ON_ACTION_STATE_READY);
            refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_STATE_READY);

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is idle, expandability is decided from the track-type and file arrays.
        // An expandable list is loaded from the saved file and gets the refresh item; any other
        // list is built here from the arrays and shown immediately.
        if (!Radio30882_PlaylistManager.isBusy(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio30882_track_types, R.array.Radio30882_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // While track info was being fetched or shown, an age limit of 0 makes any saved
                // copy count as too old.
                long stale = showingTrackInfo || upgrade ? 0 : OLD_FILE_AGE_MILLIS;
                loadPlaylist(stale);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setFolder("Radio30882/radio_playlist_263172_271569_30882")
                        .setTracks(this, R.array.Radio30882_track_files,
                                R.array.Radio30882_track_titles,
                                R.array.Radio30882_track_descriptions,
                                R.array.Radio30882_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // With the manager busy, no new job is started and its broadcast fills the list later.
            // Expandability is recomputed only on a fresh launch, since a restored state already
            // carried it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio30882_track_types, R.array.Radio30882_track_files);
                refreshNeeded = playlistExpandable;
            }

            /*
             * Show the refresh progress while the playlist is expanding.
             */
            if (Radio30882_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Only valid playlist indexes get a menu. The item id is the raw row, not the index, and
        // onContextItemSelected adds listOffset again.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                // An item with no title still gets the track info entry; the generic header is
                // used only when the item is null.
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled)
                menu.add(CONTEXT_GROUP_SET_AS_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(CONTEXT_GROUP_SET_AS_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(CONTEXT_GROUP_SET_AS_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(CONTEXT_GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Used with {@link #onPrepareDialog(int, Dialog)}.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog creates each dialog once and reuses it; onPrepareDialog fills in its contents
        // on every showing.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // Inflated without a parent because AlertDialog hosts it; the view is kept for
                // onPrepareDialog.
                trackInfoView = LayoutInflater
                        .from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)

                        .setView(trackInfoView)

                        .setPositiveButton(android.R.string.ok,
                                new DismissClickListener3(this))

                        .setOnCancelListener(new DismissCancelListener3(this))

                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                // Cancelling the progress dialog is handled by CancelTaskOnCancelListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            }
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
        // The share provider gets its intent when the menu is built, so its text reflects playback
        // at that moment.
        if (hasShareProvider) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for refreshable lists, and a spinner requested before the
        // menu existed is applied now.
        if (refreshNeeded) {
            /*
             * The refresh item is kept only when the playlist can be refreshed.
             */
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        /*
         * Track the exit event.
         */
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        // The running track-info task is cancelled so it does not deliver results to a destroyed
        // activity; the ticker is stopped for the same reason.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        progressTicker.stop();
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row plus listOffset gives the playlist index, and a negative result is ignored.
        int index = position + listOffset;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        // retval false lets ActionBarHelper and then the superclass see the item; the shuffle
        // items and a repeat item chosen with no playlist take that path.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                retval = true;
                break;

            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                retval = true;
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                retval = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                retval = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                retval = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    retval = true;
                } else {
                    retval = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    retval = true;
                } else {
                    retval = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    retval = true;
                } else {
                    retval = false;
                }
                break;

            case R.id.goto_current_track:
                // The list scrolls to the current row only when the service's playlist matches
                // this one and a track is loaded; otherwise a toast says there is no current
                // track.
                if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
                    // Show the row of the track that the service plays.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    retval = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                retval = true;
                break;

            default:
                retval = false;
                break;
        }
        // Evaluation stops at the first true value, so the helper and the superclass run only for
        // unhandled items.
        return retval || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        /*
         * Track the exit event.
         */
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        // The list position is saved on every pause, so refreshList can restore it even after the
        // process ends.
        saveListPosition();
        paused = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section (artist, album, year, Shoutcast, description) shows its heading,
            // underline and text when the value is non-empty, and hides all three otherwise. A
            // missing title shows the no-title text instead of being hidden.
            if (showingTrackInfo && trackInfoView != null) {
                /*
                 * Pre-load text for dialog from cached results.
                 */
                TextView targetView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (targetView != null) {
                    if ((trackInfoTitle != null)
                            && (trackInfoTitle.length() > 0)) {
                        targetView.setText(trackInfoTitle);
                    } else {
                        targetView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View underlineView = trackInfoView.findViewById(R.id.artist_line);
                targetView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.VISIBLE);
                    }
                    if (targetView != null) {
                        targetView.setText(trackInfoArtist);
                        targetView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.GONE);
                    }
                    if (targetView != null) {
                        targetView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                underlineView = trackInfoView.findViewById(R.id.album_line);
                targetView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.VISIBLE);
                    }
                    if (targetView != null) {
                        targetView.setText(trackInfoAlbum);
                        targetView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.GONE);
                    }
                    if (targetView != null) {
                        targetView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView
                        .findViewById(R.id.year_heading);
                underlineView = trackInfoView.findViewById(R.id.year_line);
                targetView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.VISIBLE);
                    }
                    if (targetView != null) {
                        targetView.setText(trackInfoYear);
                        targetView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.GONE);
                    }
                    if (targetView != null) {
                        targetView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                underlineView = trackInfoView.findViewById(R.id.shoutcast_line);
                targetView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null)
                        && (trackInfoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.VISIBLE);
                    }
                    if (targetView != null) {
                        targetView.setText(trackInfoShoutcast);
                        targetView.setVisibility(View.VISIBLE);
                    }
                } else {
                    /*
                     * Hide the entire section if we have no Shoutcast data.
                     */
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.GONE);
                    }
                    if (targetView != null) {
                        targetView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView
                        .findViewById(R.id.description_heading);
                underlineView = trackInfoView.findViewById(R.id.description_line);
                targetView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.VISIBLE);
                    }
                    if (targetView != null) {
                        targetView.setText(trackInfoDescription);
                        targetView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the newly visible description
                            // has been laid out.
                            scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
                        }
                    }
                } else {
                    /*
                     * Hide the entire section if we have no description.
                     */
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (underlineView != null) {
                        underlineView.setVisibility(View.GONE);
                    }
                    if (targetView != null) {
                        targetView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Chooses how details are fetched. A live stream is read from its URL. An asset file
            // is opened relative to the playlist folder and scanned. Anything else is loaded from
            // its URI as a file path. A null item posts the error runnable.
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                if (trackItem.getSource().isLiveStream()) {
                    trackInfoItem = trackItem;
                    RadioMetadataUpdaterAlt taskParam = new RadioMetadataUpdaterAlt(
                            this, trackItem);

                    /*
                     * Create the loader for the activity.
                     */
                    currentTask = new UrlLoadTask(taskParam);

                    ((UrlLoadTask) currentTask).execute(new String[] {
                            trackItem.getUri()
                    });
                } else {
                    trackInfoItem = trackItem;
                    ItemInfoHandlerAlt taskParam = new ItemInfoHandlerAlt(this,
                            trackItem);

                    if (trackItem.isAsset()) {
                        /*
                         * Create the scanner for the activity.
                         */
                        currentTask = new MetadataLoadTask(taskParam);

                        try {
                            /*
                             * Asset files are looked up relative to the playlist folder.
                             */
                            String fileName = trackItem.getUri();
                            // Example: folder F and URI a.mp3 open the asset F/a.mp3; a null or
                            // empty folder uses the URI alone.
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            if (folderName != null && !"".equals(folderName))
                                fileName = folderName + "/" + fileName;

                            AssetFileDescriptor afd = getAssets().openFd(fileName);

                            ((MetadataLoadTask) currentTask)
                                    .execute(new AssetFileDescriptor[] {
                                            afd
                                    });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and the
                            // loaded runnable is posted, so the waiting state still ends.
                            e.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new TrackLoadedRunnable(this, trackItem));
                        }
                    } else {
                        /*
                         * Create the loader for the activity.
                         */
                        currentTask = new FileLoadTask(taskParam);

                        /*
                         * Start the task passing one parameter; a file path.
                         */
                        ((FileLoadTask) currentTask).execute(new String[] {
                                trackItem.getUri()
                        });
                    }
                }
            } else {
                if (mainHandler != null)
                    mainHandler.post(new TrackInfoErrorRunnable4(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are refreshed on return. An EXPANDED status starts a new expand,
        // SAVED reloads with the one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30882_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(OLD_FILE_AGE_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept here and applied in onResume, after the adapter may have been
        // set.
        listState = savedInstanceState.getParcelable(SAVED_INSTANCE_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and cleared, so later resumes keep the user's scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set on a configuration-change teardown; the next onPause clears it.
        paused = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is taken live, and so is the dialog's scroll offset while it shows. The
        // remaining values are saved as they stand, and onCreate and onRestoreInstanceState read
        // each of these keys back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(SAVED_INSTANCE_LIST_STATE, listState);

        if (trackInfoItem != null) {
            outState.putParcelable(SAVED_INSTANCE_RETAINED_TRACK_INFO_ITEM, trackInfoItem);
        }
        outState.putBoolean(SAVED_GETTING_TRACK_INFO_REFRESHING, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(SAVED_INSTANCE_RETAINED_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(SAVED_INSTANCE_RETAINED_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(SAVED_INSTANCE_RETAINED_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(SAVED_INSTANCE_RETAINED_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(SAVED_INSTANCE_RETAINED_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(SAVED_INSTANCE_RETAINED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(SAVED_INSTANCE_RETAINED_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_ON_ACTION_STATE_READY, refreshPending);
        outState.putBoolean(NEED_REFRESH_ACTION_STATE_READY, refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString(SAVED_INSTANCE_RETAINED_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);

        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getPlayerMode(this);

        /*
         * Re-attach to the audio service.
         */
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // Bind the audio cache service; its connection sets cacheServiceBound
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        /*
         * Create and register Intent receivers.
         */
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio30882$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                AppReceivers.register(this, audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio30882$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                AppReceivers.register(this, setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio30882$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                AppReceivers.register(this, playlistManagerReceiver, intentFilter);

        }

        // Brings the controls up to date with the service's current state; it does nothing until
        // the service reference exists.
        refreshPlaybackUi();

    }

    @Override
    protected void onStop() {
        super.onStop();
        /*
         * Save the track list for the next run.
         */
        if (playlistExpandable && !Radio30882_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding resets both flags, so onStart binds again on the next start.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so setTrackTitle and the seek-bar handling look them up again.
        // hideRefreshProgress also clears refreshPending.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        /*
         * Track the end of the user's "session."
         */
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
