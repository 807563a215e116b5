/*
 * Shows the radio playlist in a list and controls playback through a bound AudioService. onStart
 * binds the audio and cache services and registers three broadcast receivers, which write back
 * into this activity's package-visible fields; onStop undoes all of it and saves an expandable
 * playlist. The playlist is either built from resource arrays or, when expandable, loaded or
 * expanded by the playlist manager service, whose broadcasts then install it. List taps, buttons
 * and menus become service intents, shuffle and repeat choices persist in shared preferences, and
 * track-info dialogs load metadata asynchronously and survive recreation through the saved
 * instance state.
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
import android.widget.ListAdapter;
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
 * Lists the tracks of the radio playlist and controls playback through the audio service.
 */
public class Radio30885 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

    /**
     * -1 means not chosen yet. onCreate replaces it with ActionBarHelper's accent colour, which
     * onStart reapplies and the share text passes along when asking for the app title.
     */
    int themeColor = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerMode playerType = PlayerMode.STREAM;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Created once by showToast and given new text after that, so quick mode changes replace the
     * message on screen instead of queueing one toast per tap.
     */
    private Toast toast = null;

    /**
     * Package-visible so the receivers and service connection can use it. It is null before the
     * bind delivers a service and after onDestroy, so callers check it first.
     */
    AudioService audioService = null;
    /**
     * serviceBound marks a live binding and bindRequested a bind already asked for. onStart binds
     * only when both are false, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Each flag decides whether onCreateContextMenu offers that item and whether
     * onContextItemSelected acts on it. As initialised, only sharing is enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * The refresh action item, kept so showProgress and hideProgress can swap a spinner in and
     * out. It is null when the menu has no refresh item or has not been built yet.
     */
    private MenuItem refreshItem;

    AudioCacheService cacheService;

    /**
     * Set to true in onRetainNonConfigurationInstance and reset on the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for expandable
     * playlists and is carried across recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean shareAvailable = false;
    /**
     * onStart binds the cache service while this is false, and onStop unbinds only if it is true,
     * then resets it.
     */
    boolean cacheBound = false;
    boolean timeHidden = false;

    // Playlist
    Playlist playlist;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand. It
     * controls loading in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private Radio30885$PlaylistManagerReceiver playlistReceiver;
    CacheStore playlistTask;

    /**
     * Added to list positions to get playlist indices, and subtracted again when selecting a row
     * from a playlist index.
     */
    private int playlistOffset;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show the spinner once the item is created. It is saved across recreation.
     */
    private boolean refreshPending;

    // UI components
    TextView timeCurrentView;
    /**
     * Package-visible for the audio receiver. onStop sets it to null, and the Stopped handler
     * looks it up again.
     */
    SeekBar seekBar;
    /**
     * Cached title view. Setting it to null (in onStop or playTrack) makes updatePlaybackUi fetch
     * the title from the service again.
     */
    private TextView trackTitleView;
    private ImageView imageView;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask30885 loadTask;
    private View trackInfoView;

    /**
     * Built on the thread that creates the activity, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
     * so later resumes do not scroll back.
     */
    private Parcelable listState;

    // Service binding and broadcasts

    /**
     * Handles broadcasts from the audio service during playback.
     */
    private Radio30885$AudioServiceReceiver audioReceiver;

    /**
     * Handles broadcasts from the set-ringtone service.
     */
    private Radio30885$SetRingtoneReceiver ringtoneReceiver;

    // Service connections

    private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);

    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

    // Dialog ids
    private static final int DIALOG_ABOUT = 0;

    /**
     * Dialog ids for showDialog. The getting-info dialog is an indeterminate progress dialog, and
     * onPrepareDialog starts the metadata load for it.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Item whose track info is being fetched
    AudioItem trackInfoItem;
    /**
     * The running metadata load. onDestroy cancels it, and a failed asset open clears it.
     */
    Cancelable trackInfoTask;
    /**
     * Metadata shown by the track info dialog. These fields are saved in onSaveInstanceState and
     * read back in onCreate, so the dialog can be filled again after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // State
    boolean showingTrackInfo;
    /**
     * Scroll offset of the description, read from the live dialog when state is saved. onCreate
     * restores it, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no-track string, and it is saved across recreation.
     */
    String statusText;

    /**
     * Timer for the elapsed-time label.
     */
    RepeatingTask timeUpdater = new RepeatingTask(new AltVisibilityBlinkRunnable(this));

    /**
     * Task for updating the elapsed-time display.
     */
    Runnable positionUpdater = new AltProgressUpdateRunnable(this);

    /*
     * Activity methods
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is notified before the default handling finishes the activity.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by view id. Those without a service act only on the local playlist
        // or show a toast.
        if (view == null) return;

        int id = view.getId();
        // Play hands the activity's playlist to the service before starting it, so the service
        // plays the list shown here. The track index falls back to 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncState();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentTrackIndex() : 0);
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service only while it is playing this list.
            // Otherwise only the local current track moves, and rows redraw to mark it.
            if (isServicePlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as shuffle on, so a tap always toggles between
            // the two modes.
            if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
            } else {
                setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
            }
        } else if (id == R.id.indicator_repeat_box) {
            // With no playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
            RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

            // Cycle: OFF to ONE_TRACK to ALL_TRACKS to OFF
            switch (repeatMode) {
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = true;
        // Items were added with the list position as their id, so adding playlistOffset below
        // gives the playlist index. An id of -1 goes straight to the superclass.
        int index = menuItem.getItemId();

        // Selected nothing - nothing to do
        if (index == -1) return super.onContextItemSelected(menuItem);

        // Correct for playlist offset
        index += playlistOffset;

        switch (menuItem.getGroupId()) {
            // Groups 1 to 3 set the track as ringtone, notification or alarm sound. Each acts only
            // while its flag is on, the same flag that decided whether onCreateContextMenu added
            // the item.
            case 1:
                if (ringtoneEnabled) setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (notificationEnabled) setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (alarmEnabled) setAsSound(index, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                // Shares the selected track's description as plain ACTION_SEND text. A missing
                // playlist or item shows a toast instead, and then no activity is started.
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem playingItem = playlist.getItem(index);
                        if (playingItem != null) {
                            String status = getTrackDescription(playingItem);
                            if (status.length() == 0) {
                                status = getString(R.string.listening_to,
                                        ActionBarHelper.getAppTitle(this, themeColor));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, status);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        item.getTrackType().isLiveStream();
                        // Kept in the field because onPrepareDialog for the progress dialog reads
                        // it to start the metadata load, and onSaveInstanceState keeps it across
                        // recreation.
                        trackInfoItem = item;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            // Groups 14 and 15 both start playback of the chosen track.
            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16:
                // Pause the selected track if it is the service's current one
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
                    // This acts only on the track the service is on in this same list. It syncs
                    // the service and clears its pending-resume flag before sending the pause
                    // intent.
                    audioService.syncState();
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                // Stop the selected track if it is the service's current one
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
                    // Same guard as pause: another list's track, or a non-current track, is left
                    // alone.
                    audioService.syncState();
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // For the service's current track, the service position is reset and the cache
            // service's int for the URI is set to 0. For any other track only the cache entry is
            // zeroed, if a cache service is bound. Rows redraw only when one of these ran.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
                        audioService.syncState();
                        audioService.setResumePending(false);
                        audioService.resetPosition();
                        if (cacheService != null) {
                            cacheService.putInt(playlist.getUriAt(index), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.putInt(playlist.getUriAt(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }

                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;

            // Deletion goes through the bound cache service when it is available. Otherwise a
            // DELETE intent with the item URI starts the cache service.
            case 19:
                // Delete from cache
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(item.getUri());
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
                                    this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            // Cancelling works only through a bound cache service. With none bound, nothing
            // happens.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        cacheService.cancelDownload(item.getUri());
                    }
                }
                break;

            // Groups 11 and 12 download a cacheable track that is not a live stream. They differ
            // only in the flag: true for 11 and false for 12, passed as the third argument or as
            // the AUTOPLAY extra.
            case 11:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                    this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                    this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                // Unknown groups fall back to the framework, whose result becomes the return
                // value.
                handled = super.onContextItemSelected(menuItem);
                break;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is filled with the radio controls layout. -1 is View.NO_ID, so the
        // inflated root keeps its own id. The stub is hidden if inflation returns nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();

            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Track buttons
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        // Buttons are looked up only if not already known, the same lazy lookup
        // updatePlayPauseButtons uses. A button missing from the layout simply gets no listener.
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        // Set theme color
        if (themeColor == -1) {
            // Chosen once per instance. A recreated activity starts at -1 again and reads the
            // colour anew.
            themeColor = ActionBarHelper.getAccentColor(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeColor);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        // Set background
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(2134061875);

        // Handle activity restoration
        boolean gotGettingTrackInfo = false;

        // State is restored before the playlist is set up, because showingTrackInfo and a pending
        // track-info item decide the maximum playlist age below.
        if (savedInstanceState != null) {
            // Screen orientation change or process recreation after background kill.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                gotGettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // Only a saved title is reapplied. With null, the title view keeps its layout text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Expand playlist if needed

        if (!Radio30885_PlaylistManager.isLoading(this)) {
            // With no load already running, an expandable playlist is requested from its saved
            // file. Otherwise the playlist is built at once from the four resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30885_track_types,
                    R.array.Radio30885_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 0 while a track-info dialog is showing or pending, and otherwise
                // 86400000 ms, which is 24 hours.
                long maxAgeInMillis = showingTrackInfo || gotGettingTrackInfo ? 0L : 86400000L;
                loadPlaylist(maxAgeInMillis);
            } else {
                // Build playlist from arrays of static resources
                playlist = new PlaylistBuilder(this).setFolder("Radio30885/radio_playlist_263172_271569_30885")
                        .setResources(this, R.array.Radio30885_track_files, R.array.Radio30885_track_titles,
                                R.array.Radio30885_track_descriptions, R.array.Radio30885_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName()).build();
                // Creates the adapter for the new playlist and scrolls to the position
                // savePlaylistState stored.
                restoreListState(listView);
            }
        } else {
            // A load is already running, so the playlist receiver installs the result when the
            // manager broadcasts it. On a first start the expandable flags are only recomputed
            // here.
            if (savedInstanceState == null) {
                // Startup
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30885_track_types,
                        R.array.Radio30885_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion in progress shows the spinner. Before the menu exists, showProgress
            // only records refreshPending.
            if (Radio30885_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys then control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds for the list view registered in onCreate. The playlist index is the row
        // position plus playlistOffset.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + playlistOffset;

        // Nothing is added when there is no playlist or the index is out of range.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each item stores the list position, not the playlist index, as its id.
                // onContextItemSelected adds playlistOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill its fields each time the
                // dialog is shown.
                trackInfoView =  LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickFlagListener30885(this))
                        .setOnCancelListener(new CancelFlagListener30885(this))
                        .create();
                break;

            // The dialog only waits here. onPrepareDialog, which runs before each showing, starts
            // the load and chooses the loader.
            case DIALOG_GETTING_TRACK_INFO: {
                // Show indeterminate progress dialog - should be cancelable
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelListener30885(this));
                dialog = progress;
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // With sharing available, the share item's action provider gets a fresh intent that
        // describes the current track.
        if (shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the radio menu, so its items follow the radio ones.
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only while a refresh action is needed. A spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (refreshPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Tracking and super come first. The fields below are then released, including the timer
        // that would otherwise keep running.
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        // Clear components

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Cleared so nothing here still refers to a pending lookup item or to the bound service
        // after destruction.
        trackInfoItem = null;
        audioService = null;
        timeUpdater.stop();

        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps map to playlist indices the same way context items do. A negative index is ignored,
        // while the superclass still sees the click.
        int index = position + playlistOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;

        switch (menuItem.getItemId()) {
            case R.id.refresh:
                // The list position is saved first, then the manager service is asked to rebuild
                // the playlist while the spinner shows.
                savePlaylistState();
                expandPlaylist();
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                break;

            // Shuffle choices return false even after the mode is applied, so ActionBarHelper and
            // the superclass still see the item.
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            // Repeat choices apply only when there is a playlist. Without one the item is passed
            // on as unhandled.
            case R.id.repeat_mode_off:
                if (playlist != null) setRepeatMode(RepeatMode.OFF, null);
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) setRepeatMode(RepeatMode.ONE_TRACK, null);
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:

                // Jumps only when the service is playing a matching list with a loaded track. The
                // row is the playlist index minus playlistOffset, and otherwise a toast says there
                // is no current track.
                if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
                    // Show the row of the track that the service plays.
                    getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svcIntent);
                }
                break;

            default:
                handled = false;
                break;
        }

        // Unhandled items go to ActionBarHelper, then to the superclass. Evaluation stops at the
        // first one that returns true.
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();

        // The scroll position and current track are stored on every pause, so a later
        // restoreListState can return to them.
        savePlaylistState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set. Otherwise the dialog keeps
            // whatever it showed before.
            if (!showingTrackInfo) {
                return;
            }

            if (trackInfoView != null) {
                TextView v = (TextView) trackInfoView.findViewById(R.id.title_text);

                // Update title

                if (v != null) {
                    // An empty or missing title shows the no-title string instead of hiding the
                    // row, unlike the fields below.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        v.setText(trackInfoTitle);
                    } else {
                        v.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Update artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                // Each metadata field follows the same rule: a non-empty value shows its heading,
                // divider line and text, and an empty or null value hides all three.
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                v = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoArtist);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (v != null) v.setVisibility(View.GONE);
                }

                // Update album

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                v = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoAlbum);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (v != null) v.setVisibility(View.GONE);
                }

                // Update year

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                v = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoYear);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (v != null) v.setVisibility(View.GONE);
                }

                // Update Shoutcast

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                v = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoShoutcast);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (v != null) v.setVisibility(View.GONE);
                }

                // Update description

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                v = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);

                    if (v != null) {
                        v.setText(trackInfoDescription);
                        v.setVisibility(View.VISIBLE);

                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll view gets a posted runnable, so it runs after this method
                        // returns and the new text is in place.
                        if (scroll != null) scroll.post(new ScrollToPositionRunnable30885(this, scroll));
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (v != null) v.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The progress dialog starts the real load. The loader depends on the item: live
            // streams are read from their URI, packaged assets through a file descriptor, and
            // anything else as a file.
            AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Live streams are read from their URI
                    trackInfoItem = item;
                    MetadataLoadedCallback callback = new MetadataLoadedCallback(this, item);
                    UrlLoadTask task = new UrlLoadTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback30885 callback = new TrackInfoCallback30885(this, item);

                    if (item.isAsset()) {
                        // Assets are packaged
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;

                        try {
                            String url = item.getUri();
                            // Asset paths are relative to the playlist folder, e.g. uri "a.mp3"
                            // becomes "Radio30885/radio_playlist_263172_271569_30885/a.mp3". An
                            // empty folder leaves the uri unchanged.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio30885/radio_playlist_263172_271569_30885";

                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // The task and item are cleared before posting, so a later
                            // onSaveInstanceState no longer stores a pending track-info item.
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable30885(this, item));
                            }
                        }
                    } else {
                        // Anything else is an external file
                        FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no item to look up, an error runnable is posted instead of starting a load.
                handler.post(new UnableToGetTrackInfoRunnable30885(this));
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

        // Only expandable playlists are refreshed on restart.
        if (playlistExpandable == false) return;

        ActivityTracker.restartSession();
        // An EXPANDED status runs expansion again, and a SAVED status reloads the file with a
        // 24-hour maximum age. Any other status leaves the playlist as it is.
        PlaylistStatus status = Radio30885_PlaylistManager.getStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            long maxAgeInMillis = 86400000L;
            loadPlaylist(maxAgeInMillis);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied once and then cleared, so a later resume without a restore does not scroll
            // back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change recreation in progress. The next onPause sets it back to
        // false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save activity state

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Stored only when set. onCreate treats its presence as a track-info lookup in progress
        // and passes max age 0 when loading.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is read from the live dialog only while it is showing. Otherwise none is
        // written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Spinner and refresh-item flags, so a recreated activity's menu matches the one it
        // replaces.
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);

        // Update theme if necessary
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyAccentColor(actionBar, themeColor);


        playerType = PodcastPreferences.getPlayerMode(this);

        // Bind to service
        if (serviceBound == false && bindRequested == false) {
            // The flag is set before binding so a second onStart before the connection callback
            // does not bind again.
            bindRequested = true;
            Intent svcIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
                    AudioService.class);
            // The same player-type extra is put on the play intents in onClick.
            svcIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the broadcast receivers

        if (audioReceiver == null) {
            // Each receiver is registered only while its field is null. onStop unregisters it and
            // sets the field back to null, so every start registers it once.
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio30885$AudioServiceReceiver(this);
            AppReceivers.register(this, audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio30885$SetRingtoneReceiver(this);
            AppReceivers.register(this, ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio30885$PlaylistManagerReceiver(this);
            AppReceivers.register(this, playlistReceiver, filter);
        }

        // Has no effect until audioService is set and is playing this activity's list.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager service is already saving.
        if (playlistExpandable && !Radio30885_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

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

        // Cached views are dropped. The setters look them up again, and updatePlaybackUi sets the
        // title from the service because trackTitleView is null.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and any deferred request before the activity leaves the screen.
        hideProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the share text. It prefers the service's current track: the listening-to string
     * around its now-playing text (unless that is the no-track string), plus the URI for items
     * that show it. Without a service track it uses the playlist's current item, and with an empty
     * result it uses the app title.
     */
    private Intent createShareIntent() {
        String status = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (status.length() > 0) {
                    // A space separates the title part from the URI only when both are present.
                    status += " ";
                }

                status += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            status = getTrackDescription(item);
        }

        if (status.length() == 0) {
            status = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);
        return intent;
    }

    private String getTrackDescription(AudioItem item) {
        // Builds "Title (Album, Artist, Year)" from the parts that are not empty. For example,
        // title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". With no
        // parts the parentheses are left out.
        String status = "";

        if (item != null) {
            status = item.getTitle();
            if (status != null && status.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0 ? true : false);
                boolean hasArtist = (artist != null && artist.length() > 0 ? true : false);
                boolean hasYear = (year != null && year.length() > 0 ? true : false);

                if (hasAlbum || hasArtist || hasYear) {
                    status += " (";

                    if (hasAlbum) {
                        status += album;
                        if (hasArtist) {
                            status += ", " + artist;
                        }
                        if (hasYear) {
                            status += ", " + year;
                        }
                    } else if (hasArtist) {
                        status += artist;
                        if (hasYear) {
                            status += ", " + year;
                        }
                    } else if (hasYear) {
                        status += year;
                    }

                    status += ")";
                }

                // A URI is added only for items that show it, after a space if text already
                // precedes it.
                if (item.showsUri()) {
                    if (status.length() > 0) {
                        status += " ";
                    }

                    status += item.getUri();
                }
            } else {
                // If there is no title, just use the URI
                status = item.getUri();

                // A null URI becomes an empty string, so the formatted result never contains
                // "null".
                if (status == null || status.length() <= 0) {
                    status = "";
                }
            }
        }

        // Every path, including a null item, is wrapped in the listening-to string.
        return getString(R.string.listening_to, status);
    }

    /**
     * Makes index the playlist's current track. With a bound service it also hands the list over
     * and starts playback there.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // Set even when no service is available, so a later Play press starts from this track.
            playlist.setCurrentTrackIndex(index);
        }

        // The index is passed straight to the adapter, which must hold an item at that position.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncState();
            audioService.setResumePending(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached view makes updatePlaybackUi set the title from the service
            // again.
            trackTitleView = null;

            // If the activity is not bound yet, the same play intent is used to bind. Otherwise
            // the UI refreshes at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private void savePlaylistState() {
        // Stores the first visible row and its top offset. For example, row 5 scrolled up 12 px
        // gives listIndex 5 and listTop -12, which restoreListState passes to setSelectionFromTop.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = firstView == null ? 0 : firstView.getTop();

        // Save current list position
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);

                // Player state and current track go into the same activity preferences, but only
                // when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }

                editor.commit();
            }
        }
    }

    private void setAsSound(int index, int typeId) {

        // Requires mounted external storage and a valid item that is not a live stream. Each
        // failed check shows its own toast naming the sound type.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream, getTypeName(typeId));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE
                        // blocks setting a ringtone, while notification and alarm sounds are still
                        // allowed.
                        boolean isPhone = true;

                        if (telephonyManager != null) {
                            int phoneType = telephonyManager.getPhoneType();
                            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                                isPhone = false;
                            } else {
                                isPhone = true;
                            }
                        }

                        if (!isPhone && typeId == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The item, playlist folder and sound type go to SetRingtoneService.
                            // Its broadcasts are the actions the ringtone receiver listens for.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", typeId);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getTypeName(typeId));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException, and every caller here passes one of the three.
     */
    private String getTypeName(int typeId) {
        String typeName = null;

        switch (typeId) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + typeId);
        }

        return typeName;
    }

    /**
     * Asks the manager service to load the saved playlist file, accepting it up to the given age.
     * The playlist receiver handles the LOADED or NOT_LOADED broadcast that follows.
     */
    private void loadPlaylist(long maxAgeInMillis) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.action.LOAD", null, this,
                Radio30885_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30885_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's
     * current track and playback state when the service plays the same list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getGlobalAttributes();

                // The service's list counts as this screen's if it matches the old playlist or is
                // the same list as the new one. Otherwise the method returns without touching the
                // service.
                if (servicePlaylist.matches((Object) playlist) || servicePlaylist.isSamePlaylist(newPlaylist)) {

                    // The service's own index is kept only if the item there is the one it is
                    // playing. Otherwise the playing item is searched in the new list, first as an
                    // item and then by URI; e.g. if the tracks were reordered and the playing URI
                    // now sits at 4, index becomes 4.
                    int index = servicePlaylist.getCurrentTrackIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Get index using AudioItem or URI
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOfItem(audioItem);
                            if (index == -1) index = newPlaylist.indexOfUri(audioItem.getUri());
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one outside the new list, leaves the new list's current
                    // track unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentTrackIndex(index);
                    }
                } else {
                    return;
                }

                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            // Reached directly when the service had no playlist. In that case no index or playback
            // state is copied before the hand-over.
            audioService.setPlaylist(newPlaylist);
            audioService.syncState();
        }
    }

    /**
     * Returns the cacheService field as it is, which may be null.
     */
    public AudioCacheService getAudioCacheService() {
        return cacheService;
    }

    /**
     * Tells whether the cache holds a file for the given URI.
     */
    boolean isCached(String uri) {
        // A null or empty URI, or no bound cache service, reports false without touching the file
        // system.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedPath(uri)).exists();
    }

    final void updatePlaybackUi() {
        // Does nothing unless the service is bound and playing this activity's list.
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title comes from the service only when no title view is cached, e.g. after
                // onStop or playTrack cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int duration = audioService.getCurrentPosition();
                // A position of -1 shows 0:00. Any other value is formatted by TimeFormatter.
                if (duration != -1) {
                    String timeDisplay = TimeFormatter.format(duration);
                    setCurrentTimeText(timeDisplay);
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // While playing, positionUpdater is posted on the label one second later to
                    // advance the elapsed time.
                    if (timeCurrentView != null) timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * False without a service or a playlist. Otherwise it is whether isSamePlaylist considers the
     * service's list the same as this one.
     */
    final boolean isServicePlayingPlaylist() {
        if (audioService == null) return false;
        if (playlist == null) return false;
        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    void updatePlayPauseButtons(boolean forceShowPlay) {
        // The pause button shows and play hides only when forceShowPlay is true and the service is
        // playing this list. For example, true while another list plays still shows play.
        boolean isPlaying = (forceShowPlay && isServicePlayingPlaylist() ? true : false);

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(ImageButton.GONE);
            } else {
                playButton.setVisibility(ImageButton.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(ImageButton.VISIBLE);
            } else {
                pauseButton.setVisibility(ImageButton.GONE);
            }
        }

    }

    /**
     * Gets the shuffle mode to use for the playlist.
     * @return The shuffle mode.
     */
    final ShuffleMode getPlaylistMode() {
        // A saved PLAYLIST_MODE name wins. Without one, the mode comes from the playlist, then the
        // service, then SEQUENTIAL. A saved name that is not a ShuffleMode constant makes valueOf
        // throw IllegalArgumentException.
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode mode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private void setPlaylistMode(ShuffleMode mode, String msg) {
        // Applies the mode to both the local and the service playlist, then saves it as
        // PLAYLIST_MODE, which getPlaylistMode reads before anything else.
        if (playlist != null) playlist.setShuffleMode(mode);

        // Set mode for currently playing list, if one exists
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
        }

        // Update the preferences
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu selections pass null, so only the indicator taps show a toast.
        if (msg != null && msg.length() > 0) showToast(msg);
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The service and playlist get the mode directly. It is also stored as REPEAT_MODE in the
        // same preferences as the shuffle mode, and a null or empty message shows no toast.
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);

        // Update the preferences
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    private void showToast(String msg) {
        if (msg == null || msg.length() <= 0) return;

        // One toast is created on first use and given new text after that, so a new message
        // replaces the previous one on screen.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (toast != null) {
            toast.setText(msg);
            toast.show();
        }
    }

    void setCurrentTimeText(String displayTime) {
        // The label is looked up lazily. If the layout has none, the text is dropped.
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setText(displayTime);
    }

    void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so saved state and the receivers'
        // comparisons see the latest title.
        statusText = text;

        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    void restoreListState(ListView listView) {
        if (listView == null) return;

        // The first call creates the PlaylistAdapter with the radio row layout. Later calls swap
        // the playlist into the existing adapter, which must be a PlaylistAdapter for the cast to
        // succeed.
        if (getListAdapter() == null) {
            ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30885);
            setListAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null)  adapter.setPlaylist(playlist);
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // The position comes from savePlaylistState. With nothing saved, the list starts at
            // row 0 with offset 0.
            int listIndex = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, top);
        }
    }

    final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.action.EXPAND", null, this,
                Radio30885_PlaylistManager.class);
        // The manager receives a playlist built without setResources, the ids of the four resource
        // arrays and the file name, and is asked to save after expanding. Its PLAYLIST_EXPANDED
        // broadcast brings the result back.
        Playlist local = new PlaylistBuilder(this).setFolder("Radio30885/radio_playlist_263172_271569_30885")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName()).build();

        // If the builder returns null, a toast reports the failure and the list is rebound to the
        // current playlist.
        if (local != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", local);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30885_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30885_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30885_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30885_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30885_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // The spinner appears now, or later through refreshPending once the menu exists. A
            // PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Sends the current playlist to the manager service to be written to the same file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.action.SAVE", null, this,
                Radio30885_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30885_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    private void showProgress() {
        // With the refresh item present, the spinner replaces it at once. Otherwise refreshPending
        // records the request for onCreateOptionsMenu.
        if (refreshItem != null) {
            // Place an indeterminate progress widget in the refresh action's position in the action bar
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideProgress() {
        // Restores the refresh icon, if there is one, and cancels any deferred spinner request.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }
}
