/*
 * Runs a radio screen that lists the tracks of one playlist and controls playback through a bound
 * AudioService, with AudioCacheService used for cached copies of tracks. The playlist is either
 * built at once from resource arrays, or loaded and expanded by Radio30918_PlaylistManager through
 * intents, with the results coming back as broadcasts to PlaylistManagerReceiver. onStart binds
 * both services and registers three receivers, and onStop unbinds and unregisters them, so service
 * calls and broadcasts take effect only between those two callbacks. Most methods share the
 * playlist and audioService fields, and isPlayingCurrentPlaylist decides whether the service is
 * acting on this screen's playlist. Track details go through dialog 3, whose preparation starts a
 * loader task, and dialog 2 shows the resulting trackInfo fields.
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

/**
 * Acts as the click listener for the transport and mode controls dispatched in onClick, and as a
 * CacheOwner whose getAudioCacheService returns the cache service field.
 */
public class Radio30918 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    // The theme to use
    int themeId = -1;
    /**
     * Overwritten in onStart from PodcastPreferences.getPlayerMode, so STREAM holds only until the
     * first start.
     */
    private PlayerMode playerType = PlayerMode.STREAM;
    // Title view
    private TextView trackTitleView;
    // Current playback time view
    TextView currentTimeView;
    /**
     * onDestroy clears both the image and the background drawable of this view and then drops the
     * reference.
     */
    private ImageView albumArtView;
    // Media playback control views
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-private so AudioServiceReceiver can look it up lazily on a Stopped broadcast. onStop
     * sets it to null, so after a restart the next lookup finds the current view.
     */
    SeekBar seekBar;
    // Reused toast for short notices
    private Toast toast = null;
    // The audio playback service
    AudioService audioService;
    // True if bound to the audio service
    boolean serviceBound = false;
    // True if in the process of binding to the audio service
    private boolean serviceBinding = false;
    // The audio track playback list
    Playlist playlist;
    /**
     * onStart binds the cache service only while this is false, and onStop clears it after
     * unbinding.
     */
    boolean cacheBound;
    // The audio cache service for caching streamed tracks locally
    AudioCacheService audioCacheService;
    // The list view offset
    private int listOffset;
    // The list view state
    private Parcelable listState;
    // Which entries the context and options menus offer
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item gets a ShareActionProvider or is
     * removed from the menu.
     */
    private boolean shareMenuEnabled = false;
    boolean timeHidden = false;
    // Handler for posting UI events
    private final Handler handler = new Handler();
    // Broadcast receivers
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while it is registered. onStart creates and
     * registers one only when the field is null, and onStop unregisters it and sets it back to
     * null.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    // Audio service connection
    private ServiceConnection playerConnection = new AudioServiceConnection(this);
    // Audio cache service connection
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    Cancelable expandTask;
    // Async task for on-demand loading of audio track metadata
    Cancelable loadTask;
    // The audio track item whose metadata is being loaded
    AudioItem trackInfoItem;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTask loaderTask;
    // Options menu refresh action
    private MenuItem refreshMenuItem;
    // True if need to start the progress action when menu becomes ready
    private boolean progressPending;
    // True if need to enable the refresh action when menu becomes ready
    private boolean refreshPending;
    // Whether the playlist can be expanded by the playlist manager
    private boolean playlistExpandable;
    // Track info dialog variants
    boolean showingTrackInfo;
    /**
     * Set to true in onRetainNonConfigurationInstance and reset to false in each onPause.
     */
    private boolean retainingInstance;
    /**
     * Inflated when dialog 2 is created and reused by onPrepareDialog on every showing.
     * onSaveInstanceState reads the scroll position of its scrollview child.
     */
    private View trackInfoView;
    /**
     * The trackInfo strings are what dialog 2 shows. All of them are saved in onSaveInstanceState
     * and restored in onCreate, and a null or empty value hides that field's heading, line and
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Holds the last text passed to setTrackTitle, even when no title view exists. It is saved
     * across recreation, and AudioServiceReceiver compares it with R.string.no_track to decide
     * whether to blank the title.
     */
    String statusText;
    // Delayed visibility UI elements
    RepeatingTask delayedVisibility = new RepeatingTask(new BlinkRunnable(this));

    /**
     * refreshPlaybackUi posts this on currentTimeView with a one second delay while the service
     * reports isPlaying.
     */
    Runnable positionUpdater = new PlaybackProgressUpdater(this);

    /**
     * This builds "title (artist, album, year)" and leaves out the missing parts. For example,
     * "Song" with artist "A" and year "1999" gives "Song (A, 1999)", and "Song" with only album
     * "B" gives "Song (B)". Without a title, only a non-empty getUri() is used.
     */
    private String describeTrack(AudioItem audioItem) {
        // message stays empty for a null item, or for an item with no title and no uri. The
        // formatted listening_to string is still returned in that case.
        String message = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean haveArtist = ((artist != null) && (artist.length() > 0));
                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));
                // Further cases: with only year "1999" the result is "Song (1999)". With artist
                // "A" and album "B" but no year it is "Song (A, B)". With none of the three it is
                // just "Song".
                if (haveArtist || haveAlbum || haveYear) {
                    message = title + " (";
                    if (haveArtist) {
                        message += artist;
                        if (haveAlbum) message += ", " + album;
                        if (haveYear) message += ", " + year;
                    }
                    else if (haveAlbum) {
                        message += album;
                        if (haveYear) message += ", " + year;
                    }
                    else if (haveYear) {
                        message += year;
                    }

                    message += ")";
                }
                else {
                    message = title;
                }
                // When isUriShared() holds, getUri() is appended after a single space.
                if (audioItem.isUriShared()) {
                    if (message.length() > 0) message += " ";
                    message += audioItem.getUri();
                }
            }
            else {
                // Without a title the uri is used on its own, and isUriShared is not consulted in
                // this branch.
                String shoutcastDescription = audioItem.getUri();
                if ((shoutcastDescription != null) && (shoutcastDescription.length() > 0)) {
                    message = audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, message);
    }

    /**
     * Sets the ringtone.
     *
     * @param position the selected track
     * @param type     the ringtone type -- ringtone, notification sound, or alarm sound
     */
    private void setRingtone(int position, int type) {
        // The checks run in order: external storage, then the playlist, then the item. Each
        // failure shows its own long toast, and nothing is sent to the service.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which is reported as
                // error_could_not_get_selected_item instead of throwing.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // Items for which getType().isLiveStream() holds are refused with the live-stream message for
                    // every ringtone type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    }
                    else {
                        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as telephony being available. Only a
                        // device reporting PHONE_TYPE_NONE blocks TYPE_RINGTONE, and notification
                        // and alarm sounds are still allowed there.
                        boolean telephonyAvailable = ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
                        if (telephonyAvailable || (type != RingtoneManager.TYPE_RINGTONE)) {
                            // The work is handed to SetRingtoneService with the item, the playlist
                            // folder and the ringtone type. The service reports through
                            // RINGTONE_SET or ERROR broadcasts, which SetRingtoneReceiver is
                            // registered for.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks Radio30918_PlaylistManager to load Radio30918_playlist.json and forwards maxAgeMillis
     * as the MAX_AGE_MILLISECS extra. onCreate passes 0 when a track info dialog was pending or
     * shown, and 86400000 otherwise. The answer arrives in PlaylistManagerReceiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.LOAD", null, Radio30918.this,
                Radio30918_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30918_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Sets up the audio track list.
     *
     * @param list the list view to which to attach the track titles
     */
    private void setupList(ListView list) {
        if (list != null) {
            // The adapter is created only once. Later calls, such as those made after a playlist
            // broadcast, put the new playlist into the existing adapter instead.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30918));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) playlistAdapter.setPlaylist(playlist);
            }

            // Restores the first row and pixel offset that savePlaybackPosition stored under
            // listIndex and listTop. With nothing stored, the list goes to row 0 at offset 0.
            SharedPreferences savedPreferences = getPreferences(0);
            if (savedPreferences != null) {
                int savedListIndex = savedPreferences.getInt("listIndex", 0);
                int savedListTop = savedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedListIndex, savedListTop);
            }
        }
    }

    /**
     * Applies the given shuffle mode to the playlists and stores it.
     *
     * @param mode   the shuffle mode to apply
     * @param notice the notification to display
     */
    private void applyShuffleMode(ShuffleMode mode, String notice) {
        // The activity's playlist and the service's playlist both receive the mode, because they
        // can be separate objects.
        if (playlist != null) playlist.setShuffleMode(mode);
        Playlist servicePlaylist = null;
        if (audioService != null) servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) servicePlaylist.setShuffleMode(mode);

        // The mode name goes into the shared AudioActivity preferences, and getPlaylistMode reads
        // it back with ShuffleMode.valueOf.
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu callers pass null and stay silent. The shuffle indicator in onClick passes a
        // notice, which is shown through the reused toast.
        if ((notice != null) && (notice.length() > 0)) {
            showToast(notice);
        }
    }

    /**
     * Gives the repeat mode to the service and to the activity's playlist, each only when it
     * exists. It stores the mode name under REPEAT_MODE in the AudioActivity preferences, and
     * shows notice when it is non-empty.
     */
    private void applyRepeatMode(RepeatMode mode, String notice) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((notice != null) && (notice.length() > 0)) {
            showToast(notice);
        }
    }

    /**
     * Reuses one Toast, so quick successive notices replace the text of the shown toast instead of
     * stacking new toasts. Null or empty text is ignored.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when the flag is true and the service plays this activity's
     * playlist. If another playlist is playing, this screen shows the play button.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (isPlaying && isPlayingCurrentPlaylist()) isPlaying = true;
        else isPlaying = false;

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tells whether the given track has a cached copy on disk.
     */
    final boolean isTrackCached(String uri) {
        // This is false without a bound cache service or with a null or empty uri. Otherwise it
        // checks whether the file at audioCacheService.getCachedPath(uri) exists.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Selects position in the playlist, gives the playlist to the service and starts playback at
     * that index. If the service is not yet bound, it binds with the same intent; otherwise the
     * playback UI is refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is taken from the list adapter at position. With no item nothing is sent to the
        // service, even though the playlist index has already been set above.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setSuspended(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio30918.this, audioService.getClass());
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null; // forces a refresh of the track title
                // serviceBinding marks the bind as in progress, so onStart does not start a second
                // bind.
                if (serviceBound == false) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // The track-index lookup only happens when servicePlaylist.isSameAs(playlist) is false.
                // Otherwise newPlaylist keeps its own selection and only takes the service's state
                // from getPlaybackState().
                if (!servicePlaylist.isSameAs((Object) playlist)) {
                    // If the service playlist does not match newPlaylist, the method returns
                    // before setPlaylist and leaves the service untouched.
                    if (!servicePlaylist.matches(newPlaylist)) return;
                    // Example: the service is at index 2, but the item there differs from its
                    // current item, and that current item is at index 5 in newPlaylist.
                    // newPlaylist then selects 5.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // Here -1 means the service playlist has no selection. The service's current
                    // item is then searched in newPlaylist, first as an item and then by its getUri()
                    // string. If it is found in neither, trackIndex stays -1.
                    if ((trackIndex == -1) || !AudioItem.sameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                String fileName = audioItem.getUri();
                                trackIndex = newPlaylist.indexOfUri(fileName);
                            }
                        }
                        else trackIndex = -1;
                    }
                    // An index of -1, or one outside newPlaylist, leaves newPlaylist's own
                    // selection unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) newPlaylist.setCurrentIndex(trackIndex);
                }
                // The playback state is copied whenever the service has a playlist, in both the
                // same-playlist and the matching branch.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            // If the service had no playlist, the new one is handed over without any index or
            // state being copied.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Finds the time view on first use and keeps it. If the layout has no such view, the call does
     * nothing.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type) {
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
     * statusText is recorded even when the view is missing, so the text still survives recreation
     * through onSaveInstanceState.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with the same folder, expand mode, shuffle, repeat and owner as onCreate,
     * but without setTracks. It sends that playlist to the manager with the four track resource
     * array ids and asks it to save after expanding. The progress action stays until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.EXPAND", null, this,
                Radio30918_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setFolder("Radio30918/radio_playlist_263172_271569_30918").setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        // If build returns null, a toast reports it and the list is set up again with the current
        // playlist field.
        if (playlist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30918_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30918_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30918_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30918_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30918_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    /**
     * Resolves the shuffle mode in this order: the stored PLAYLIST_MODE preference, then the
     * activity's playlist, then the service, then SEQUENTIAL. A stored name that is not a
     * ShuffleMode constant makes valueOf throw.
     */
    final ShuffleMode getPlaylistMode() {
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode mode = modeName != null ? ShuffleMode.valueOf(modeName) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset so setupList can restore them later. When a
     * playlist exists, it also stores the playlist's playback state name and current index. An
     * empty list view stores offset 0.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View listTopView = getListView().getChildAt(0);
        int listTop = ((listTopView == null) ? 0 : listTopView.getTop());
        SharedPreferences savedPreferences = getPreferences(0);
        if (savedPreferences != null) {
            SharedPreferences.Editor editor = savedPreferences.edit();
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
     * True only when the service and the playlist both exist and the activity's playlist matches
     * the service's. Transport actions, UI refreshes and AudioServiceReceiver all check this
     * before touching the service state.
     */
    final boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * The share text is chosen in this order: the service's now-playing text unless it equals
     * no_track, plus the uri when it is shared; else describeTrack of the playlist's selected
     * item; else the app title. Each choice is wrapped in listening_to.
     */
    private Intent createShareIntent() {
        String message = "";
        // Example: now-playing text "Song" with a shared uri "u" gives listening_to of "Song",
        // then a space, then "u". A shared uri with no usable title gives just "u".
        if ((audioService != null) && audioService.isTrackLoaded()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.isUriShared()) {
                if (message.length() > 0) message += " ";
                message += audioItem.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem audioItem = playlist.getCurrentItem();
            message = describeTrack(audioItem);
        }

        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * If the options menu does not exist yet, the request is kept in progressPending.
     * onCreateOptionsMenu calls this method again once refreshMenuItem is set.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Also clears any pending request, so a later onCreateOptionsMenu will not show progress.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Does nothing unless the service is playing this activity's playlist, and so does nothing
     * while audioService is still null.
     */
    final void refreshPlaybackUi() {
        if ((audioService != null) && (isPlayingCurrentPlaylist())) {
            // Update the "Now Playing" track title
            if (audioService.isTrackLoaded()) {
                // The title is set only while trackTitleView is null. playTrack and onStop null
                // it, so the now-playing text is fetched again after those calls.
                if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                // Update the play head and if playing update position once a second
                int position = audioService.getPosition();
                // A position of -1 from the service is shown as 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    setCurrentTime("0:00");
                }

                // The position is re-posted once a second only while audioService.isPlaying() holds. This
                // is the same flag passed to updatePlayPauseButtons below, so a paused or stopped
                // player stops the loop.
                if (audioService.isPlaying())
                    if (currentTimeView != null) currentTimeView.postDelayed(positionUpdater, 1000);
            }
            else {
                setCurrentTime("0:00");
            }

            // Update the play/pause button states
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Sends the current playlist to the manager to be written to Radio30918_playlist.json, the
     * same file that loadPlaylist and expandPlaylist name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.SAVE", null, this, Radio30918_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30918_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", this.playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Override "Back" button to track activity history.
     */
    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the superclass handles the back press.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles widget click events.
     *
     * @param source the widget
     */
    @Override
    public void onClick(View source) {
        // Clicks are dispatched by view id, and a null source is ignored.
        if (source != null) {
            int id = source.getId();

            if (id == R.id.play) {
                // Play sends the activity's playlist to the service again and starts at its
                // current index, or at 0 when there is no playlist. PLAYER_TYPE 3 is the same
                // value onStart binds with.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio30918.this, audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Radio30918.this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio30918.this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go through the service only when it plays this playlist.
                // Otherwise they only move the activity's playlist selection and redraw the list,
                // without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, Radio30918.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
                    if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Radio30918.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
                    if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles using the mode from getPlaylistMode. SEQUENTIAL becomes SHUFFLE, and any
                // other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    applyShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the playlist's
                // mode. With no playlist the cycle starts from OFF.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles context menu selections.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The group id chooses the action and the item id carries the row. An item id of -1 and
        // any unknown group are passed to the superclass.
        boolean handled;

        if (item.getItemId() != -1) {
            handled = true;
            // The item id carries the row's list position
            int position = (listOffset + item.getItemId());
            // onCreateContextMenu adds groups 1 to 4 and 6. Groups 11 to 19 are also handled here
            // for items carrying those group ids.
            switch (item.getGroupId()) {
                case 1: {
                    // Each ringtone group checks its enable flag again, so a disabled type does
                    // nothing even if the item was selected.
                    if (ringtoneEnabled) setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case 2: {
                    if (notificationEnabled) setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case 3: {
                    if (alarmEnabled) setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                }

                case 4: {
                    // Shares describeTrack of the item at position, whatever the service is
                    // playing. A null item shows error_could_not_get_selected_item, and no
                    // playlist shows error_no_playlist.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    break;
                }

                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the metadata load
                            // when dialog 3 is prepared.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }

                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Only cacheable items that are not live streams are downloaded. With
                            // the cache service bound the call goes straight to it; otherwise a
                            // DOWNLOAD intent starts the service with AUTOPLAY true.
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    }
                                    else {
                                        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30918.this,
                                                AudioCacheService.class);
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                // Same as group 11, except that the last download argument and AUTOPLAY are false.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                    else {
                                        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30918.this,
                                                AudioCacheService.class);
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                case 13: {
                    if (playlist != null) {
                        // Cancelling needs the bound cache service. Without it the request is
                        // dropped and no intent is sent.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                }

                case 14: {
                    // Groups 14 and 15 both start playback at position through playTrack.
                    playTrack(position);
                    break;
                }

                case 15: {
                    playTrack(position);
                    break;
                }

                case 16: {
                    if (audioService != null) {
                        boolean isPlayingCurrentTrack;
                        // These actions reach the service only when it is playing this playlist
                        // and isCurrentIndex(position) holds.
                        if (playlist != null)
                            isPlayingCurrentTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        else isPlayingCurrentTrack = false;
                        if (isPlayingCurrentTrack) {
                            audioService.syncPlaylist();
                            audioService.setSuspended(false);
                            startService(new Intent(audioService.getPauseAction(), null, Radio30918.this, audioService.getClass()));
                        }
                    }
                    break;
                }

                // Works like group 16 but sends the stop action for the current track.
                case 17: {
                    if (audioService != null) {
                        boolean isPlayingCurrentTrack;
                        if (playlist != null)
                            isPlayingCurrentTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        else isPlayingCurrentTrack = false;
                        if (isPlayingCurrentTrack) {
                            audioService.syncPlaylist();
                            audioService.setSuspended(false);
                            startService(new Intent(audioService.getStopAction(), null, Radio30918.this, audioService.getClass()));
                        }
                    }
                    break;
                }

                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean updated = false;
                        boolean isPlayingCurrentTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        // The service is only touched for the track it is currently playing. In
                        // both branches the cache value keyed by playlist.getItemKey(position) is set to 0
                        // before the list is redrawn.
                        if (isPlayingCurrentTrack) {
                            audioService.syncPlaylist();
                            audioService.setSuspended(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            updated = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                            updated = true;
                        }

                        // The list is redrawn only when a value was written.
                        if (updated) {
                            BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
                            if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }

                case 19: {
                    // Deletes the cached copy of the item, either directly through the bound cache
                    // service or through a DELETE intent that starts it.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, Radio30918.this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Override for creating layout header (used for tracking Activity).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // posted becomes true when the saved state had a pending or shown track info dialog. In
        // that case the playlist load asks for a maximum age of 0.
        boolean posted = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is a ViewStub filled with radio_controls. If inflating yields no view,
        // the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play, pause and stop get this activity as their click listener here.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        // themeId is resolved only while it is still -1, that is on the first onCreate of this
        // instance.
        if (themeId == -1) themeId = ActionBarHelper.getAccentColor(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Attempt to restore state for screen rotation, if present
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track info request counts like a shown track info dialog
            posted = (trackInfoItem != null) || showingTrackInfo;
            // Restore track info dialog fields
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is pushed to the view at once, before any service broadcast
            // arrives.
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When Radio30918_PlaylistManager.isBusy(this) is false, an expandable playlist is loaded
        // asynchronously through the manager. A non-expandable one is built directly from the
        // resource arrays and shown at once.
        if (Radio30918_PlaylistManager.isBusy(this) == false) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio30918_track_types, R.array.Radio30918_track_files);
            if (playlistExpandable) {
                // refreshPending makes onCreateOptionsMenu keep the refresh item for an expandable
                // playlist.
                refreshPending = true;
                loadPlaylist((!showingTrackInfo && !posted) ? 86400000L : 0L);
            }
            else {
                playlist = new PlaylistBuilder(this).setFolder("Radio30918/radio_playlist_263172_271569_30918").setTracks(this,
                        R.array.Radio30918_track_files, R.array.Radio30918_track_titles,
                        R.array.Radio30918_track_descriptions, R.array.Radio30918_track_types).setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                // Display the playlist in a list view
                setupList(listView);
            }
        }
        else {
            // While the manager is busy, the playlist arrives later through
            // PlaylistManagerReceiver. Expandability is computed only on a fresh start, because a
            // recreated activity restored it from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio30918_track_types, R.array.Radio30918_track_files);
                refreshPending = playlistExpandable;
            }

            // If an expand is still running, progress is shown again.
            if (Radio30918_PlaylistManager.isStillExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Make sure this volume control is for music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // ActivityTracker and EulaChecker run after the playlist setup has been started.
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    /**
     * Override for building context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the row in the list view, and adding listOffset turns it into a
        // playlist index. Menu items carry the raw row as item id, and onContextItemSelected adds
        // listOffset again.
        int position = (info.position + listOffset);

        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                // Track info is offered only when an item exists. The other entries depend only on
                // their enable flags.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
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

    /**
     * Override this to create dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info, dialog 3 is the cancelable progress shown while metadata
        // loads, and dialog 0 comes from AboutDialogBuilder.
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            }

            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                // The view is kept in trackInfoView so onPrepareDialog can fill it each time the
                // dialog is shown.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickFlagResetB(this)).setOnCancelListener(new DismissFlagResetB(this)).create();
                break;
            }

            case 3: {
                // An indeterminate progress dialog that shows while the metadata load started in
                // onPrepareDialog runs. Its cancel listener is built with this activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListenerB(this));
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    /**
     * Override this to provide a menu in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the radio menu and then the default menu. The share item is kept only when
        // shareMenuEnabled is set, and the refresh item only when refreshPending is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The provider receives the share intent once, when the menu is created, so its
                // text reflects the playback at that moment.
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshPending) {
            // Keeping refreshMenuItem lets showRefreshProgress and hideRefreshProgress swap its
            // action view, and a pending progress request is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) showRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Override for cleaning up.
     */
    @Override
    protected void onDestroy() {
        // Cancels the track info load and drops the references to the item and the service.
        // delayedVisibility is stopped so it stops running against this activity's views.
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        if (delayedVisibility != null) delayedVisibility.stop();
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Override for handling track list events.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The clicked row plus listOffset gives the playlist index, and negative indices are
        // ignored.
        int index = (position + listOffset);
        if (index >= 0) playTrack(index);
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handles options menu events.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays false for the shuffle items, and for the repeat items when there is no
        // playlist. Those items therefore also reach ActionBarHelper and the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio30918.this, audioService.getClass()));
                }

                handled = true;
                break;
            }

            case R.id.refresh: {
                // The list position is saved first, so setupList can restore it when the expanded
                // playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                applyShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                // The row is selected only when the service has a track loaded from this playlist;
                // otherwise no_current_track is shown. Example: with current index 7 and
                // listOffset 0, row 7 is selected.
                if (playlist != null) {
                    AudioService service = audioService;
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
        }

        // Items not handled here fall through to ActionBarHelper.handleOptionsItem and then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position.
     */
    @Override
    protected void onPause() {
        // Saves the list position and the playback info on every pause, and clears
        // retainingInstance.
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * Override for customizing the dialogs.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 is filled from the trackInfo fields. Each optional field shows its heading,
        // line and text only when it is non-empty, and hides all three otherwise.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows track_has_no_title instead of leaving the view
                    // blank.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                        titleText.setText(trackInfoTitle);
                    else titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The runnable is posted to the scroll view's queue, so it runs after this
                        // preparation returns and the description text is set.
                        if (scroller != null) scroller.post(new ScrollToPositionB(this, scroller));
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // Preparing dialog 3 starts the load. Without an item, a runnable built with this
            // activity is posted to the handler instead.
            if (trackInfoItem != null) {
                String filename = trackInfoItem.getUri();
                // The loader is chosen per item. UrlLoadTask is used when getType().isLiveStream() holds,
                // MetadataLoadTask when isAsset() holds, and FileLoadTask otherwise. All of them report
                // back through a callback that holds the item.
                boolean isRemoteResource = trackInfoItem.getType().isLiveStream();
                if (isRemoteResource) {
                    AudioItem data = trackInfoItem;
                    trackInfoItem = data;
                    ItemCallback callback = new ItemCallback(this, data);
                    loadTask = new UrlLoadTask(callback);
                    ((UrlLoadTask) loadTask).execute(filename);
                }
                else {
                    AudioItem data = trackInfoItem;
                    trackInfoItem = data;
                    DownloadCallback callback = new DownloadCallback(this, data);
                    // Assets are opened with AssetManager.openFd, so the loader gets an asset file
                    // descriptor. Other non-live items are loaded from their uri string.
                    if (trackInfoItem.isAsset()) {
                        loadTask = new MetadataLoadTask(callback);
                        // local asset, uncached
                        try {
                            String assetId = trackInfoItem.getUri();
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset ids are resolved relative to the playlist's getFolder() folder when it
                            // is non-empty. For example, folder "f" and id "a.mp3" open "f/a.mp3".
                            if ((assetFolder != null) && !"".equals(assetFolder)) {
                                assetId = (assetFolder + "/" + assetId);
                            }

                            ((MetadataLoadTask) loadTask).execute(getAssets().openFd(assetId));
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the load is abandoned and the item is
                            // cleared. A runnable holding the item is posted so the outcome is
                            // still reported on the handler's thread.
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new NoMetadataUpdateB(this, data));
                            }
                        }
                    }
                    else {
                        loadTask = new FileLoadTask(callback);
                        // not an asset
                        ((FileLoadTask) loadTask).execute(filename);
                    }
                }
            }
            else {
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorB(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reloads or re-expands the playlist when returning to this screen.
     */
    @Override
    protected void onRestart() {
        // Only an expandable playlist is refreshed on restart. An EXPANDED status starts a new
        // expand, SAVED a load with maximum age 86400000, and other statuses do nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus expandStatus = Radio30918_PlaylistManager.getStatus(this);
            if (expandStatus == PlaylistStatus.EXPANDED) expandPlaylist();
            else if (expandStatus == PlaylistStatus.SAVED) loadPlaylist(86400000L);
        }
    }

    /**
     * Restores the saved list state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // The list state is kept until onResume applies it to the list view and then clears it.
        listState = savedState.getParcelable("listState");
    }

    /**
     * Override for restoring list state after orientation change.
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
     * Marks that the instance is being retained.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause resets this flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list and track info dialog state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Saves the list view state and every value onCreate reads back: the dialog flags, the
        // track info fields, the pending menu flags, expandability and the status text.
        super.onSaveInstanceState(savedState);
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);
        // GettingTrackInfo is written only while a load item exists, so onCreate reads null
        // otherwise.
        if (trackInfoItem != null) savedState.putParcelable("GettingTrackInfo", trackInfoItem);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read only while the dialog is showing. Otherwise no value is
        // written, and onCreate falls back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedState.putBoolean("NeedRefreshAction", refreshPending);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Override for binding audio service.
     */
    @Override
    protected void onStart() {
        // Binds the audio service unless it is bound or binding, binds the cache service unless it
        // is bound, registers each absent receiver, and refreshes the UI. onStop reverses the
        // binds and the registrations.
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerMode(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START intent carries PLAYER_TYPE 3, the same value the play button sends.
            Intent audioIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) AppReceivers.register(this, audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) AppReceivers.register(this, ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) AppReceivers.register(this, playlistManagerReceiver, filter);
        }

        // Has no effect while audioService is still null, for example before the service
        // connection has completed.
        refreshPlaybackUi();
    }

    /**
     * Saves the playlist, unbinds the audio service and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved on stop only for an expandable playlist, and only when
        // Radio30918_PlaylistManager.isSaving(this) is false.
        if (playlistExpandable && !Radio30918_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // The loader task is cancelled with interruption so it does not outlive the visible
        // screen.
        if (loaderTask != null) {
            loaderTask.cancel(true);
            loaderTask = null;
        }

        // Both binding flags are reset, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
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

        // Dropping the cached views forces fresh lookups after a restart, and the refresh progress
        // is cleared together with any pending request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Receiver for audio service broadcasts.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio30918 radio;

        /**
         * Constructor initializes the enclosing audio activity.
         *
         * @param radio the parent audio activity that will handle the broadcast(s)
         */
        public AudioServiceReceiver(Radio30918 radio) {
            // Holds the activity explicitly, since a static nested class has no outer reference.
            this.radio = radio;
        }

        /**
         * Main event handler for this broadcast receiver.
         *
         * @param context the current context
         * @param intent  the received intent
         */
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service is playing this activity's playlist.
            String action = intent.getAction();
            boolean currentPlaylist = radio.isPlayingCurrentPlaylist();
            if (currentPlaylist) {
                if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                    // The STATE extra must hold a PlaybackState constant name. valueOf throws on a
                    // missing or unknown value.
                    PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE"));
                    intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                    switch (state) {
                        // Stopped resets the seek bar and time and shows the play button. It stops
                        // delayedVisibility and makes the time visible, and blanks the title
                        // unless it already shows no_track.
                        case Stopped: {
                            if (radio.seekBar == null)
                                radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                            if (radio.seekBar != null) radio.seekBar.setProgress(0);
                            radio.setCurrentTime("0:00");
                            radio.updatePlayPauseButtons(false);
                            if ((radio.delayedVisibility != null) && (radio.currentTimeView != null)) {
                                radio.delayedVisibility.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
                                radio.setTrackTitle("");
                            break;
                        }

                        // Paused starts delayedVisibility. Stopped, Playing and Preparing stop it
                        // again and make the time view visible.
                        case Paused: {
                            radio.updatePlayPauseButtons(false);
                            if (radio.delayedVisibility != null) radio.delayedVisibility.start();
                            break;
                        }

                        case Playing: {
                            radio.refreshPlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            if ((radio.delayedVisibility != null) && (radio.currentTimeView != null)) {
                                radio.delayedVisibility.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }

                        // Preparing shows the service's now-playing text and the pause button
                        // before playback starts, and resets the seek bar and time to zero.
                        case Preparing: {
                            if (radio.audioService != null)
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            radio.updatePlayPauseButtons(true);
                            if ((radio.delayedVisibility != null) && (radio.currentTimeView != null)) {
                                radio.delayedVisibility.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (radio.seekBar != null) radio.seekBar.setProgress(0);
                            radio.setCurrentTime("0:00");
                            break;
                        }

                        default:
                            break;
                    }

                    // The list is redrawn after every state broadcast, including states that reach
                    // the default branch.
                    BaseAdapter trackAdapter = (BaseAdapter) radio.getListAdapter();
                    if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
                }
                else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek position is shown as a time whether or not the seek bar exists;
                    // only the bar update depends on it.
                    if (radio.seekBar != null) {
                        int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                        radio.setCurrentTime(TimeFormatter.format(position));
                    }
                }
                else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text shows no_track. Text arriving while the service is Stopped blanks
                    // the title unless the title already shows no_track. In every other case the
                    // text is shown.
                    String nowPlaying = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                    String title;
                    if ((nowPlaying == null) || (nowPlaying.length() == 0))
                        title = radio.getString(R.string.no_track);
                    else if ((radio.audioService != null) && (radio.audioService.getPlaybackState() == PlaybackState.Stopped)
                            && (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        title = "";
                    else title = nowPlaying;
                    radio.setTrackTitle(title);
                }
                else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                    // An error message replaces the track title, and a missing message leaves the
                    // title as it is.
                    if (errorMessage != null) radio.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receiver for audio cache service broadcasts.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio30918 radio;

        /**
         * Main event handler for this broadcast receiver.
         *
         * @param context the current context
         * @param intent  the received intent
         */
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling in this activity
        }
    }

    /**
     * Receiver for playlist manager broadcasts.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio30918 radio;

        /**
         * Constructor initializes the enclosing audio activity.
         *
         * @param radio the parent audio activity that will handle the broadcast(s)
         */
        public PlaylistManagerReceiver(Radio30918 radio) {
            this.radio = radio;
        }

        /**
         * Main event handler for this broadcast receiver.
         *
         * @param context the current context
         * @param intent  the received intent
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LOADED and EXPANDED both replace radio.playlist, reset repeat to OFF, apply the
            // stored shuffle mode, sync the service and rebuild the list. LOADED also saves the
            // playlist and refreshes the playback UI.
            if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // updateService is computed before the playlist is replaced. It holds when the
                // service has no playlist or one that matches the old playlist.
                boolean updateService = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist)));
                RepeatMode savedRepeatMode = RepeatMode.OFF;
                ShuffleMode savedShuffleMode = radio.getPlaylistMode();
                Playlist playlist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(savedRepeatMode);
                    radio.playlist.setShuffleMode(savedShuffleMode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.setupList(radio.getListView());
                    radio.savePlaylist();
                    // When updateService holds, the service is given the new playlist again after
                    // syncServicePlaylist, whether or not that sync returned early.
                    if (updateService) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.syncPlaylist();
                    }
                    radio.refreshPlaybackUi();
                    // If the service is paused on this playlist, delayedVisibility starts again,
                    // as a Paused broadcast would start it.
                    if ((radio.audioService != null) && radio.isPlayingCurrentPlaylist() && (radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
                        if (radio.delayedVisibility != null) radio.delayedVisibility.start();
                    }
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the load fails, the receiver falls back to expanding the playlist from the
                // resource arrays.
                radio.expandPlaylist();
            }
            else if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().matches(radio.playlist)));
                RepeatMode savedRepeatMode = RepeatMode.OFF;
                ShuffleMode savedShuffleMode = radio.getPlaylistMode();
                Playlist playlist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(savedRepeatMode);
                    radio.playlist.setShuffleMode(savedShuffleMode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.setupList(radio.getListView());
                    if (updateService) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.syncPlaylist();
                    }
                }

                // Progress is hidden even when the broadcast carried no playlist.
                radio.hideRefreshProgress();
            }
            else if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
                if (statusMessage != null) {
                    // The STATUS extra must be an PlaylistStatus name, or valueOf throws. Only
                    // ERROR_EXPANDING changes the UI; other statuses leave the progress action as
                    // it is.
                    PlaylistStatus expandStatus = PlaylistStatus.valueOf(statusMessage);
                    switch (expandStatus) {
                        case ERROR_EXPANDING: {
                            radio.hideRefreshProgress();
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receiver for ringtone service broadcasts.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio30918 radio;

        /**
         * Constructor initializes the enclosing audio activity.
         *
         * @param radio the parent audio activity that will handle the broadcast(s)
         */
        public SetRingtoneReceiver(Radio30918 radio) {
            this.radio = radio;
        }

        /**
         * Main event handler for this broadcast receiver.
         *
         * @param context the current context
         * @param intent  the received intent
         */
        public void onReceive(Context context, Intent intent) {
            // Neither the ringtone-set nor the error broadcast needs handling here
        }
    }

    /**
     * Returns the audioCacheService field, which can be null while no cache service has been set.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
