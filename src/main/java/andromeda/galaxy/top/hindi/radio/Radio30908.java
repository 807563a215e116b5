/*
 * Shows a radio playlist as a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback by sending intents to a bound AudioService. onStart binds the
 * audio and cache services and registers three receivers; onStop saves, unbinds and unregisters
 * them. The fields those receivers write (audioService, playlist, seekBar, statusText,
 * trackHelper) therefore stay live only between the two calls. A playlist comes either straight
 * from resource arrays or, when expandable, from Radio30908_PlaylistManager, whose results return
 * as broadcasts. Track details load in the background behind a progress dialog and then appear in
 * a second dialog.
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

public class Radio30908 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

    /**
     * Asset path given to PlaylistBuilder; when no playlist exists, onPrepareDialog also uses it
     * as the folder prefix for asset tracks.
     */
    private static final String PLAYLIST_RESOURCE = "Radio30908/radio_playlist_263172_271569_30908";
    /**
     * File name the playlist manager uses when saving, loading and expanding this screen's
     * playlist.
     */
    private static final String PLAYLIST_FILE = "Radio30908_playlist.json";
    /**
     * STATE_TOP and STATE_INDEX_NAME are keys in the activity's private preferences:
     * savePlaybackState writes the first visible row and its pixel offset, and updateList restores
     * them.
     */
    private static final String STATE_TOP = "listTop";
    /**
     * Key for the ShuffleMode name in the shared AudioActivity preferences; getPlaylistMode reads
     * it before falling back to the playlist or the service.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * setRepeatMode stores the RepeatMode name under this key in the same shared preferences file.
     */
    static final String REPEAT_MODE = "REPEAT_MODE";

    private static final String STATE_INDEX_NAME = "listIndex";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate, or in
     * onRestoreInstanceState for the list state. They let the details dialog, its scroll offset,
     * the status title and the refresh state survive recreation.
     */
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_LIST_STATE = "listState";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * Ids for showDialog; id 0, also handled in onCreateDialog, opens the about dialog.
     */
    private static final int DIALOG_PROGRESS_TRACK_INFO = 3;
    private static final int DIALOG_TRACK_INFO = 2;

    // Context menu group ids
    private static final int SET_RINGTONE_ID = 1;
    /**
     * Each context item uses one of these as its group id and the clicked row position as its item
     * id; onContextItemSelected adds listOffset back to get the playlist index.
     */
    private static final int SET_NOTIFICATION_ID = 2;
    private static final int SET_ALARM_ID = 3;
    private static final int SHARE_ID = 4;
    private static final int GET_TRACK_INFO_ID = 6;
    private static final int ADD_TO_CACHE_PLAY_ID = 11;
    private static final int ADD_TO_CACHE_STREAM_ID = 12;
    private static final int CANCEL_CACHE_ID = 13;
    private static final int PLAY_FROM_CACHE_ID = 14;
    private static final int PLAY_FROM_LOCAL_ID = 15;
    private static final int PAUSE_ID = 16;
    private static final int STOP_ID = 17;
    private static final int CLEAR_RESUME_POINT_ID = 18;
    private static final int REMOVE_FROM_CACHE_ID = 19;

    /**
     * The playlist this screen shows. It is null until built or loaded, and the playlist receiver
     * replaces it when the manager reports a loaded or expanded list.
     */
    Playlist playlist;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerMode playbackType = PlayerMode.STREAM;

    /**
     * -1 means the accent colour has not been read yet; onCreate fills it from ActionBarHelper.
     */
    int themeColor = -1;

    /**
     * Looked up lazily by setTimeText; the audio receiver checks it before changing its
     * visibility.
     */
    TextView currentTimeView;

    /**
     * Only the audio receiver's Stopped case looks this up, and onStop nulls it, so it can be null
     * even while the seek bar exists.
     */
    SeekBar seekBar;

    /**
     * Last text passed to setTrackTitle; it is kept even when the title view isn't found, so
     * onCreate can restore it from the bundle.
     */
    String statusText;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * The refresh action item, set only when needRefreshAction keeps it in the menu; it is null
     * otherwise and before the menu exists.
     */
    private MenuItem refreshMenuItem;

    /**
     * Every use checks this for null; onDestroy clears it.
     */
    AudioService audioService;
    private Toast toast = null;
    /**
     * serviceBinding is set before bindService, so onStart doesn't bind again while a connection
     * is pending; onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in the next onPause.
     */
    private boolean configChanging;
    /**
     * Cached title view. onStop and playTrack null it, so the next setTrackTitle looks it up again
     * and updateNowPlaying rewrites the title.
     */
    private TextView trackTitleView;
    private ImageButton playButton, pauseButton, stopButton;

    /**
     * Carries the list scroll state from onRestoreInstanceState to onResume, where it is applied
     * once and cleared.
     */
    private Parcelable savedListState;

    /**
     * Created along with the activity on its thread; onPrepareDialog uses it to post error
     * runnables.
     */
    private final Handler handler = new Handler();
    /**
     * None of these flags changes in this class, so the context menu offers only track info and
     * share.
     */
    private boolean ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false, shareEnabled = true;

    boolean timeHidden = false;

    private ImageView backgroundView;

    /**
     * Details shown by the track info dialog; onPrepareDialog hides each section whose string is
     * null or empty.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose details are being fetched; set from the context menu and read by onPrepareDialog
     * to start the load.
     */
    AudioItem trackInfoItem;

    /**
     * Whether the options menu keeps the refresh item; it is true only for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * progressShown records a progress request made before the refresh item existed;
     * onCreateOptionsMenu replays that request.
     */
    private boolean playlistExpandable, progressShown;
    /**
     * Never set to true here, so onCreateOptionsMenu always removes the share item.
     */
    private boolean shareActionVisible = false;

    /**
     * Never assigned in this class, so list rows and playlist indices are equal; every conversion
     * between them still adds or subtracts it.
     */
    private int listOffset;

    /**
     * True while the details dialog is to show its content; it is saved so a recreated activity
     * asks for the details again.
     */
    boolean showingTrackInfo;

    /**
     * Background load started for track info; onDestroy cancels it.
     */
    Cancelable currentTask;

    private Radio30908$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio30908$SetRingtoneReceiver ringtoneReceiver;
    private Radio30908$AudioServiceReceiver audioServiceReceiver;

    /**
     * onStop passes these same objects to unbindService.
     */
    private ServiceConnection audioConnection = new Radio30908AudioServiceConnection(this),
            cacheConnection = new Radio30908CacheServiceConnection(this);
    private Cancelable loadTask;
    /**
     * Per the bind comment in onStart, the cache connection sets this; onStop clears it after
     * unbinding.
     */
    boolean cacheBound;
    Cancelable pendingTask;

    /**
     * Bound cache service or null; most cache actions fall back to startService intents while it
     * is null.
     */
    AudioCacheService cacheService;

    /**
     * The audio receiver starts this repeating task on Paused and stops it on Preparing, Playing
     * and Stopped; onDestroy also stops it.
     */
    RepeatingTask trackHelper = new RepeatingTask(new TrackHelperRunnable(this));

    /**
     * updateNowPlaying posts this one second ahead while the service is playing.
     */
    Runnable positionUpdater = new PositionUpdaterRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls stub is pointed at the radio controls layout before inflating; NO_ID leaves
        // the inflated root with the id from its layout.
        ViewStub content = (ViewStub) findViewById(R.id.music_controls);
        if (content != null) {
            content.setLayoutResource(R.layout.radio_controls);
            content.setInflatedId(View.NO_ID);
            View inflated = content.inflate();
            if (inflated == null) {
                content.setVisibility(View.GONE);
            }
        }
        // Each button is looked up once and may be absent from the layout; every button that is
        // present routes its clicks to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getAccentColor(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeEnabled(bar, false);
            ActionBarHelper.applyAccentColor(bar, themeColor);
        }
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null) {
            frostView.setBackgroundColor(0x7F333333);
        }

        boolean requestTrackInfo = false;
        // Restores state after recreation. requestTrackInfo is true when a details request or
        // dialog was active, and it later changes the playlist age limit to 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(STATE_TRACK_INFO);
            requestTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(STATE_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressShown = savedInstanceState.getBoolean(STATE_START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        // When the manager is idle, an expandable playlist is loaded from the saved file. The file
        // is accepted if it is up to 86400000 ms old (24 × 60 × 60 × 1000, one day), or with age 0
        // when track info is pending. The PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
        // completes the setup.
        if (!Radio30908_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30908_track_types,
                    R.array.Radio30908_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = !showingTrackInfo && !requestTrackInfo ? 86400000L : 0;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setPath(PLAYLIST_RESOURCE)
                        .setResources(this, R.array.Radio30908_track_files, R.array.Radio30908_track_titles,
                                R.array.Radio30908_track_descriptions, R.array.Radio30908_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setActivityName(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Radio30908_track_types, R.array.Radio30908_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio30908_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Example: with listOffset 0, a long press on row 2 inspects playlist index 2. An invalid
        // index or a missing playlist leaves the menu without items from this class.
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                // A null item still gets a menu, with a generic title and no track info entry.
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // The row position, not the playlist index, is stored as the item id.
                    menu.add(GET_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    menu.add(SET_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(SET_NOTIFICATION_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(SET_ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio30908TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio30908TrackInfoCancelListener(this)).create();
            }
            break;

            case DIALOG_PROGRESS_TRACK_INFO: {
                // This dialog only indicates waiting; onPrepareDialog starts the actual load each
                // time it is shown.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio30908ProgressCancelListener(this));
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
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                provider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is appended after the radio menu, and its refresh item is kept only
        // when needRefreshAction is set.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A progress request made before the menu existed is applied now that refreshMenuItem
            // is set.
            if (progressShown) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        // Cancels the details load and drops the references to the service, the item and the
        // background images.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackHelper.stop();
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A click plays the row at once; a negative index, possible only with a negative
        // listOffset, is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The shuffle items leave handled false, so ActionBarHelper and the superclass still
            // receive them after the mode changes.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            // Repeat items are consumed only when a playlist exists; otherwise they fall through
            // to the default handling.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    // Jumps only when the service holds this playlist and has a track loaded; for
                    // example, current index 7 with listOffset 0 selects row 7. Otherwise a toast
                    // reports that there is no current track.
                    if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so updateList can restore it when
                // PLAYLIST_EXPANDED arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    // Stopping is requested by sending the service its own stop action as a start
                    // intent, not by a direct call.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
                // The share intent goes straight to startActivity, without a chooser.
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;

            default:
                break;
        }
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Scroll position, player state and current track are written on every pause.
        savePlaybackState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Runs on every showing. Each detail section shows its text, or is hidden together
            // with its heading and separator when the string is null or empty.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView currentTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (currentTitle != null) {
                        // An empty title falls back to the track_has_no_title string instead of
                        // hiding the row.
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            currentTitle.setText(getString(R.string.track_has_no_title));
                        } else {
                            currentTitle.setText(trackInfoTitle);
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View separator = trackInfoView.findViewById(R.id.artist_line);
                    TextView description = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoArtist);
                            description.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    separator = trackInfoView.findViewById(R.id.album_line);
                    description = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoAlbum);
                            description.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    separator = trackInfoView.findViewById(R.id.year_line);
                    description = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoYear);
                            description.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    separator = trackInfoView.findViewById(R.id.shoutcast_line);
                    description = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoShoutcast);
                            description.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    separator = trackInfoView.findViewById(R.id.description_line);
                    description = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The runnable is posted to the scroll view, so it runs after the
                                // new text has been laid out.
                                scrollView.post(new Radio30908ScrollToEndRunnable(this, scrollView));
                            }
                        }
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS_TRACK_INFO) {
            // Starts the details load for trackInfoItem. Live streams go through UrlLoadTask on
            // the URI, assets through MetadataLoadTask on an asset file descriptor, and other
            // items through FileLoadTask. Each task is kept in currentTask so it can be cancelled.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    RemoteLoadCallback callback = new RemoteLoadCallback(this, item);
                    UrlLoadTask task = new UrlLoadTask(callback);
                    currentTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Radio30908TrackLoadCallback callback = new Radio30908TrackLoadCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        currentTask = task;
                        try {
                            AssetFileDescriptor afd = null;
                            String name = item.getUri();
                            // Asset names get the playlist's folder as a prefix, or
                            // PLAYLIST_RESOURCE when there is no playlist. For example, folder F
                            // and URI a.mp3 open F/a.mp3, while a null or empty folder opens the
                            // URI unchanged.
                            String folder = playlist != null ? playlist.getFolder() : PLAYLIST_RESOURCE;
                            if (folder != null && !"".equals(folder)) {
                                name = folder + "/" + name;
                            }
                            afd = getAssets().openFd(name);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio30908ItemErrorRunnable(this, item));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item no load starts; a runnable reporting the missing playlist is
                // posted instead.
                if (handler != null) {
                    handler.post(new NoPlaylistRunnable(this));
                }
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
        // Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
        // expansion, a SAVED status reloads the file if it is under a day old, and any other
        // status does nothing.
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30908_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is stored here rather than applied; onResume restores it into the list
        // view.
        savedListState = savedInstanceState.getParcelable(STATE_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is also kept in savedListState, which onResume applies if the activity resumes
        // without being recreated.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST_STATE, savedListState);
        if (trackInfoItem != null) {
            outState.putParcelable(STATE_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is captured only while the details dialog view exists and is showing;
        // otherwise no offset is written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_INFO_DESCRIPTION, trackInfoDescription);
        // progressShown is true only for a pending request, so a spinner that is already visible
        // is not carried over.
        outState.putBoolean(STATE_START_PROGRESS, progressShown);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);

        // The accent colour is applied again on every start.
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

        playbackType = PodcastPreferences.getPlaybackSource(this);

        // The audio service is bound with the START action and player type 3; serviceBinding
        // blocks a second bind until onStop resets it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null. onStop unregisters and nulls
        // all three, so each start registers them once.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio30908$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio30908$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AppReceivers.register(this, ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio30908$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                AppReceivers.register(this, playlistManagerReceiver, playlistFilter);
            }
        }
        // Refreshes title, time and buttons; this does nothing until audioService is set.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding.
        if (playlistExpandable && !Radio30908_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Both binding flags are cleared together, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The view references the receivers use are dropped, so they are looked up again after a
        // restart, and the spinner is hidden.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (null != view) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands the activity's playlist to the service, resets it and starts the
                // current index (0 without a playlist) with player type 3. Nothing happens while
                // the service is unbound.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent resumePlaying = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    resumePlaying.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", startIndex);
                    resumePlaying.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(resumePlaying);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, previous and next are sent to it;
                // isPlayingThisPlaylist already ensures audioService is non-null. Otherwise only
                // the local playlist pointer moves and the list is redrawn, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads getPlaylistMode, which prefers the saved preference over the
                // playlist's own mode.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
                // playlist the cycle starts from OFF.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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
        boolean itemHandled = false;
        // The item id is the row position set in onCreateContextMenu, and -1 goes to the
        // superclass. For example, row 4 with listOffset 0 acts on playlist index 4.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                // Sound items are consumed even when their flag is off, in which case they do
                // nothing.
                case SET_RINGTONE_ID:
                    if (ringtoneEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    itemHandled = true;
                    break;

                case SET_NOTIFICATION_ID:
                    if (notificationEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    itemHandled = true;
                    break;

                case SET_ALARM_ID:
                    if (alarmEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    itemHandled = true;
                    break;

                case GET_TRACK_INFO_ID:
                    // Showing the progress dialog is what starts the load, through
                    // onPrepareDialog.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_PROGRESS_TRACK_INFO);
                        }
                    }
                    itemHandled = true;
                    break;

                case SHARE_ID:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItemToShare = playlist.getItem(index);
                            if (audioItemToShare != null) {
                                String song = buildTrackLabel(audioItemToShare);
                                // An empty label falls back to listening_to with the app title.
                                if (song.length() == 0) {
                                    song = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));

                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, song);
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
                    itemHandled = true;
                    break;

                case ADD_TO_CACHE_PLAY_ID:
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded. The bound
                        // service is called directly, or else a DOWNLOAD intent starts it; the
                        // third download argument matches the AUTOPLAY extra, true here and false
                        // for the stream variant.
                        if (cacheItem != null
                                && cacheItem.isCacheable()
                                && !cacheItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(cacheItem.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", cacheItem.getUri());
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    itemHandled = true;
                    break;

                case ADD_TO_CACHE_STREAM_ID:
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        if (cacheItem != null
                                && cacheItem.isCacheable()
                                && !cacheItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(cacheItem.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", cacheItem.getUri());
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    itemHandled = true;
                    break;

                case CANCEL_CACHE_ID:
                    if (playlist != null) {
                        // Cancelling needs the bound service; there is no intent fallback.
                        if (cacheService != null) {
                            AudioItem cacheItem = playlist.getItem(index);
                            if (cacheItem != null) {
                                cacheService.cancelDownload(cacheItem.getUri());
                            }
                        }
                    }
                    itemHandled = true;
                    break;

                case REMOVE_FROM_CACHE_ID:
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        if (cacheItem != null) {
                            // Deletion uses the bound service, or else a DELETE intent carrying
                            // the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteItem(cacheItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                                        null, this, AudioCacheService.class);
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", cacheItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    itemHandled = true;
                    break;

                // Both play entries play the row just as a list click does.
                case PLAY_FROM_CACHE_ID:
                    playTrack(index);
                    itemHandled = true;
                    break;

                case PLAY_FROM_LOCAL_ID:
                    playTrack(index);
                    itemHandled = true;
                    break;

                case PAUSE_ID:
                    if (audioService != null) {
                        boolean addToCache = false;
                        if (playlist != null) {
                            // Pause and stop act only when the service holds this playlist and the
                            // row is its current track; the service is reset and caching turned
                            // off first.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.reset();
                                audioService.setAddToCache(addToCache);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    itemHandled = true;
                    break;

                case STOP_ID:
                    if (audioService != null) {
                        boolean addToCache = false;
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.reset();
                                audioService.setAddToCache(addToCache);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    itemHandled = true;
                    break;

                case CLEAR_RESUME_POINT_ID:
                    if (audioService != null && playlist != null) {
                        boolean addToCache = false;
                        // For the playing track the service's resume point is also cleared; in
                        // both branches the position stored under the item's key is set to 0 in
                        // the cache service. addToCache then only signals that something changed
                        // and the list must be redrawn.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAddToCache(addToCache);
                            audioService.clearResumePoint();
                            addToCache = true;
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItemKey(index), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.putInt(playlist.getItemKey(index), 0);
                            addToCache = true;
                        }
                        if (addToCache) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    itemHandled = true;
                    break;

                default:
                    itemHandled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            itemHandled = super.onContextItemSelected(item);
        }
        return itemHandled;
    }

    /**
     * Shows the spinner in the refresh item when that item exists; otherwise it records the
     * request in progressShown for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShown = false;
        } else {
            progressShown = true;
        }
    }

    /**
     * Also drops any pending progress request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShown = false;
    }

    /**
     * Asks the playlist manager to write the current playlist, which may be null, to
     * PLAYLIST_FILE.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.action.SAVE", null, this,
                Radio30908_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * maxAge is in milliseconds. The receiver adopts the list on PLAYLIST_LOADED and calls
     * expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.action.LOAD", null, this,
                Radio30908_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Builds a bare playlist from PLAYLIST_RESOURCE and passes the resource array ids separately,
     * so the manager fills in the tracks and saves the result. Progress shows until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.action.EXPAND", null, this,
                Radio30908_PlaylistManager.class);
        Playlist originalList = new PlaylistBuilder(this).setPath(PLAYLIST_RESOURCE).setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setActivityName(getClass().getName()).build();
        if (originalList != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", originalList);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30908_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30908_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30908_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30908_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            // If the build returns null, an error is shown and the current playlist is
            // redisplayed.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Refuses when external storage is not mounted, when the item is a live stream, or when a
     * ringtone is requested on a device whose phone type is NONE; notification and alarm sounds
     * are still allowed there. Otherwise SetRingtoneService receives the item, the folder and the
     * type.
     */
    private void setTrackAsSound(int index, int type) {
        // connected stays true when no TelephonyManager is available.
        boolean connected = true;
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        if (telManager != null) {
                            connected = telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        }
                        if (!connected && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setRingtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates the PlaylistAdapter on first use and otherwise swaps its playlist; the cast holds
     * because only this method sets the adapter. It then restores the saved scroll position,
     * defaulting to row 0 at offset 0, on getListView() rather than on the argument.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            ListAdapter currentAdapter = getListAdapter();
            if (currentAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30908));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int index = state.getInt(STATE_INDEX_NAME, 0);
                int top = state.getInt(STATE_TOP, 0);
                ListView view = getListView();
                view.setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's current track
     * and player state when the service already plays the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // With no playlist in the service, the new one is installed directly.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list matches the activity's playlist field, the index is left
                // alone. Callers in the receiver have already stored newPlaylist in that field.
                if (!servicePlaylist.matches(playlist)) {
                    // A service playing some other playlist is left untouched.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it still points at the item the
                    // service is playing. Otherwise the item is searched for in the new list,
                    // first by item and then by URI. Example: index 3 now holds another track and
                    // the playing item sits at 5 in the new list, so the new list's index becomes
                    // 5.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied onto the new list before it replaces the
                // service's list.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the service's
     * cached path.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedPath(uri)).exists();
    }

    final void updateNowPlaying() {
        // Does nothing unless the service holds this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is rewritten only when the view reference was dropped or never found.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentSeekPosition = audioService.getPosition();
                // A position of -1 from getPosition shows 0:00.
                if (currentSeekPosition != -1) {
                    setTimeText(TimeFormatter.format(currentSeekPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // positionUpdater is scheduled one second later on the time view; without
                        // that view no update is scheduled.
                        currentTimeView.postDelayed(positionUpdater, 1000l);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Records the first visible row and its top pixel offset for updateList, plus the playlist's
     * player state name and current index; commit writes synchronously.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putInt(STATE_INDEX_NAME, index);
                prefsEdit.putInt(STATE_TOP, top);
                if (playlist != null) {
                    prefsEdit.putString("playerState", playlist.getPlayerState().name());
                    prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEdit.commit();
            }
        }
    }

    /**
     * The saved preference wins; without one, the playlist's mode is used, then the service's,
     * then SEQUENTIAL. An unrecognised saved name makes valueOf throw.
     */
    final ShuffleMode getPlaylistMode() {
        String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE)
                .getString(PLAYLIST_MODE, null);
        ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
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

    /**
     * One Toast is reused, so rapid taps replace its text instead of queueing new toasts; null or
     * empty messages are ignored.
     */
    private void showMessage(String message) {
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
     * Applies the mode to the service and the playlist, then saves its name; a non-empty message
     * is shown as a toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString(REPEAT_MODE, mode.name());
                prefsEdit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which may be the
     * same object, then saves it for getPlaylistMode.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist list = null;
        if (audioService != null) {
            list = audioService.getPlaylist();
        }
        if (list != null) {
            list.setShuffleMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString(PLAYLIST_MODE, mode.name());
                prefsEdit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * True only when the service and the playlist both exist and isSamePlaylist accepts the
     * service's list.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playing = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                playing = playlist.isSamePlaylist(currentPlaylist);
            }
        }
        return playing;
    }

    /**
     * With a service track, the text is listening_to with the now-playing text, skipped when empty
     * or no_track, followed by the URI if it is shareable. Otherwise the label of the playlist's
     * current item is used. Empty text falls back to listening_to with the app title.
     */
    private Intent createShareIntent() {
        String song = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null
                    && nowPlayingText.length() > 0
                    && !nowPlayingText.equals(getString(R.string.no_track))) {
                song = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShareable()) {
                    if (song.length() > 0) {
                        song += " ";
                    }
                    song += item.getUri();
                }
            }
        } else if (playlist != null) {
            int index = playlist.getCurrentIndex();
            if (index != -1) {
                AudioItem item = playlist.getCurrentItem();
                song = buildTrackLabel(item);
            }
        }
        if (song.length() == 0) {
            song = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, song);
        return intent;
    }

    /**
     * Formats the title followed by a bracketed list of the non-empty artist, album and year, then
     * the URI if it is shareable. For example, title Song, artist Band and album Live give Song
     * (Band, Live). An empty title is replaced by the URI. The result always passes through
     * listening_to, even when empty.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String song = "";
        if (audioItem != null) {
            song = audioItem.getTitle();
            if (song != null && song.length() > 0) {
                boolean showArtist = false, showAlbum = false, showYear = false;
                String artist = audioItem.getArtist();
                if (artist != null) {
                    showArtist = artist.length() > 0;
                }
                String album = audioItem.getAlbum();
                if (album != null) {
                    showAlbum = album.length() > 0;
                }
                String year = audioItem.getYear();
                if (year != null) {
                    showYear = year.length() > 0;
                }
                if (showArtist || showAlbum || showYear) {
                    song += " (";
                    if (showArtist) {
                        song += artist;
                        if (showAlbum) {
                            song += ", " + album;
                        }
                        if (showYear) {
                            song += ", " + year;
                        }
                    } else if (showAlbum) {
                        song += album;
                        if (showYear) {
                            song += ", " + year;
                        }
                    } else if (showYear) {
                        song += year;
                    }
                    song += ")";
                }
                if (audioItem.isUriShareable()) {
                    if (song.length() > 0) {
                        song += " ";
                    }
                    song += audioItem.getUri();
                }
            } else {
                String itemUri = audioItem.getUri();
                if (itemUri != null && itemUri.length() > 0) {
                    song = audioItem.getUri();
                } else {
                    song = "";
                }
            }
        }
        return getString(R.string.listening_to, song);
    }

    /**
     * Maps a RingtoneManager type to its label; any other type throws, and setTrackAsSound passes
     * only the three handled types.
     */
    private String getTypeName(int type) {
        String name = null;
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
     * statusText is updated even when no title view exists, so the text reaches the saved state.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Does nothing when the layout has no time view.
     */
    void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Marks the index as current. When the service is connected, it hands the service the playlist
     * and starts playback of that index with caching off; without the service only the index
     * changes. The item is read from the adapter at trackIndex, so the index and the row must
     * agree.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        ListAdapter adapter = getListAdapter();
        AudioItem item = (AudioItem) adapter.getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAddToCache(false);
                Intent resumePlaying = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                resumePlaying.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
                startService(resumePlaying);
                // The title view is dropped so updateNowPlaying rewrites the title; when the
                // service is not bound, the play intent is also used to bind it.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(resumePlaying, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Pause shows only when playing and the service holds this playlist, and play shows otherwise;
     * the stop button is not changed.
     */
    void updatePlayButtons(boolean playing) {
        boolean playingThis = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Returns the bound cache service, or null while unbound.
     */
    public AudioCacheService getAudioCacheService() {
        return cacheService;
    }
}
