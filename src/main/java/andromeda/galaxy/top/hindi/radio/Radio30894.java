/*
 * Activity showing a radio playlist as a list with play, pause and stop controls, driven by a
 * bound AudioService and an AudioCacheService. onCreate either builds the playlist from resource
 * arrays or asks Radio30894_PlaylistManager to load or expand it, and the results come back as
 * broadcasts that the receiver classes apply to this activity's package-visible fields. onStart
 * binds both services and registers the receivers; onStop saves the playlist, unbinds and
 * unregisters, so each start is paired with a stop. User actions become intents for the audio,
 * cache, ringtone or playlist services.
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

public class Radio30894 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

    /**
     * Dialog ids for showDialog: TRACK_INFO_DIALOG displays fetched track details,
     * GETTING_TRACK_INFO_DIALOG shows progress while onPrepareDialog starts the lookup task; id 0
     * is the about dialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * File name passed with every load, save and expand request so the manager reads and writes
     * the same stored playlist.
     */
    private static final String PLAYLIST_FILE = "Radio30894_playlist.json";
    private static final String SHARE_HISTORY_FILE = "share_history.xml";

    private Radio30894$PlaylistManagerReceiver playlistReceiver;
    private Cancelable pendingTask;
    private View trackInfoView;
    /**
     * The trackInfo fields are read by onPrepareDialog to fill the dialog and are written to and
     * read from the instance state bundle, so the dialog's content survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being looked up; when it is non-null at save time, onCreate treats the
     * lookup as in progress and loads the playlist with a zero maximum age.
     */
    AudioItem trackInfoItem;
    Cancelable infoTask;
    /**
     * True when Playlist.exists reports the resource arrays as present; then the playlist comes
     * through the manager service instead of being built directly in onCreate.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;

    // Saved state of the ListView
    private Parcelable listState;

    /**
     * refreshItem is non-null only while the menu keeps the refresh action; showProgress remembers
     * a progress request made before the menu existed, and needRefresh decides whether the refresh
     * action is kept at all.
     */
    private MenuItem refreshItem;
    private boolean showProgress;
    private boolean needRefresh;
    boolean showingTrackInfo;
    /**
     * Offset added to list positions to get playlist indices and subtracted when selecting a row;
     * at its default of 0 the two coincide.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore playlistLoader;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;

    // Audio service
    AudioService audioService;
    private Radio30894$AudioServiceReceiver audioReceiver;
    boolean cacheServiceBound;

    // For communicating with the audio cache
    AudioCacheService cacheService;
    private Radio30894$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 marks that the accent color has not been fetched yet; onCreate fills it once.
     */
    int themeColor = -1;
    private PlayerMode playbackMode = PlayerMode.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together keep onStart and playTrack from binding twice;
     * onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Flags gating the context menu entries and their handlers; a disabled entry is not added to
     * the menu and is also ignored if its group is selected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    boolean playRequested = false;
    private final Handler handler = new Handler();
    private ServiceConnection audioConnection = new Radio30894PlayerConnection(this);
    private ServiceConnection cacheConnection = new Radio30894CacheConnection(this);
    /**
     * Started while the service is paused and stopped by the audio receiver on Stopped, Playing
     * and Preparing; onDestroy stops it too.
     */
    RepeatingTask playbackController = new RepeatingTask(new Radio30894BlinkRunnable(this));
    /**
     * Posted one second ahead by updateNowPlaying while playback is running.
     */
    Runnable positionUpdater = new Radio30894ProgressRunnable(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int viewID = view.getId();
        if (viewID == R.id.play) {
            // Play hands the current playlist to the service first, then asks it to play the
            // playlist's current index (0 without a playlist), with PLAYER_TYPE 3 as also used
            // when binding in onStart.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Start playing current song
                int currentTrack = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", currentTrack);
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);

                startService(intent);
            }
        } else if (viewID == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewID == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewID == R.id.prev) {
            // Prev and next go through the service only when it plays this playlist; otherwise
            // they just move the playlist's cursor and redraw the rows, and without a playlist
            // they show an error toast.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewID == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewID == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE based on what getPlaylistMode reports, which
            // prefers the saved preference over the playlist's own mode.
            ShuffleMode mode = getPlaylistMode();
            if (mode == ShuffleMode.SEQUENTIAL)
                setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
            else
                setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
        } else if (viewID == R.id.indicator_repeat_box) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the mode
            // reads as OFF, so the first press picks ONE_TRACK.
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

    /**
     * Dispatches a context menu choice by its group id; the item id carries the row's list
     * position, so listOffset is added to reach the playlist index. A group whose enabling flag is
     * off does nothing but still returns true, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the list position given in onCreateContextMenu()
        if (item.getItemId() == -1)
            return super.onContextItemSelected(item);

        boolean result = true;
        // For example an item id of 4 with listOffset 2 targets playlist index 6.
        int position = listOffset + item.getItemId();

        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled)
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (notificationEnabled)
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (alarmEnabled)
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // describeItem supplies the share text; an empty result falls back to
                            // a listening-to line with the app title.
                            String text = describeItem(audioItem);
                            if (text.length() == 0)
                                text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getSource().isLive();
                        trackInfoItem = audioItem;
                        // Only the item is recorded here; the lookup itself starts in
                        // onPrepareDialog when the progress dialog is shown.
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Live streams and items not marked downloadable are skipped. With the cache
                    // service bound the download is requested directly; otherwise
                    // AudioCacheService is started with the URL and AUTOPLAY true here, false in
                    // group 12.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUrl(), false, true);
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                // Add to downloads
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUrl(), false, false);
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancel download
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        cacheService.cancelDownload(audioItem.getUrl());
                }
                break;
            case 14:
                // Groups 14 and 15 both play the chosen row through playTrack.
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Pause
                if (audioService != null && playlist != null &&
                        playlist.isCompatible(audioService.getPlaylist()) &&
                        playlist.isPlaying(position)) {
                    // Pause and stop act only when the service is playing this playlist and the
                    // chosen row is the one playing; the service is refreshed and unsuppressed
                    // before the intent is sent.
                    audioService.refresh();
                    audioService.setSuppressed(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                // Stop
                if (audioService != null && playlist != null &&
                        playlist.isCompatible(audioService.getPlaylist()) &&
                        playlist.isPlaying(position)) {
                    audioService.refresh();
                    audioService.setSuppressed(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 18:
                // Forget that the track has been played
                if (audioService != null && playlist != null) {
                    // updated becomes 1 only after a value was written for the row's URL, so the
                    // list is redrawn only when something changed; a playing row also has the
                    // service queue cleared first.
                    int updated = 0;
                    boolean isPlayingTrack = playlist.isCompatible(audioService.getPlaylist()) && playlist.isPlaying(position);
                    if (isPlayingTrack) {
                        // Stop if playing and remove track from play queue.
                        audioService.refresh();
                        audioService.setSuppressed(false);
                        audioService.clearQueue();

                        if (cacheService != null) {
                            String url = playlist.getUrlAt(position);
                            cacheService.putInt(url, 0);
                        }

                        updated = 1;
                    } else if (cacheService != null) {
                        String url = playlist.getUrlAt(position);
                        cacheService.putInt(url, 0);
                        updated = 1;
                    }

                    if (updated == 1) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                // Remove from downloads
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            // Deletes through the bound cache service when available, otherwise
                            // starts AudioCacheService with the DELETE action for the URL.
                            cacheService.deleteItem(audioItem.getUrl());
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Builds the UI, restores saved fields and picks how the playlist is obtained: loaded or
     * expanded through Radio30894_PlaylistManager when Playlist.exists reports true, or built
     * directly from the resource arrays otherwise.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.audio_list);

        // The controls layout is swapped into the music_controls stub; if inflating yields no view
        // the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);

            View view = stub.inflate();
            if (view == null)
                stub.setVisibility(View.GONE);
        }

        // Buttons are looked up once and cached; updatePlayButtons repeats the same lazy lookup in
        // case they were not found here.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (themeColor == -1)
            themeColor = ActionBarHelper.getAccentColor(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeColor);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(0x7F333333);

        boolean startSearch = false;
        // Bundle keys read here must match those written in onSaveInstanceState.
        if (bundle != null) {
            // Restore the local state
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = bundle.getParcelable("GettingTrackInfo");
            // A saved trackInfoItem means an info lookup was in progress, so startSearch forces a
            // fresh playlist load below.
            if (trackInfoItem != null)
                startSearch = true;

            trackInfoTitle      = bundle.getString("TrackInfoTitle");
            trackInfoAlbum      = bundle.getString("TrackInfoAlbum");
            trackInfoArtist     = bundle.getString("TrackInfoArtist");
            trackInfoYear       = bundle.getString("TrackInfoYear");
            trackInfoShoutcast  = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription= bundle.getString("TrackInfoDescription");
            trackInfoScrollY    = bundle.getInt("TrackInfoScrollY", 0);

            statusText = bundle.getString("StatusText");
            // A restored status text is shown right away, and setTrackTitle stores it back in
            // statusText.
            if (statusText != null)
                setTrackTitle(statusText);

            showProgress        = bundle.getBoolean("StartProgressWhenActionReady");
            needRefresh         = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable  = bundle.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is not already loading, the playlist is either requested from it or
        // built here; if it is loading, its broadcasts will deliver the playlist, so only the
        // flags and the progress indicator are set.
        if (!Radio30894_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.exists(this,
                    R.array.Radio30894_track_types,
                    R.array.Radio30894_track_files);

            if (playlistExpandable) {
                needRefresh = playlistExpandable;

                // Set the maximum age to 1 day, or 0 when track info is being restored.
                long maxAge = (!showingTrackInfo && !startSearch) ? 24*60*60*1000 : 0;
                loadPlaylist(maxAge);
            } else {
                // Playlists that need no expanding are built synchronously from the resource
                // arrays and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setFolder("Radio30894/radio_playlist_263172_271569_30894")
                        .setResources(this,
                                      R.array.Radio30894_track_files,
                                      R.array.Radio30894_track_titles,
                                      R.array.Radio30894_track_descriptions,
                                      R.array.Radio30894_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                restoreList(listView);
            }
        } else {
            // With a bundle these flags were already restored above, so they are recomputed only
            // on a fresh launch.
            if (bundle == null) {
                playlistExpandable = Playlist.exists(this,
                        R.array.Radio30894_track_types,
                        R.array.Radio30894_track_files);
                needRefresh = playlistExpandable;
            }

            // An expansion already running shows the refresh progress now, or defers it until the
            // menu exists.
            if (Radio30894_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    /**
     * Adds entries for the long-pressed row when it maps to a valid playlist index. Each entry
     * stores the raw list position as its item id and the action as its group id, which
     * onContextItemSelected decodes after adding listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int menuPosition = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(menuPosition)) {
            AudioItem item = playlist.getItem(menuPosition);
            if (item != null) {
                // Use the track title as the menu title
                menu.setHeaderTitle(item.getTitle());

                // Track info is offered only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                // Set a title
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled)
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio30894ClickListener(this))
                        .setOnCancelListener(new Radio30894CancelListener(this)).create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio30894CancelTaskListener(this));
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
        // Get the menu inflater
        MenuInflater inflater = getSupportMenuInflater();

        // Inflate the list options menu
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share action provider is kept only when showShareAction is set; otherwise its item
        // is removed from the menu.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILE);
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Inflate the default options menu
        inflater.inflate(R.menu.default_options_menu, menu);

        // Saves the reference in case the refreshing progress indicator needs to be shown
        if (needRefresh) {
            // refreshItem is kept so showRefreshing can replace its view; a progress request made
            // earlier through showProgress is applied now that the item exists.
            refreshItem = menu.findItem(R.id.refresh);
            if (showProgress)
                showRefreshing();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);

        super.onDestroy();

        // A running info lookup is cancelled and playbackController stopped so neither outlives
        // the activity; the album art drawables are then dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        playbackController.stop();

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List position plus listOffset gives the playlist index; negative results are ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0)
            playTrack(trackIndex);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();

        // Shuffle items leave handled false, so the result then comes from ActionBarHelper or the
        // superclass; repeat items count as handled only with a playlist.
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding so restoreList can return to it when
                // the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;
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
                    // Jumps only when the service's playlist matches this one and a track is
                    // loaded; the selection subtracts listOffset, so current index 7 with offset 2
                    // selects row 5. Every other case shows the no-current-track toast.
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

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();

        // The list position is written to preferences on every pause, and restoreList reads it
        // back.
        saveListState();
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog from the trackInfo fields, or starts the lookup for
     * GETTING_TRACK_INFO_DIALOG. Managed dialogs are reused, so this runs each time they are shown
     * and must set every section's visibility each time.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG:
                // Each section (artist, album, year, shoutcast, description) shows its heading,
                // divider and text only when its value is non-empty and hides all three otherwise,
                // so values from a previous showing disappear.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // The title falls back to the track_has_no_title string instead of being
                        // hidden.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView content = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (content != null) {
                            content.setText(trackInfoArtist);
                            content.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (content != null)
                            content.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    content = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (content != null) {
                            content.setText(trackInfoAlbum);
                            content.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (content != null)
                            content.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    content = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (content != null) {
                            content.setText(trackInfoYear);
                            content.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (content != null)
                            content.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (content != null) {
                            content.setText(trackInfoShoutcast);
                            content.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (content != null)
                            content.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    content = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (content != null) {
                            content.setText(trackInfoDescription);
                            content.setVisibility(View.VISIBLE);

                            // Scroll it back to the saved position
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The scroll restore is posted so it runs later on the UI thread,
                            // after the current layout work; Radio30894ScrollRunnable gets the
                            // activity and the scroll view.
                            if (scrollView != null)
                                scrollView.post(new Radio30894ScrollRunnable(this, scrollView));
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (content != null)
                            content.setVisibility(View.GONE);
                    }
                }
                break;
            case GETTING_TRACK_INFO_DIALOG:
                AudioItem item = trackInfoItem;
                if (item != null) {
                    // Live streams are queried by URL with UrlLoadTask; other items read metadata
                    // from a bundled asset or from a file path. infoTask holds whichever task runs
                    // so onDestroy can cancel it.
                    if (item.getSource().isLive()) {
                        trackInfoItem = item;
                        Radio30894StreamMetadataCallback streamListener = new Radio30894StreamMetadataCallback(this, item);
                        UrlLoadTask urlTask = new UrlLoadTask(streamListener);
                        infoTask = urlTask;
                        urlTask.execute(item.getUrl());
                    } else {
                        trackInfoItem = item;
                        Radio30894MetadataCallback listener = new Radio30894MetadataCallback(this, item);

                        if (item.isLocal()) {
                            MetadataLoadTask assetTask = new MetadataLoadTask(listener);
                            infoTask = assetTask;
                            try {
                                // Open as an asset file
                                String localUrl = item.getUrl();
                                String folder = playlist != null ? playlist.getFolder() : "Radio30894/radio_playlist_263172_271569_30894";
                                // The asset path joins the playlist folder and the item URL, e.g.
                                // folder F and URL a.mp3 give F/a.mp3; an empty or null folder
                                // leaves the URL alone.
                                String assetPath = (folder != null && !"".equals(folder)) ? folder + "/" + localUrl : localUrl;
                                assetTask.execute(getAssets().openFd(assetPath));
                            } catch (IOException e) {
                                // If the asset cannot be opened, the lookup state is cleared and
                                // Radio30894PlayNoMetadataTask is posted to the handler with the
                                // item.
                                e.printStackTrace();
                                infoTask = null;
                                trackInfoItem = null;
                                if (handler != null)
                                    handler.post(new Radio30894PlayNoMetadataTask(this, item));
                            }
                        } else {
                            FileLoadTask fileTask = new FileLoadTask(listener);
                            infoTask = fileTask;
                            fileTask.execute(item.getUrl());
                        }
                    }
                } else {
                    // Without an item nothing can be looked up, so an error toast runnable is
                    // posted.
                    if (handler != null)
                        handler.post(new Radio30894ErrorToast(this));
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: EXPANDED status triggers another expansion,
        // SAVED reloads the file with a one-day limit, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30894_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(24*60*60*1000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        // Restored into the ListView in onResume()
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list scroll state kept by onRestoreInstanceState is applied once and cleared, so
        // later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        // Save local state
        if (trackInfoItem != null)
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the info dialog is showing; otherwise no offset is
        // written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle",          trackInfoTitle);
        bundle.putString("TrackInfoAlbum",          trackInfoAlbum);
        bundle.putString("TrackInfoArtist",         trackInfoArtist);
        bundle.putString("TrackInfoYear",           trackInfoYear);
        bundle.putString("TrackInfoShoutcast",      trackInfoShoutcast);
        bundle.putString("TrackInfoDescription",    trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", showProgress);
        bundle.putBoolean("NeedRefreshAction", needRefresh);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);

        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

        playbackMode = PodcastPreferences.getPlayerMode(this);

        // bindRequested blocks a second bind while the first is pending; onStop clears it together
        // with serviceBound after unbinding. PLAYER_TYPE 3 matches the value sent with play
        // requests.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start while cacheServiceBound is false, with
        // cacheConnection receiving the result.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Receivers are created only when null; onStop unregisters and nulls them, so each start
        // registers one fresh set and no receiver is registered twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio30894$AudioServiceReceiver(this);
            if (audioReceiver != null)
                AppReceivers.register(this, audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio30894$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                AppReceivers.register(this, ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio30894$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                AppReceivers.register(this, playlistReceiver, filter);
        }

        // Refreshes title, time and buttons in case playback changed while stopped; it returns
        // early while audioService is still null.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving, so repeated stops do not
        // queue duplicate saves.
        if (playlistExpandable) {
            if (!Radio30894_PlaylistManager.isSaving(this))
                savePlaylist();
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // Unbinding only when bound keeps unbindService from being called for a connection that
        // was never bound, which the platform rejects.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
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

        // trackTitleView is looked up again by setTrackTitle, and while it is null
        // updateNowPlaying reloads the title; seekBar is found again by the audio receiver on a
        // Stopped broadcast.
        trackTitleView = null;
        seekBar = null;

        // Hide the refresh menu item progress indicator
        hideRefreshing();

        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the share text for an item: the title followed by whichever of artist, album and year
     * exist in parentheses, e.g. title Song with artist A and year 1999 gives Song (A, 1999).
     * Without a title the URL is used alone, while a titled item gets its URL appended when
     * shouldShowUrl is true. The result is always wrapped in the listening_to string.
     */
    private String describeItem(AudioItem audioItem) {
        String itemDescription = "";
        if (audioItem != null) {
            itemDescription = audioItem.getTitle();
            if (itemDescription == null || itemDescription.length() <= 0) {
                itemDescription = audioItem.getUrl();
                if (itemDescription == null || itemDescription.length() <= 0)
                    itemDescription = "";
            } else {
                String artist  = audioItem.getArtist();
                String album   = audioItem.getAlbum();
                String year    = audioItem.getYear();
                boolean hasArtist = artist  != null && artist.length()  > 0;
                boolean hasAlbum  = album   != null && album.length()   > 0;
                boolean hasYear   = year    != null && year.length()    > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    itemDescription += " (";
                    if (hasArtist) {
                        itemDescription += artist;
                        if (hasAlbum)
                            itemDescription += ", " + album;

                        if (hasYear)
                            itemDescription += ", " + year;
                    } else if (hasAlbum) {
                        itemDescription += album;
                        if (hasYear)
                            itemDescription += ", " + year;
                    } else if (hasYear) {
                        itemDescription += year;
                    }

                    itemDescription += ")";
                }

                if (audioItem.shouldShowUrl()) {
                    if (itemDescription.length() > 0)
                        itemDescription += " ";

                    itemDescription += audioItem.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, itemDescription);
    }

    /**
     * Hands a playlist item to SetRingtoneService after checking, in order, external storage, the
     * playlist, the index, live streams and, for ringtones only, that the device has a phone; each
     * failed check shows its own toast.
     */
    private void setRingtone(int position, int ringtoneType) {
        // Don't go any further unless external storage is available
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position))
                    selectedItem = playlist.getItem(position);

                if (selectedItem != null) {
                    if (selectedItem.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones can't be set on devices without a phone
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A null TelephonyManager counts as having a phone; only TYPE_RINGTONE is
                        // refused without one, so notification and alarm sounds still go through.
                        boolean noPhone = tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                        if (noPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
            // Explain why ringtones can't be set
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts; any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String ringtoneTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }

        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Looks up the time view lazily, since receivers can call this before the view is found or
     * after onStop; nothing is shown if the layout lacks it.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    void setTrackTitle(String title) {
        // Save the status text in case this is called before the title TextView is created.
        statusText = title;

        // The view is found lazily and may be null after onStop or playTrack cleared it.
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Syncs title, elapsed time and buttons with the service, but only when it plays this
     * playlist.
     */
    final void updateNowPlaying() {
        if (audioService == null || !isPlayingPlaylist())
            return;

        if (audioService.isActive()) {
            // The title is fetched only when trackTitleView is null, which after onStop or
            // playTrack means the shown title may be out of date.
            if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());

            int currentPosition = audioService.getCurrentPosition();
            // A position of -1 is shown as 0:00 rather than formatted.
            if (currentPosition != -1) {
                String position = TimeFormatter.format(currentPosition);
                setCurrentTime(position);
            } else {
                setCurrentTime("0:00");
            }

            // positionUpdater is scheduled one second later only while playing and when the time
            // view exists.
            if (audioService.isPlaying() && currentTimeView != null)
                currentTimeView.postDelayed(positionUpdater, 1000);
        } else {
            setCurrentTime("0:00");
        }

        updatePlayButtons(audioService.isPlaying());
    }

    /**
     * Makes index the current track, passes the playlist to the service and starts playback of
     * that index; if the service is not bound yet, it is bound with the same play intent. Nothing
     * is sent when the adapter has no item at the index or the service is null.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem == null || audioService == null)
            return;

        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setSuppressed(false);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
        startService(intent);

        // Clearing trackTitleView makes updateNowPlaying fetch the new title.
        trackTitleView = null;
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateNowPlaying();
        }
    }

    /**
     * Shows the indeterminate progress in the refresh item, or sets showProgress so
     * onCreateOptionsMenu shows it once the item exists.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // Reset the flag since the progress indicator can be shown now
            showProgress = false;
        } else {
            // Show the refresh action progress indicator after its menu item is available.
            showProgress = true;
        }
    }

	/**
	 * Clears the progress view and any pending request; with refreshItem null only the flag is
	 * cleared.
	 */
	final void hideRefreshing() {
        if (refreshItem != null)
            refreshItem.setActionView(null);

        // Reset the flag
        showProgress = false;
    }

    /**
     * True only when the service and a playlist both exist and the service's playlist is
     * compatible with this one; most service actions and all receiver updates depend on it.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isCompatible(audioService.getPlaylist());
    }

    /**
     * A saved PLAYLIST_MODE preference wins; without it the mode comes from the playlist, then the
     * service, then SEQUENTIAL. The stored string must be a ShuffleMode name for valueOf, which
     * setPlaylistMode guarantees by saving mode.name().
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode mode = null;
        SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String savedMode = (preferences != null) ? preferences.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null)
            mode = ShuffleMode.valueOf(savedMode);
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
     * Applies the mode to this playlist and to the service's playlist, then saves it as
     * PLAYLIST_MODE so getPlaylistMode returns it next time; a null or empty message shows no
     * toast.
     */
    private void setPlaylistMode(ShuffleMode mode, String message) {
        if (playlist != null)
            playlist.setShuffleMode(mode);

        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null)
            servicePlaylist.setShuffleMode(mode);

        // Remember the selected mode in the preferences
        SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showMessage(message);
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its name under
     * REPEAT_MODE; like setPlaylistMode it shows a toast only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showMessage(message);
    }

    /**
     * Records the first visible row and its top pixel offset (0 when no row is laid out) for
     * restoreList, plus the playlist state name and current index.
     */
    private void saveListState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = (firstView == null) ? 0 : firstView.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Creates the adapter on first use or swaps in the current playlist, then scrolls to the saved
     * row and offset; both default to 0, the top of the list.
     */
    void restoreList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30894));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Asks the manager to read PLAYLIST_FILE if it is not older than maxAgeMillis; the outcome
     * arrives as a broadcast handled by Radio30894$PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.action.LOAD", null, this, Radio30894_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Sends the current playlist to the manager for writing to PLAYLIST_FILE; called from onStop
     * and after a load broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.action.SAVE", null, this, Radio30894_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Builds a playlist carrying folder, shuffle, repeat and owner but no resources, and sends it
     * with the resource array ids so the manager can fill it and save the result; progress is
     * shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.action.EXPAND", null, this, Radio30894_PlaylistManager.class);
        Playlist listPlaylist = new PlaylistBuilder(this)
                .setFolder("Radio30894/radio_playlist_263172_271569_30894")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        // If the builder returns null, an error toast is shown and the current list is redrawn
        // instead.
        if (listPlaylist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", listPlaylist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30894_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30894_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30894_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30894_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Show the loading indicator
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Resume showing the list
            restoreList(getListView());
        }
    }

    /**
     * Shows pause while playing and play otherwise, keeping the two in opposite states; playing
     * counts only when the service plays this playlist.
     */
    void updatePlayButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The share text comes from the active service's now-playing text (ignoring the no-track
     * placeholder) plus the current item's URL when it asks for it; otherwise from describeItem on
     * the playlist's current item; empty text falls back to the app title.
     */
    private Intent createShareIntent() {
        String listeningTo = "";

        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                                      !nowPlaying.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShowUrl()) {
                if (listeningTo.length() > 0)
                    listeningTo += " ";

                listeningTo += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            listeningTo = describeItem(item);
        }

        String text = listeningTo;
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    // Hands a loaded playlist to the audio service, keeping its current track and state
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null)
            return;

        // When the service already has a playlist that differs from the playlist field and is
        // compatible with the new one, the current track is carried over: the service's own index
        // is kept if it still holds the service's current item, otherwise that item is searched in
        // the new playlist by object, then by URL, so an item found at 5 makes 5 current. An
        // incompatible playlist is not handed over at all.
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepare();
            if (!servicePlaylist.isSame(playlist)) {
                if (!servicePlaylist.isCompatible(newPlaylist))
                    return;

                int index = servicePlaylist.getCurrentIndex();
                if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        index = newPlaylist.indexOf(currentItem);
                        if (index == -1)
                            index = newPlaylist.indexOf(currentItem.getUrl());
                    } else {
                        index = -1;
                    }
                }

                if (newPlaylist.isValidIndex(index))
                    newPlaylist.setCurrentIndex(index);
            }
            // The service's playback state is copied whenever it had a playlist, even if the index
            // was left unchanged.
            newPlaylist.setState(audioService.getState());
        }

        audioService.setPlaylist(newPlaylist);
        audioService.refresh();
    }

    // Whether the cache holds a file for the given URL
    boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getCachedPath(url)).exists();
    }

    private void showMessage(String message) {
        if (message == null || message.length() <= 0)
            return;

        // One Toast is created lazily and reused, so a new message replaces the text of the shown
        // toast instead of queuing another one.
        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    public AudioCacheService getAudioCacheService() {
        return cacheService;
    }
}
