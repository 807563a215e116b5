/*
 * Shows a fixed set of radio tracks as a list with play, pause and stop controls, and drives a
 * bound AudioService through intents and direct calls. The playlist is either built straight from
 * resource arrays or loaded and expanded by Radio30899_PlaylistManager. The manager's answers,
 * like the service's playback news, come back as broadcasts to the receiver classes, which call
 * the static helpers here. onStart binds the audio and cache services and registers the receivers,
 * and onStop saves, unbinds and unregisters, so the two must stay paired. The playlist,
 * audioService and lazily looked-up views are state shared with those receivers and callbacks.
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

public class Radio30899 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills
     * it on every show.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context menu group ids. onCreateContextMenu puts the action in the group id and the list row
     * position in the item id, and onContextItemSelected switches on the group.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REMOVE_NOT_FOUND = 18;
    private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState while the dialog
     * shows and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Metadata shown in the track info dialog; onPrepareDialog hides the heading, divider and text
     * of any field that is null or empty. All of them survive recreation through the saved-state
     * bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Single reused toast, created lazily by showToast.
     */
    private Toast toast = null;
    /**
     * Last title passed to setTrackTitle, kept even when the title view is missing. The audio
     * receiver compares it with the no_track string, and it is saved and restored across
     * recreation.
     */
    String statusText;
    /**
     * -1 means no accent colour has been chosen yet; onCreate fills it once and onStart reapplies
     * it to the action bar.
     */
    int themeStyle = -1;
    private PlayerMode playbackType = PlayerMode.STREAM;
    /**
     * True while the track info dialog is open; restored in onCreate, where it also makes the
     * playlist load use a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched; a restored non-null value tells onCreate a fetch was
     * under way.
     */
    AudioItem trackInfoItem;
    /**
     * Added to a list row position to get the playlist index. Nothing in this class assigns it, so
     * it stays 0 and the row position equals the playlist index.
     */
    private int listOffset;
    /**
     * Playlist the list shows. The playlist manager receiver replaces it wholesale, and it is
     * compared with the service's playlist through matches to decide whether the controls act on
     * the service.
     */
    Playlist playlist;
    /**
     * Bound playback service, null until its connection delivers it and after onDestroy; nearly
     * every action checks it first.
     */
    AudioService audioService;
    private View trackInfoView;
    /**
     * Running metadata task for the track info dialog, cancelled in onDestroy.
     */
    Cancelable trackInfoTask;
    private CacheSyncTaskAlt3 loadTask;
    /**
     * serviceConnected and serviceBinding together keep onStart and playTrack from binding the
     * audio service twice. serviceBinding is set before bindService, and onStop clears both after
     * unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches: each gates both the context menu entry and its handler, and only share
     * starts enabled. shareVisible controls the share action in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    boolean timeHidden = false;
    /**
     * Whether the track resources need expansion by the playlist manager rather than being built
     * directly; saved across recreation and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * Refresh action item, present only while needRefreshAction is set. refreshInProgress records
     * a pending progress display when showRefreshProgress runs before the menu exists, and
     * onCreateOptionsMenu replays it.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    private boolean configChanging;
    /**
     * List scroll state from the saved bundle, held from onRestoreInstanceState until onResume
     * applies it once.
     */
    private Parcelable listState;
    private Radio30899$AudioServiceReceiver audioServiceReceiver;
    private Radio30899$SetRingtoneReceiver setRingtoneReceiver;
    private Radio30899$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on the main thread.
     */
    private final Handler handler = new Handler();
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection6(this);
    /**
     * True while the cache service is bound; onStop unbinds only then and clears it.
     */
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection18(this);
    CacheStore cacheStore;
    /**
     * These views are looked up lazily by the helpers. onStop nulls trackTitleView and seekBar,
     * and playTrack nulls trackTitleView so the next updatePlaybackUi rewrites the title.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Repeating task started while playback is paused. It is stopped, with the time label forced
     * visible, in every other state and in onDestroy.
     */
    RepeatingTask controlsHelper = new RepeatingTask(new ToggleVisibilityRunnable(this));
    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable9(this);

    // Static helpers used by the receivers and listeners, which live in their own classes.
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void bindListView(Radio30899 radio, ListView listView) {
        radio.updateListView(listView);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache service's path
     * for that URI exists as a file; any missing piece gives false before the file is checked.
     */
    static boolean isCached(Radio30899 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Hands playlist to the service while keeping the service's place in it. With no service
     * playlist it is set directly. When the service's playlist has the same content as
     * radio.playlist, only the playback state is copied. When it differs and does not match
     * playlist at all, the method returns and the service keeps its own. Otherwise the current
     * index is recomputed, the state copied and the service told the playlist changed.
     */
    static void syncServicePlaylist(Radio30899 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist existingPlaylist = radio.audioService.getPlaylist();
            if (existingPlaylist != null) {
                Playlist.checkState();
                if (!existingPlaylist.contentEquals(radio.playlist)) {
                    if (!existingPlaylist.matches(playlist)) {
                        return;
                    }
                    // Reuses the service's current index only if it still points at the item the
                    // service is playing. Otherwise the item is looked up in the new playlist,
                    // first as an item and then by URI. For example, a track at index 3 in the old
                    // list, with one track inserted before it, is found at index 4.
                    int currentTrackIndex = existingPlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(currentTrackIndex),
                            radio.audioService.getCurrentItem())) {
                        AudioItem currentTrack = radio.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = playlist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = playlist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            // No current item: -1 fails isValidIndex below, so the new playlist
                            // keeps its own current index.
                            currentTrackIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(currentTrackIndex)) {
                        playlist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // Copies the service's state so the new playlist reports the service's playing or
                // paused state.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.notifyPlaylistChanged();
        }
    }

    static void showPlayingButtons(Radio30899 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    static void showTrackTitle(Radio30899 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showCurrentTime(Radio30899 radio, String time) {
        radio.setCurrentTime(time);
    }

    /**
     * Acts only once the time view has been looked up; it then stops the blink task and leaves the
     * label visible, whatever phase the blink stopped in.
     */
    static void stopTimeBlink(Radio30899 radio) {
        if (radio.controlsHelper != null && radio.currentTimeView != null) {
            radio.controlsHelper.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up again because onStop clears it, then sets both the bar and the label
     * to zero.
     */
    static void resetProgress(Radio30899 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTime("0:00");
    }

    static void startTimeBlink(Radio30899 radio) {
        if (radio.controlsHelper != null) {
            radio.controlsHelper.start();
        }
    }

    /**
     * These helpers each clear one field and return the cleared value, null or 0.
     */
    static AudioItem clearTrackInfoItem(Radio30899 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScroll(Radio30899 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static Cancelable clearTrackInfoTask(Radio30899 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static CacheStore clearCacheStore(Radio30899 radio) {
        radio.cacheStore = null;
        return null;
    }

    /**
     * Builds the share text for one item inside the listening_to string. A titled item gets its
     * non-empty album, year and artist in brackets, comma-separated in that order: title Song,
     * album Best, empty year and artist Band give Song (Best, Band). An untitled item uses its
     * URI, or an empty string when that is null or empty, and a null item also yields empty text
     * inside listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String first = "";
        if (item != null) {
            first = item.getTitle();
            if (first != null && first.length() > 0) {
                String album = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasAlbum || hasYear || hasArtist) {
                    first = first + " (";
                    if (hasAlbum) {
                        first = first + album;
                        if (hasYear) {
                            first = first + ", " + year;
                        }
                        if (hasArtist) {
                            first = first + ", " + artist;
                        }
                    } else if (hasYear) {
                        first = first + year;
                        if (hasArtist) {
                            first = first + ", " + artist;
                        }
                    } else if (hasArtist) {
                        first = first + artist;
                    }
                    first = first + ")";
                }
                // Web addresses also get their URI appended after a space, so the text carries the
                // address.
                if (item.isWebAddress()) {
                    if (first.length() > 0) {
                        first = first + " ";
                    }
                    first = first + item.getUri();
                }
            } else {
                first = item.getUri();
                if (first != null && first.length() > 0) {
                    first = item.getUri();
                } else {
                    first = "";
                }
            }
        }
        return getString(R.string.listening_to, first);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position is valid
     * and the item is not a live stream, showing a toast for the first failure. Otherwise it
     * starts SetRingtoneService with the item, the playlist folder and the RingtoneManager type;
     * that service's result broadcasts go to the ringtone receiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
                        // Counts the device as phone-capable unless a TelephonyManager exists and
                        // reports PHONE_TYPE_NONE, so a missing TelephonyManager does not block
                        // the ringtone.
                        boolean mobileNetwork = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        // Only type 1, RingtoneManager.TYPE_RINGTONE, is refused on devices
                        // without a phone radio; notification and alarm sounds still go ahead.
                        if (!mobileNetwork && ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
                            setRingtoneService.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneService.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            setRingtoneService.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(setRingtoneService);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing how old in
     * milliseconds the saved copy may be; callers pass 86400000, one day, or 0. The answer arrives
     * as a broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.LOAD", null, this,
                Radio30899_PlaylistManager.class);
        loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30899_playlist.json");
        loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(loadIntent);
    }

    /**
     * Binds the playlist to the list. The adapter is created on first use; otherwise the existing
     * adapter is pointed at the current playlist object, since load and expand replace it. Then
     * the first visible row and its pixel offset saved by savePlaylistPosition are restored,
     * defaulting to row 0 at offset 0.
     */
    private void updateListView(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio30899));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int firstVisible = prefs.getInt("listIndex", 0);
                int firstVisibleTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(firstVisible, firstVisibleTop);
            }
        }
    }

    /**
     * Sets the shuffle mode on the activity's playlist and, separately, on the service's playlist,
     * since the two may be different objects. The mode is persisted under PLAYLIST_MODE as the
     * enum name that getShuffleMode reads back, and the toast is shown when one is given.
     */
    private void setShuffleMode(ShuffleMode mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.setShuffleMode(mode);
        }
        Playlist playerPlaylist = null;
        if (this.audioService != null) {
            playerPlaylist = this.audioService.getPlaylist();
        }
        if (playerPlaylist != null) {
            playerPlaylist.setShuffleMode(mode);
        }
        SharedPreferences settings = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setShuffleMode for the repeat mode, except that the service is told through
     * its own setRepeatMode and the value is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences settings = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one toast, so repeated mode changes replace the visible text instead of queueing a
     * toast each.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause. A playing flag counts only when the service plays this
     * activity's playlist, so when another playlist is playing the play button stays visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && this.isPlayingPlaylist();

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the track at position: it sets that index as current, hands the playlist to the
     * service with auto-resume off and sends the play intent with the index. The item is read
     * through the list adapter, so position must be a valid row.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Dropping the title view makes the next updatePlaybackUi look it up again and refill
            // it from the service's now-playing text.
            this.trackTitleView = null;
            // Without a connection the same intent is bound and the UI update waits for the
            // connection; with one, the UI is refreshed at once.
            if (!this.serviceConnected) {
                this.serviceBinding = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Looks the time view up on first use; calls made before the layout holds it change nothing.
     */
    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Only 1, 2 and 4 (RingtoneManager's ringtone, notification and alarm types) have names.
     * Anything else throws IllegalArgumentException, so the toasts built from this need one of
     * those types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name = "";
        switch (ringtoneType) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Records the title even when the view is missing, so statusText can still be saved and
     * compared by the receiver.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays. It sends
     * an empty playlist carrying the asset folder, the stored shuffle mode, repeat OFF and this
     * class as owner, plus the arrays' resource ids, and asks for a save afterwards. The result
     * comes back through PlaylistManagerReceiver, which ends the refresh progress shown here. If
     * the builder returns null, the user is told and the list is rebound to the current playlist.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.EXPAND", null, this,
                Radio30899_PlaylistManager.class);
        Playlist playlist = (new PlaylistBuilder(this))
                .setFolder("Radio30899/radio_playlist_263172_271569_30899")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (playlist != null) {
            expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30899_track_files);
            expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30899_track_titles);
            expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30899_track_descriptions);
            expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30899_track_types);
            expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30899_playlist.json");
            expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandPlaylistIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(this.getListView());
        }
    }

    /**
     * Resolves the shuffle mode from the PLAYLIST_MODE preference first, which setShuffleMode
     * writes as an enum name; then from the activity's playlist, then the service, then
     * SEQUENTIAL. A stored string that names no ShuffleMode makes valueOf throw.
     */
    final ShuffleMode getShuffleMode() {
        String savedMode = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getShuffleMode();
            } else {
                if (this.audioService != null) {
                    mode = this.audioService.getShuffleMode();
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the list's first visible row and its top offset in pixels, plus the playlist's
     * playback state and current index, in this activity's private preferences. A list scrolled so
     * that row 5 starts 20 pixels above the top stores 5 and -20, which updateListView feeds to
     * setSelectionFromTop.
     */
    private void savePlaylistPosition() {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int firstVisibleTop = v == null ? 0 : v.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", firstVisibleTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist matches this activity's playlist; most
     * controls and all receivers test this before acting on the service.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The service's now-playing text comes first, unless
     * it is the no_track string, with a web item's URI appended. With no service track the
     * playlist's current item is used, and when all of this is empty the app title fills the
     * listening_to string.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                nowPlayingText = this.getString(R.string.listening_to, title);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isWebAddress()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText = nowPlayingText + " ";
                }
                nowPlayingText = nowPlayingText + item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            nowPlayingText = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * If the refresh menu item exists, its action view becomes an indeterminate progress bar.
     * Otherwise refreshInProgress is set so onCreateOptionsMenu shows the progress once the item
     * is created.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        } else {
            this.refreshInProgress = true;
        }
    }

    /**
     * Clears the progress view and any pending request, so a later menu creation shows the plain
     * refresh item.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only when it plays this
     * playlist. The title is written only when the title view was dropped, by playTrack or onStop.
     * A position of -1 shows 0:00, and while playing the progress updater is posted one second
     * ahead.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && this.isPlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                String trackTitle = null;
                if (this.trackTitleView == null) {
                    trackTitle = this.audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    if (this.currentTimeView != null) {
                        this.currentTimeView.postDelayed(this.progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Asks the playlist manager to write the current playlist to the same JSON file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.SAVE", null, this,
                Radio30899_PlaylistManager.class);
        savePlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30899_playlist.json");
        savePlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        this.startService(savePlaylistIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reports the back press to ActivityTracker before the default handling finishes the
        // activity.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays its current index, or 0 with no playlist,
     * using the same player type as onStart's start intent. Pause and stop only need a bound
     * service.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this playlist.
                // Otherwise they just move the playlist's current index and redraw the rows, so
                // the next play starts there.
                if (this.isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(intent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(intent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any stored mode other than
                // SEQUENTIAL switches to SEQUENTIAL.
                if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, treating a missing
                // playlist as OFF.
                RepeatMode repeatMode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list row position set in onCreateContextMenu, and listOffset turns
     * it back into a playlist index; the group id chooses the action. Every handled group reports
     * true, even when a feature switch skipped the action, so the menu event is consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != AdapterView.INVALID_POSITION) {
            int index = this.listOffset + menuItemIndex;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_RINGTONE:
                    if (this.ringtoneEnabled) {
                        this.setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (this.notificationEnabled) {
                        this.setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    if (this.alarmEnabled) {
                        this.setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_SHARE:
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        AudioItem audioItem = null;
                        // Shares the chosen row's item rather than the playing track, using
                        // buildNowPlayingText; a missing item or playlist gets an error toast
                        // instead.
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is remembered before the progress dialog shows, because
                            // onPrepareDialog starts the fetch from trackInfoItem.
                            this.trackInfoItem = audioItem;
                            this.showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            // With the cache service bound, the download is requested directly,
                            // its last argument asking for playback afterwards; otherwise the
                            // cache service is started with the same request as intent extras.
                            // Live streams and items that cannot be downloaded are skipped.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DOWNLOAD:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            // Same as download-and-play, but without autoplay.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; without it nothing is sent.
                    if (this.playlist != null && audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_PLAY:
                    this.playTrack(index);
                    handled = true;
                    break;
                // Group 15 also plays the row, exactly like CONTEXT_MENU_PLAY.
                case 15:
                    this.playTrack(index);
                    handled = true;
                    break;
                case CONTEXT_MENU_PAUSE:
                    if (this.audioService != null && this.playlist != null) {
                        // Pause and stop only apply when the row is the current track of the
                        // playlist the service is playing.
                        boolean isPlaying = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (isPlaying) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_STOP:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isPlaying = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (isPlaying) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_REMOVE_NOT_FOUND:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // When the row is playing, the service first drops its current track. In
                        // both cases the cache service, if bound, stores 0 under the item's key.
                        // The rows are redrawn only when something was written or cleared.
                        boolean isPlaying = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (isPlaying) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoResume(false);
                            this.audioService.clearCurrentTrack();
                            if (audioCacheService != null) {
                                this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DELETE_DOWNLOAD:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deletes the item's cached copy: directly when the cache service
                                // is bound, otherwise by starting it with a DELETE intent.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen and obtains a playlist. The controls stub is inflated into radio_controls,
     * and the play, pause and stop buttons route to onClick. Saved state restores the track info
     * fields, the title and the refresh flags. If the playlist manager is idle, an expandable
     * playlist is loaded from its saved file and any other is built directly from the resource
     * arrays; if the manager is busy, its result will arrive as a broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        View controlsToggler = null;
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own ids, so findViewById still finds the buttons
            // inside it.
            musicControlsStub.setInflatedId(View.NO_ID);
            controlsToggler = musicControlsStub.inflate();
            if (controlsToggler == null) musicControlsStub.setVisibility(View.GONE);
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getAccentColor(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, this.themeStyle);
        }
        ListView listView = this.getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean showingTrackInfoRestored = false;
        // The keys here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                showingTrackInfoRestored = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            // A refresh that was showing before recreation is replayed when the options menu is
            // built.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // The manager is idle, so this activity must start the work itself.
        if (!Radio30899_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio30899_track_types, R.array.Radio30899_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Loads with a one-day max age normally, but with 0 when track info was open or
                // being fetched.
                this.loadPlaylist(!this.showingTrackInfo && !showingTrackInfoRestored ? 86400000 : 0);
            } else {
                // Tracks that need no expansion become a playlist at once, with repeat OFF and the
                // stored shuffle mode, and are bound to the list without the manager.
                this.playlist = (new PlaylistBuilder(this)).setFolder("Radio30899/radio_playlist_263172_271569_30899")
                        .setTracks(this, R.array.Radio30899_track_files, R.array.Radio30899_track_titles, R.array.Radio30899_track_descriptions,
                                R.array.Radio30899_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(this.getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(listView);
            }
        } else {
            // A load or expansion is already running and will report through the receiver. Only a
            // fresh start needs the expandable flag recomputed, since a restored bundle already
            // holds it.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio30899_track_types, R.array.Radio30899_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // Keeps showing progress for an expansion already under way.
            if (Radio30899_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(Radio30899.this);
    }

    /**
     * The header and entries are added only for a valid playlist index. Each entry gets the raw
     * row position as its item id, so onContextItemSelected adds listOffset again. The track info
     * entry needs a non-null item, and the others need their feature switch.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(Radio30899.CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled) {
                menu.add(Radio30899.CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(Radio30899.CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(Radio30899.CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(Radio30899.CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each dialog once per id. The track info view is kept in trackInfoView so that
     * onPrepareDialog and onSaveInstanceState can reach its fields and scroll view.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater li = LayoutInflater.from(this);
                this.trackInfoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagClickListenerAlt(this))
                        .setOnCancelListener(new CancelFlagListenerAlt(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListenerAlt(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and the default menu. The share action stays only while shareVisible
     * is set and is fed by createShareIntent. The refresh item is kept only when needRefreshAction
     * is set, and any progress display requested earlier is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = this.createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Cancels any track info fetch, stops the time blink and drops the references to the service
     * and the album art drawables; unbinding already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.controlsHelper.stop();
        this.trackInfoItem = null;
        if (this.audioService != null) {
            this.audioService = null;
        }
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    /**
     * Row clicks play the matching playlist index; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, android.view.View v, int position, long id) {
        int index = this.listOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Refresh saves the list position first so updateListView can restore it after expansion, and
     * the repeat items need a playlist. Items not handled here fall through to ActionBarHelper and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                this.savePlaylistPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = this.createShareIntent();
                this.startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                    // The jump happens only when the service plays this playlist and has a track
                    // loaded; every other case shows the no_current_track toast.
                    if ((service != null) && this.playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(this.playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the list position on every pause so a later updateListView restores it, and clears the
     * configuration-change flag.
     */
    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        this.savePlaylistPosition();
        this.configChanging = false;
    }

    /**
     * Fills a dialog just before it shows. For track info, each metadata row is shown with its
     * heading and divider when its value is non-empty and hidden otherwise, and an empty title
     * shows the no-title text. For the progress dialog, the metadata fetch for trackInfoItem
     * starts here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fills the dialog only while track info is meant to show and its view has been
            // inflated.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    textView.setText(this.trackInfoTitle);
                } else {
                    textView.setText(this.getString(R.string.track_has_no_title));
                }
            }
            View heading = this.trackInfoView.findViewById(R.id.artist_heading);
            View line = this.trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoArtist);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            heading = this.trackInfoView.findViewById(R.id.album_heading);
            line = this.trackInfoView.findViewById(R.id.album_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoAlbum);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            heading = this.trackInfoView.findViewById(R.id.year_heading);
            line = this.trackInfoView.findViewById(R.id.year_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoYear);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoShoutcast);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            heading = this.trackInfoView.findViewById(R.id.description_heading);
            line = this.trackInfoView.findViewById(R.id.description_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoDescription);
                    text.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the scroll is applied after the text has been laid out.
                        scrollView.post(new ScrollToOffsetRunnableAlt(this, scrollView));
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            if (this.trackInfoItem != null) {
                AudioItem trackInfoFile = this.trackInfoItem;
                PlayerMode type = trackInfoFile.getType();
                // Live streams are read from their URI by a UrlLoadTask; other items have their
                // metadata read from an asset or a file.
                if (type.isLiveStream()) {
                    this.trackInfoItem = trackInfoFile;
                    MetadataUpdateListener callback = new MetadataUpdateListener(this, trackInfoFile);
                    UrlLoadTask task = new UrlLoadTask(callback);
                    this.trackInfoTask = task;
                    task.execute(new String[] {trackInfoFile.getUri()});
                } else {
                    this.trackInfoItem = trackInfoFile;
                    TrackInfoLoadedCallbackAlt callback = new TrackInfoLoadedCallbackAlt(this, trackInfoFile);
                    if (trackInfoFile.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        this.trackInfoTask = task;
                        try {
                            String filename = trackInfoFile.getUri();
                            String playlistFolder = this.playlist != null ? this.playlist.getFolder() : "Radio30899/radio_playlist_263172_271569_30899";
                            // Asset names are relative to the playlist folder: folder music and
                            // URI track.mp3 open music/track.mp3. A null or empty folder leaves
                            // the name unchanged.
                            if (playlistFolder != null && !("".equals(playlistFolder))) filename = playlistFolder + "/" + filename;
                            task.execute(new AssetFileDescriptor[] {this.getAssets().openFd(filename)});
                        } catch (IOException iox) {
                            iox.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdateRunnableAlt(this, trackInfoFile));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[] {trackInfoFile.getUri()});
                    }
                }
            } else {
                // With no item to fetch, an error runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnableAlt(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on return. An EXPANDED status expands again and a
     * SAVED one reloads with a one-day max age; any other status leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30899_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    this.loadPlaylist(86400000);
                }
            }
        }
    }

    /**
     * Holds the list's saved scroll state; onResume applies it once the list has been filled.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    /**
     * Marks a configuration change; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and the track info state under the keys that onCreate and
     * onRestoreInstanceState read. The dialog's scroll position is taken from the live view only
     * while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START intent unless it is bound or binding, binds the cache
     * service unless it is bound, and registers the three receivers. Each receiver field is null
     * only after onStop, so every start registers each receiver exactly once. The final UI refresh
     * does nothing while audioService is still null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.applyAccentColor(this.getSupportActionBar(), this.themeStyle);
        this.playbackType = PodcastPreferences.getPlaybackSource(this);
        if (!this.serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent startIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.audioCacheBound) {
            // Bind the audio cache service; its connection sets audioCacheBound
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio30899$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                AppReceivers.register(this, this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio30899$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                AppReceivers.register(this, this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio30899$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                AppReceivers.register(this, this.playlistManagerReceiver, filter);
            }
        }
        this.updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding it.
        if (this.playlistExpandable && !Radio30899_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Undoes onStart: both services are unbound, the receivers unregistered and their fields
        // nulled, so the next onStart binds and registers afresh.
        if (this.serviceConnected) {
            this.unbindService(this.audioServiceConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
        }
        if (this.audioCacheBound) {
            this.unbindService(this.cacheServiceConnection);
            this.audioCacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are looked up again after a restart, and the refresh
        // progress is cleared.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns the bound cache service, or null while it is not bound.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
