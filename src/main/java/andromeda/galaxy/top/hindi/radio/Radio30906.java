/*
 * Main radio screen: lists a playlist's tracks, plays them through a bound AudioService, and
 * offers context actions for ringtones, sharing, track info and cache downloads. The playlist is
 * either built directly from string-array resources or, when those resources say it can expand,
 * loaded or expanded by Radio30906_PlaylistManager. The manager answers with broadcasts that
 * Radio30906$PlaylistManagerReceiver turns into attachPlaylist and populateList calls. onStart
 * binds the audio and cache services and registers three receivers, and onStop releases them, so
 * audioService and audioCacheService are null-checked before use. Playback commands go out as
 * startService intents built from the service's own action strings, and the title, time and
 * buttons follow Radio30906$AudioServiceReceiver updates.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Radio30906 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    /**
     * Handler on the main thread, used to post follow-up runnables when the track-info loader
     * cannot start.
     */
    private final Handler handler = new Handler();
    AudioService audioService;
    /**
     * serviceBound is checked before unbinding and cleared in onStop. bindingRequested stops
     * onStart from issuing a second bind while one is already pending.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;
    private Radio30906$AudioServiceReceiver audioServiceReceiver;
    private Radio30906$SetRingtoneReceiver setRingtoneReceiver;
    private Radio30906$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Canceled and cleared in onStop.
     */
    private Cancelable loadTask;

    /**
     * Starts as Color.WHITE, which onCreate treats as unset and replaces with the accent color
     * from ActionBarHelper.
     */
    int themeColor = Color.WHITE;
    /**
     * Feature switches for context menu entries and their handlers; with these values only sharing
     * is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner made before the refresh menu item existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean progressPending;
    /**
     * Decides whether the refresh menu item is kept; it is set when the playlist can expand and is
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe a playlist the manager must expand; it gates the
     * reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    Playlist playlist;
    AudioCacheService audioCacheService;
    /**
     * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state taken from the saved instance and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Added to each list row position to get the playlist index used for play, context menus and
     * selection.
     */
    private int listOffset;
    private View trackInfoView;
    /**
     * Track-info dialog state. It is saved in onSaveInstanceState and read back in onCreate so
     * that dialog 2 can be refilled after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being loaded. It is kept in the saved state, and its presence makes
     * onCreate reload the playlist with a zero max age.
     */
    AudioItem infoItem;
    /**
     * Running track-info loader, canceled in onDestroy.
     */
    Cancelable currentTask;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    Cancelable playlistLoader;
    boolean resumed = false;

    /**
     * Last text passed to setTrackTitle, kept even without a view and saved in the instance state.
     */
    String statusText;
    private TextView trackTitleView;
    TextView currentTimeView;
    private ImageView albumArtView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    SeekBar seekBar;

    /**
     * Repeating task running TimeBlinkRunnable; it is started while paused and stopped on play,
     * stop or prepare.
     */
    RepeatingTask controlsHider = new RepeatingTask(new TimeBlinkRunnable(this));
    boolean timeHidden;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerMode sourceType = PlayerMode.STREAM;

    /**
     * A single Toast reused by showToast, so quick taps replace the text instead of queuing new
     * toasts.
     */
    private Toast statusToast = null;

    private ServiceConnection audioServiceConnection = new Radio30906AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio30906CacheServiceConnection(this);

    /**
     * Asks the playlist manager service to load the saved JSON playlist. threshold goes out as
     * MAX_AGE_MILLISECS; callers pass 86400000 (24 hours) or 0. The result comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long threshold) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.action.LOAD", null, this, Radio30906_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30906_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", threshold);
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
     * Handles the control buttons and indicators. Play hands the activity's playlist to the
     * service first so that it plays from this list's current index. Prev and next drive the
     * service only when it holds this playlist; otherwise they move the list's own cursor and
     * redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncState();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // With no playlist the service is told to play index 0; PLAYER_TYPE 3 matches the
                // value used when onStart binds.
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.movePrevious();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.moveNext(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle_box) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode, so the
            // toggle works even before a playlist exists.
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
            else
                setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist it
            // starts from OFF, so the first tap gives ONE_TRACK.
            RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (repeatMode) {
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

    /**
     * Dispatches context menu picks by group id. The item id carries the row position, and
     * listOffset turns it into a playlist index; an id of -1 goes straight to the superclass.
     * Groups 1-4 and 6 match the entries onCreateContextMenu adds, and groups 11 to 19 act on the
     * cache and the player for that index. Unknown groups fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            menuItemIndex += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Each sound group rechecks its feature switch, so a disabled sound type is
                    // not set even if the pick arrives.
                    if (ringtoneEnabled)
                        setRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationEnabled)
                        setRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled)
                        setRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedAudioItem = playlist.getItem(menuItemIndex);
                            if (selectedAudioItem != null) {
                                // The share text names the chosen row's track, not the one
                                // currently playing.
                                String shareText = describeTrack(selectedAudioItem);
                                if (shareText.length() == 0)
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            audioItem.getSource().isOnline();
                            // Remembered for onPrepareDialog(3), which starts the info loader for
                            // it and saves it if the activity is recreated.
                            infoItem = audioItem;
                            // progress dialog that loads the track info
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        // Downloads are offered only for cacheable items whose source is not
                        // online; autoplay is true here and false in group 12. Without a bound
                        // cache service, the request goes to AudioCacheService as a DOWNLOAD
                        // intent.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isOnline()) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.getUri(), false, true);
                            else {
                                Intent downloadIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isOnline()) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.getUri(), false, false);
                            else {
                                Intent downloadIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                {
                    // Canceling needs the bound cache service; without it the pick does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
                case 14:
                    // Groups 14 and 15 both start playback at the index.
                    playItem(menuItemIndex);
                    break;
                case 15:
                    playItem(menuItemIndex);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause affects the service only if it holds this playlist and is at this
                        // very index. Auto-resume is switched off before the command is sent.
                        boolean stopPlayer = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (stopPlayer) {
                            audioService.syncState();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean stopPlayer = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (stopPlayer) {
                            audioService.syncState();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                {
                    if (audioService != null && playlist != null) {
                        // Resets the stored position for the item to 0. For the item the service
                        // is on, the service position is reset too. The cached value keyed by the
                        // item's uri is zeroed whenever the cache service is bound, and the rows
                        // are redrawn only if something changed.
                        boolean changed;
                        boolean stopPlayer = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex);
                        if (stopPlayer) {
                            audioService.syncState();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            changed = true;
                            if (audioCacheService != null)
                                audioCacheService.putInt(playlist.getItemUri(menuItemIndex), 0);
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemUri(menuItemIndex), 0);
                            changed = true;
                        } else
                            changed = false;
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            // Deleting uses the bound cache service directly, or else sends a
                            // DELETE intent with the item's uri to AudioCacheService.
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(audioItem.getUri());
                            else {
                                Intent deleteIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                deleteIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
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

    /**
     * Builds the screen and obtains a playlist. Controls come from a ViewStub, and saved state
     * restores track-info fields and refresh flags. If the manager is idle, an expandable playlist
     * is loaded from its JSON file, while a fixed one is built from string arrays and shown at
     * once. If the manager is already loading or expanding, only the flags and spinner are set,
     * and its broadcast delivers the list later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own root id instead of overriding it with the
            // stub's.
            controlsStub.setInflatedId(View.NO_ID);
            View inflatedView = controlsStub.inflate();
            if (inflatedView == null)
                controlsStub.setVisibility(View.GONE);
        }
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
        if (themeColor == Color.WHITE)
            themeColor = ActionBarHelper.getAccentColor(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeColor);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);
        boolean forceRefresh = false;
        if (savedInstanceState != null) {
            // forceRefresh is true if the info dialog was showing or an info load was in progress;
            // the load then passes 0 rather than the 24-hour max age.
            forceRefresh = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (infoItem != null)
                forceRefresh = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the restored title back on screen; it also resets statusText to the same value.
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        if (!Radio30906_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30906_track_types, R.array.Radio30906_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                loadPlaylist(showingTrackInfo || forceRefresh ? 0L : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this).setId("Radio30906/radio_playlist_263172_271569_30906").setTracks(this, R.array.Radio30906_track_files, R.array.Radio30906_track_titles, R.array.Radio30906_track_descriptions, R.array.Radio30906_track_types).setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                populateList(listView);
            }
        } else {
            // With saved state the flags were already restored above; a fresh start computes them
            // from the resources.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30906_track_types, R.array.Radio30906_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio30906_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    /**
     * Builds the per-row context menu. The item id is the row position, not the playlist index,
     * because onContextItemSelected adds listOffset itself; group ids here must match the cases
     * there. Nothing is added for an index the playlist rejects, and the track-info entry needs a
     * non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem info = playlist.getItem(index);
            if (info != null) {
                menu.setHeaderTitle(info.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneEnabled)
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        // Dialog ids: 0 comes from AboutDialogBuilder, 2 shows track info, 3 is the progress dialog
        // shown while info loads.
        switch (id) {
            case 0:
                dlg = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2: // track info
                // Kept in trackInfoView so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new Radio30906OkListener(this)).
                        setOnCancelListener(new Radio30906InfoCancelListener(this)).
                        create();
                break;
            case 3: // loading track info
                ProgressDialog progressDlg = new ProgressDialog(this);
                dlg = progressDlg;
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new Radio30906ProgressCancelListener(this));
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    /**
     * Inflates the list menu, then the default menu. The share item is dropped unless the share
     * provider is enabled. The refresh item exists only while needRefreshAction is set, and a
     * spinner requested earlier through progressPending is shown once refreshMenuItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                // The share intent is built once here, from the track playing when the menu is
                // created.
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader, stops the repeating time task, and drops the service and album-art
     * references so that the destroyed activity no longer holds them.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        controlsHider.stop();
        infoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Row position plus listOffset gives the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int positionToPlay = listOffset + position;
        if (positionToPlay >= 0) {
            playItem(positionToPlay);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles action bar items. Shuffle items leave handled false, so after the mode is set they
     * also pass to ActionBarHelper and the superclass. Repeat items count as handled only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.refresh) {
            saveListState();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(buildShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService svc = audioService;
                // Jumps only when the service has a track loaded from a playlist matching this
                // one; otherwise a toast reports that there is no current track.
                if ((svc != null) && playlist.matches(svc.getPlaylist()) && svc.isTrackLoaded()) {
                    // Show the row of the track that the service plays.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled)
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the list scroll position and the playlist's state in preferences, and clears
     * configChanging.
     */
    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        saveListState();
        configChanging = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields. The title falls back to track_has_no_title, and
     * artist, album, year, shoutcast and description each show their heading, line and text only
     * when non-empty; otherwise all three are hidden. Dialog 3 starts the loader whose callback
     * fills those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View headingView;
                View line;
                TextView infoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (infoTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        infoTextView.setText(trackInfoTitle);
                    else
                        infoTextView.setText(getString(R.string.track_has_no_title));
                }
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the scroll runs after the dialog has laid out its
                            // content.
                            scrollView.post(new Radio30906ScrollToEndRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Starts the loader that fits the source. Online items use UrlLoadTask, assets use
            // MetadataLoadTask on a file descriptor, and anything else uses FileLoadTask.
            // currentTask is kept so onDestroy can cancel it.
            AudioItem showInfoFor = infoItem;
            if (showInfoFor != null) {
                if (showInfoFor.getSource().isOnline()) {
                    infoItem = showInfoFor;
                    Radio30906TrackInfoCallback callback = new Radio30906TrackInfoCallback(this, showInfoFor);
                    UrlLoadTask remoteTask = new UrlLoadTask(callback);
                    currentTask = remoteTask;
                    remoteTask.execute(showInfoFor.getUri());
                } else {
                    infoItem = showInfoFor;
                    TrackLoadCallback callback = new TrackLoadCallback(this, showInfoFor);
                    if (showInfoFor.isAsset()) {
                        MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                        currentTask = assetTask;
                        try {
                            String filename = showInfoFor.getUri();
                            // The asset path is the playlist folder plus the uri; with no
                            // playlist, the fixed id string serves as the folder, and an empty
                            // folder leaves the uri alone. For example, folder F and uri a.mp3
                            // open F/a.mp3.
                            String path = playlist != null ? playlist.getFolder() : "Radio30906/radio_playlist_263172_271569_30906";
                            if (path != null && !"".equals(path))
                                filename = path + "/" + filename;
                            assetTask.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            infoItem = null;
                            if (handler != null)
                                handler.post(new PrepareRunnable(this, showInfoFor));
                        }
                    } else {
                        FileLoadTask streamTask = new FileLoadTask(callback);
                        currentTask = streamTask;
                        streamTask.execute(showInfoFor.getUri());
                    }
                }
            } else if (handler != null)
                handler.post(new NoTrackRunnable(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's saved status picks the refresh: EXPANDED expands
     * again, SAVED reloads with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30906_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the restored list scroll state once, then clears it so that later resumes keep the
     * position the user left.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys must match those read in onCreate and onRestoreInstanceState; the info dialog's scroll
     * offset is read only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (infoItem != null)
            outState.putParcelable("GettingTrackInfo", infoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service at most once per start, guarded by bindingRequested, and binds the
     * cache service on every start. It registers three receivers that onStop unregisters; each
     * receiver field is non-null only while registered. refreshPlaybackUi runs last and does
     * nothing while audioService is null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);
        sourceType = PodcastPreferences.getPlaybackSource(this);
        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 3 is the same value the play button sends.
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the audio cache service; onStop unbinds it
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            statusIntentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio30906$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerAppReceiver(audioServiceReceiver, statusIntentFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneReceiverFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            setRingtoneReceiverFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            setRingtoneReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio30906$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerAppReceiver(setRingtoneReceiver, setRingtoneReceiverFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerReceiverFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerReceiverFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerReceiverFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerReceiverFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerReceiverFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.ERROR");
            playlistManagerReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio30906$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerAppReceiver(playlistManagerReceiver, playlistManagerReceiverFilter);
        }
        refreshPlaybackUi();
    }

    /**
     * On API 33 and later the receivers are registered as not exported, so broadcasts from other
     * apps do not reach them.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, then
     * releases what onStart took. The cache connection is unbound unconditionally because onStart
     * always binds it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio30906_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingRequested = false;
        }
        unbindService(cacheServiceConnection);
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
        // Cleared so that the views are looked up again. A null trackTitleView also lets the next
        // refreshPlaybackUi rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the share line for an item. With no title the uri alone is used; with a title, any
     * artist, album and year that are present follow in parentheses. For example, title T, artist
     * A and year Y give "T (A, Y)", and a shared uri is appended after a space. The result is
     * wrapped in listening_to, and a null item gives listening_to with empty text.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String trackTitle = item.getTitle();
            if (trackTitle == null || trackTitle.length() <= 0) {
                trackTitle = item.getUri();
                if (trackTitle != null && trackTitle.length() > 0)
                    text = item.getUri();
            } else {
                text = trackTitle;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum)
                            text += ", " + album;
                        if (hasYear)
                            text += ", " + year;
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear)
                            text += ", " + year;
                    } else if (hasYear)
                        text += year;
                    text += ")";
                }
                if (item.isUriShared()) {
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Sends the item to SetRingtoneService only when external storage is mounted, the index is
     * valid and the item is not an online stream. A device with no phone radio is refused for type
     * 1 (TYPE_RINGTONE) but may still set notification and alarm sounds. Each refusal shows a
     * toast instead.
     */
    private void setRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    boolean isOnline = audioItem.getSource().isOnline();
                    if (!isOnline) {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        boolean unavailable = telephonyManager != null ? telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE : false;
                        if (!unavailable || type != 1) {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        } else
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, describeRingtoneType(type)), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, describeRingtoneType(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the adapter the first time and afterwards swaps the playlist into the existing one.
     * It then restores the scroll position stored by saveListState, which is row 0 at offset 0
     * when nothing is stored.
     */
    void populateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30906));
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            final SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlists and stores its name
     * under PLAYLIST_MODE, which getShuffleMode reads first. commit writes synchronously before
     * the toast is shown.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null)
            playlist.setShuffleMode(mode);
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setShuffleMode(mode);
        final SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefEditor = preferences.edit();
            if (prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE", mode.name());
                prefEditor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same pattern as setShuffleMode, but the service is set through its own setRepeatMode and the
     * key is REPEAT_MODE. Playlists that are loaded, expanded or built are still set to OFF.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        final SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefEditor = preferences.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", mode.name());
                prefEditor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause only when asked for the playing state and the service holds this playlist;
     * otherwise play is shown. For example, true for another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // True when the audio cache service has a local copy of the given uri.
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Moves the playlist cursor, then, if the adapter has an item at that index and the service is
     * bound, hands the playlist to the service and sends play for the index. trackTitleView is
     * cleared so that the next refresh rewrites the title. If the service is not bound, the play
     * intent is also used to bind.
     */
    private void playItem(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncState();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindingRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else
                refreshPlaybackUi();
        }
    }

    /**
     * Hands destPlaylist to the service while keeping the playing track selected. If the service's
     * list matches neither the activity's playlist nor destPlaylist, it returns with no changes.
     * The service's state is copied onto destPlaylist before destPlaylist is set in the service.
     */
    void attachPlaylist(Playlist destPlaylist) {
        if (audioService == null || destPlaylist == null)
            return;
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.init();
            if (!servicePlaylist.matches((Object) playlist)) {
                if (!servicePlaylist.isSamePlaylist(destPlaylist))
                    return;
                int curTrack = servicePlaylist.getCurrentIndex();
                // Uses the service list's index when its item equals the playing item; otherwise
                // it looks the playing item up in destPlaylist, first by item and then by uri. For
                // example, the service is at index 4 but plays an item found at 2 in destPlaylist,
                // so the cursor becomes 2; -1 leaves the cursor alone.
                if (curTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(curTrack), audioService.getCurrentItem())) {
                    AudioItem selectedItem = audioService.getCurrentItem();
                    if (selectedItem != null) {
                        curTrack = destPlaylist.indexOf(selectedItem);
                        if (curTrack == -1)
                            curTrack = destPlaylist.indexOf(selectedItem.getUri());
                    } else
                        curTrack = -1;
                }
                if (destPlaylist.isValidIndex(curTrack))
                    destPlaylist.setCurrentIndex(curTrack);
            }
            destPlaylist.setPlayerState(audioService.getState());
        }
        audioService.setPlaylist(destPlaylist);
        audioService.syncState();
    }

    /**
     * Looks the time label up lazily, since it is not found in onCreate.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Names the sound type for toasts; any value other than the three RingtoneManager types throws
     * IllegalArgumentException.
     */
    private String describeRingtoneType(int type) {
        String typeName;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Records the title in statusText even when the view is missing, so that it is still saved and
     * restored.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Prefers the name stored by setShuffleMode. Without one, it falls back to the activity's
     * playlist, then the service, then SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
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

    /**
     * Sends an EXPAND request carrying a playlist with the fixed id and modes, plus the resource
     * ids of the track arrays, and asks the manager to save afterwards. It shows the refresh
     * spinner, which PLAYLIST_EXPANDED or ERROR_EXPANDING later hides.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.action.EXPAND", null, this, Radio30906_PlaylistManager.class);
        Playlist expandingPlaylist = new PlaylistBuilder(this).
                setId("Radio30906/radio_playlist_263172_271569_30906").
                setExpandMode(ExpandMode.AUTOMATIC).
                setShuffleMode(getShuffleMode()).
                setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
        if (expandingPlaylist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandingPlaylist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30906_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30906_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30906_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30906_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30906_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Stores the first visible row and its pixel offset from the top, which populateList feeds
     * back through setSelectionFromTop; for example, row 5 scrolled 12 px up gives listIndex 5 and
     * listTop -12. The playlist's player state and current index are stored alongside.
     */
    private void saveListState() {
        final View firstView = getListView().getChildAt(0);
        int position = getListView().getFirstVisiblePosition();
        int offset = firstView == null ? 0 : firstView.getTop();
        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefEditor = preferences.edit();
            if (prefEditor != null) {
                prefEditor.putInt("listIndex", position);
                prefEditor.putInt("listTop", offset);
                if (playlist != null) {
                    prefEditor.putString("playerState", playlist.getPlayerState().name());
                    prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefEditor.commit();
            }
        }
    }

    /**
     * The shared check behind the receiver, buttons and UI refresh: a service must be bound and
     * must hold the same playlist as this screen.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return playing;
    }

    /**
     * While the service is prepared, the text is the now-playing line (unless it is no_track) plus
     * the item's uri when shared; otherwise it describes the list's current item. Empty text falls
     * back to listening_to with the app title.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String nowPlayingTitle = audioService.getNowPlayingText();
            if (nowPlayingTitle != null && nowPlayingTitle.length() > 0 && !nowPlayingTitle.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlayingTitle);
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShared()) {
                if (text.length() > 0)
                    text += " ";
                text += audioItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1)
                text = describeTrack(playlist.getCurrentItem());
        }
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * If the menu is not built yet, the request is kept in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Does nothing unless the service holds this playlist. When prepared, the title is taken from
     * the service only if trackTitleView was cleared, and a position of -1 shows 0:00.
     * progressUpdater is scheduled 1000 ms later while playing.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            boolean prepared = audioService.isPrepared();
            if (prepared) {
                if (trackTitleView == null) {
                    String trackTitle = audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    String time = TimeFormatter.format(position);
                    setCurrentTime(time);
                } else
                    setCurrentTime("0:00");
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(progressUpdater, 1000);
            } else
                setCurrentTime("0:00");
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Sends the current playlist to the manager to be written to Radio30906_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.action.SAVE", null, this, Radio30906_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30906_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Runnable posted to the time label by refreshPlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new Radio30906ProgressUpdateRunnable(this);

    /**
     * Returns the bound cache service, or null before the cache connection has set it.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
