/*
 * Activity that lists the tracks of one radio playlist and drives an audio service and an audio
 * cache service from it. onCreate either builds the playlist from resource arrays or asks a
 * playlist-manager service to load or expand it. onStart binds both services and registers three
 * receivers, and onStop saves, unbinds and unregisters them in turn. The playlist, service
 * references and cached views are package-visible fields shared with the receivers, connection
 * objects and helper tasks, which update the screen through setTrackTitle, updatePlaybackUi and
 * updatePlayPauseButtons. Commands reach the service as intents built from its own action strings,
 * and shuffle and repeat modes are kept in shared preferences.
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
import android.content.res.AssetManager;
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

public class Radio30919 extends SherlockListActivity implements android.view.View.OnClickListener, CacheOwner{

    /**
     * Track-info strings shown by the info dialog and kept across recreation through the instance
     * state; a null or empty value hides that row of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * -1 means not chosen yet; onCreate asks ActionBarHelper for the accent color only while it is
     * -1, and the value is also passed when building the app title for sharing.
     */
    int themeIndex = -1;
    /**
     * Ringtone, notification and alarm entries start off and share starts on; each flag gates both
     * adding the context-menu entry and acting on it, so changing one flag changes both.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, the share item is removed from the options menu and its share action provider is
     * never set up.
     */
    private boolean shareActionEnabled = false;

    /**
     * The activity's own playlist; it may differ from the service's playlist when another list is
     * playing, which isPlaylistActive detects with matches.
     */
    Playlist playlist;
    private PlayerMode sourceType = PlayerMode.STREAM;
    private Toast toast = null;
    /**
     * Null until the playback connection delivers the service and again after onDestroy, so nearly
     * every use is guarded by a null check.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * True while the info dialog shows data; restored in onCreate, where it makes the stored
     * playlist load with a max age of 0.
     */
    boolean showingTrackInfo;
    boolean timeHidden = false;

    /**
     * Posted on the time view one second after updatePlaybackUi finds the service playing.
     */
    Runnable positionRunnable = new ProgressUpdater2(this);
    /**
     * Started only for the paused state and stopped for the other states and in onDestroy.
     */
    RepeatingTask positionUpdater = new RepeatingTask(new BlinkTask(this));
    Cancelable loadTask;
    private CacheRefreshTask3 backgroundTask;

    private View trackInfoView;

    /**
     * Running metadata load for the info dialog; onPrepareDialog replaces it for each request and
     * onDestroy cancels it.
     */
    Cancelable trackInfoTask;

    /**
     * Item whose info is being fetched; saved in the instance state so a recreated activity knows
     * a request was under way.
     */
    AudioItem trackInfoItem;
    /**
     * serviceBound is cleared in onStop after unbinding; bindRequested marks a bind already asked
     * for, so onStart does not bind again before the connection reports.
     */
    boolean serviceBound = false;
    boolean cacheBound;
    /**
     * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * True when the track arrays call for expansion by the playlist manager; onRestart and onStop
     * act only on such playlists.
     */
    private boolean playlistExpandable;
    /**
     * Set when refresh progress was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can show it once the item is inflated.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the options menu keeps the refresh item at all.
     */
    private boolean needRefreshAction;

    private MenuItem refreshMenuItem;

    /**
     * Added to list row positions to get playlist indices; it is never assigned in this class, so
     * it stays 0 and rows map one-to-one onto tracks.
     */
    private int listOffset;
    private boolean configChanging;
    private boolean bindRequested = false;

    /**
     * Last title passed to setTrackTitle; the receivers compare it with the no-track string, and
     * it is saved so a recreated activity shows the same title.
     */
    String statusText;

    /**
     * View fields are looked up lazily with findViewById; onStop clears trackTitleView and
     * seekBar, and playTrackAt clears trackTitleView, so they are looked up again later.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView albumArtView;

    /**
     * Scroll offset of the info dialog's scroll view, saved in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * Created with the activity on its main thread; onPrepareDialog posts the error-toast and
     * dialog-reset tasks through it.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioServiceConnection = new PlaybackConnection(this);

    private ServiceConnection audioCacheConnection = new CacheConnection(this);

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so each is registered at most once per start.
     */
    private Radio30919$AudioServiceReceiver audioServiceReceiver;
    private Radio30919$SetRingtoneReceiver setRingtoneReceiver;
    private Radio30919$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Builds the listening-to text from the title followed by any of album, artist and year in
     * parentheses, then the URI when the item shows it. For example title Song, album A, no
     * artist, year 1999 gives Song (A, 1999). An item without a title uses its URI alone, and a
     * null item formats the string with an empty title.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String owner = item.getAlbum();
                String subject = item.getArtist();
                String year = item.getYear();
                boolean hasOwner = (owner != null && owner.length() > 0);
                boolean hasSubject = (subject != null && subject.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasOwner || hasSubject || hasYear) {
                    title += " (";
                    if (hasOwner) {
                        title += owner;
                        if (hasSubject) {
                            title += ", " + subject;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasSubject) {
                        title += subject;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // The URI is appended after a space whenever the text before it is non-empty.
                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                // Without a title the URI stands in, and a null or empty URI becomes the empty
                // string.
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }
        String statusTitle = getString(R.string.listening_to, title);
        return statusTitle;
    }
    /**
     * Checks in order: external storage mounted, a playlist present, a valid index with an item,
     * not a live stream, and for the ringtone type a phone radio. Each failure shows its own
     * toast; otherwise SetRingtoneService is started with the item, folder and type, and its
     * result broadcast is ignored by the receiver.
     */
    private void setRingtone(int position, int type) {
        final String extStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStatus)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // type must be one of the three RingtoneManager types, since
                        // getRingtoneTypeLabel throws for any other value on this and the
                        // no-storage path.
                        String toastMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
                        Toast.makeText(Radio30919.this, toastMessage, Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // With no telephony service the device counts as having a network, so only
                        // a reported PHONE_TYPE_NONE blocks ringtones; notification and alarm
                        // sounds are always allowed here.
                        boolean networkAvail = true;
                        if (telephonyManager != null) {
                            networkAvail = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        }
                        if (!networkAvail && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Radio30919.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Radio30919.this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(Radio30919.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio30919.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String toastMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
            Toast.makeText(Radio30919.this, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored JSON playlist, passing maxAgeMillis as given: 0
     * from onCreate when track info was showing or pending, and 24 * 60 * 60 * 1000 = 86,400,000
     * ms otherwise. The playlist-manager receiver handles the LOADED and NOT_LOADED results.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.action.LOAD", null, this, Radio30919_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",  "Radio30919_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * scroll spot saved by saveListState; a null list view skips everything.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(Radio30919.this, playlist,
                        R.layout.audio_list_row_radio30919);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Missing values default to index 0 and top 0, which shows the list from its first
            // row.
            SharedPreferences savedPreferences = getPreferences(MODE_PRIVATE);
            if (savedPreferences != null) {
                int listIndex = savedPreferences.getInt("listIndex", 0);
                int listTop = savedPreferences.getInt("listTop",  0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * True only with a bound cache service and a non-empty URI whose cached file already exists;
     * nothing is downloaded or created here.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    // Hands the new playlist to the service, keeping the service's current track selected when the playlists match.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // Without a service playlist there is nothing to carry over, and the new list is
            // handed to the service as is.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Compared against the activity's playlist field, not newPlaylist; the receivers
                // assign newPlaylist to that field first, so in those calls both are the same
                // object.
                if (!servicePlaylist.isSameAs(playlist)) {
                    // A service list that does not match the new one belongs to other content, so
                    // the method returns without handing anything to the service.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if its item is the service's current item;
                    // otherwise the current item is searched in the new list, first as an item and
                    // then by URI, with -1 meaning not found.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            position = newPlaylist.indexOf(serviceItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // A position of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The player state is copied whenever the service has a playlist, so the new list
                // reports the same state as the service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    /**
     * Applies the shuffle mode to both the activity's and the service's playlists and stores its
     * name under PLAYLIST_MODE, which getPlaylistMode reads first. commit writes synchronously; a
     * null or empty message shows no toast.
     */
    private void setPlaylistMode(ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist localPlaylist = null;
        if (audioService != null) {
            localPlaylist = audioService.getPlaylist();
        }
        if (localPlaylist != null) {
            localPlaylist.setShuffleMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Sets the mode on the service and on the activity's playlist and stores its name under
     * REPEAT_MODE; playlists loaded, expanded or built in this class still start with repeat OFF.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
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
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * Reuses one toast, creating it on first use, so each message replaces the text of the same
     * toast; null or empty messages are ignored.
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
     * Shows exactly one of play and pause: pause while playing, play otherwise. Playing counts
     * only when this activity's playlist is the service's, so playback of another list shows the
     * play button.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the row current, hands the playlist to the service and starts that index with a play
     * intent; with no service only the playlist index changes.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Autoplay is turned off before the play intent is sent.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the view makes the next updatePlaybackUi write the title from the service.
            trackTitleView = null;
            // Before binding, the same play intent is used to bind, and the UI is updated later;
            // when already bound it is updated at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }
    /**
     * Looks the time view up only when the field is null; a missing view makes this a no-op.
     */
    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }
    /**
     * Maps a RingtoneManager type to its label string; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String typeLabel = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }
    /**
     * statusText is recorded even when the view is missing, so the receivers' comparisons and the
     * saved state still see the title.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with the folder, automatic expand mode, stored shuffle mode, repeat OFF
     * and this class as owner, and asks the manager to fill it from the track resource arrays and
     * save it under the file name loadPlaylist reads. Refresh progress stays up until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it. If the builder returns null a
     * toast is shown and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.action.EXPAND", null, this, Radio30919_PlaylistManager.class);
        Playlist localPlaylist = new PlaylistBuilder(Radio30919.this).setFolder("Radio30919/radio_playlist_263172_271569_30919").setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (localPlaylist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", localPlaylist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30919_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30919_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30919_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30919_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30919_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    /**
     * Resolution order: stored PLAYLIST_MODE, then the activity's playlist, then the service, then
     * SEQUENTIAL. A stored name that is not a ShuffleMode makes valueOf throw.
     */
    final ShuffleMode getPlaylistMode() {
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode playlistMode = modeName != null ? ShuffleMode.valueOf(modeName) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    /**
     * Stores the first visible row and its top pixel offset for updateListAdapter to restore, plus
     * the playlist's player state and current index when a playlist exists; with no visible rows
     * the top is 0.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View topItem = getListView().getChildAt(0);
        int listTop = (topItem == null) ? 0 : topItem.getTop();
        SharedPreferences prefs = Radio30919.this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    /**
     * Gate for all service broadcasts, for playback UI updates and for sending prev and next to
     * the service.
     */
    final boolean isPlaylistActive() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }
    /**
     * Prefers the service's now-playing text unless it is the no-track string, followed by the URI
     * when shown. Without a current service track it uses the playlist's current item, and if the
     * text is still empty it falls back to listening to the app title. Returns a plain-text
     * ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String statusTitle = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                statusTitle = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (statusTitle.length() > 0) {
                    statusTitle += " ";
                }
                statusTitle += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            statusTitle = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (statusTitle.length() == 0) {
            statusTitle = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(Radio30919.this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, statusTitle);
        return intent;
    }
    /**
     * With the refresh item present the spinner shows at once and the pending flag is cleared;
     * otherwise the request is kept in refreshInProgress for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    /**
     * Also clears the pending flag, so a later onCreateOptionsMenu does not show the spinner
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    /**
     * Does nothing until the service is bound and plays this activity's playlist; a position of -1
     * shows 0:00.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the view is not cached yet, which is the first
                // update after onCreate, onStop or playTrackAt; later titles come from the
                // NOW_PLAYING_TEXT_CHANGED broadcast.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                // The runnable is posted only while playing and only if the time view exists, one
                // second later.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionRunnable, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    /**
     * Hands the current playlist to the manager to be written to the JSON file that loadPlaylist
     * and expandPlaylist also use.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.action.SAVE", null, this, Radio30919_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30919_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators; views other than these
     * and a null view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play first gives the service this activity's playlist, then sends the current
                // index, or 0 without a playlist, with player type 3.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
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
                // When another list owns the service, prev and next only move this list's current
                // index and redraw the rows, without starting playback.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL turns
                // shuffle off.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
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
    }

    /**
     * The item id is the row position, so listOffset is added to get the playlist index, and the
     * group id selects the action; an id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getItemId() != -1) {
            int position = listOffset + item.getItemId();
            switch (item.getGroupId()) {
            // Stop and pause act only when the row is the current track of the list the service
            // plays.
            case 17:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 16:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 14:
                playTrackAt(position);
                break;
            case 15:
                playTrackAt(position);
                break;
            // Groups 11 and 12 request a download of a cacheable, non-live item and differ only in
            // the last flag and the AUTOPLAY extra; without a bound cache service the request is
            // sent as a DOWNLOAD intent instead.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30919.this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30919.this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; there is no intent fallback.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, Radio30919.this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            // Resets the stored position to 0. For the service's current track it also resets the
            // service's position; for other rows it needs a bound cache service. Rows are redrawn
            // only when something was reset.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean success = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            String uri = playlist.getUriAt(position);
                            audioCacheService.putInt(uri, 0);
                        }
                        success = true;
                    } else if (audioCacheService != null) {
                        String uri = playlist.getUriAt(position);
                        audioCacheService.putInt(uri, 0);
                        success = true;
                    }
                    if (success) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Stores the item and opens the progress dialog; onPrepareDialog then starts the
            // metadata load for trackInfoItem.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            // The enable flags are checked again here, matching the checks that add these entries
            // in onCreateContextMenu.
            case MENU_RINGTONE:
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_NOTIFICATION:
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_ALARM:
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case MENU_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String statusTitle = buildNowPlayingText(selectedItem);
                            // Falls back to listening to the app title when the built text is
                            // empty.
                            if (statusTitle.length() == 0) {
                                statusTitle = getString(R.string.listening_to,
                                        ActionBarHelper.getAppTitle(Radio30919.this, themeIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, statusTitle);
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
            default:
                return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Inflates the radio controls into the stub, wires play, pause and stop, applies the accent
     * color and restores saved state. It then gets the playlist in one of three ways: build it
     * from resource arrays, ask the manager to load the stored file, or, when the manager is
     * already running, wait for its broadcast. It ends by pointing the volume keys at the music
     * stream.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub playbackControls = (ViewStub)findViewById(R.id.music_controls);
        if (playbackControls != null) {
            playbackControls.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated layout keep its own id, so its buttons are found below by
            // their ids.
            playbackControls.setInflatedId(View.NO_ID);
            View inflatedView = playbackControls.inflate();
            if (inflatedView == null) {
                playbackControls.setVisibility(View.GONE);
            }
        }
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
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getAccentColor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        boolean gotTrackInfo = false;
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // 0x7f333333 is a dark grey at roughly half opacity (alpha 0x7f of 0xff).
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        // Reads the keys written by onSaveInstanceState; gotTrackInfo records that a track-info
        // request was running.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gotTrackInfo = (trackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // With the manager idle, expandable playlists are loaded from the stored file, with a max
        // age of 0 if track info was showing or pending and 24 hours otherwise; other playlists
        // are built directly from the resource arrays and shown at once.
        if (!Radio30919_PlaylistManager.isRunning(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30919_track_types, R.array.Radio30919_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;
                if (!showingTrackInfo && !gotTrackInfo) {
                    maxAge = 24 * 60 * 60 * 1000;
                }
                loadPlaylist(maxAge);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(Radio30919.this)
                        .setFolder("Radio30919/radio_playlist_263172_271569_30919");
                playlist = builder.setTrackResources(this, R.array.Radio30919_track_files, R.array.Radio30919_track_titles, R.array.Radio30919_track_descriptions, R.array.Radio30919_track_types)
                                  .setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // With the manager running, its broadcast delivers the playlist; only the refresh
            // flags are set, and only on a fresh start, since saved state already holds them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30919_track_types, R.array.Radio30919_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion under way shows the spinner now, or once the menu exists.
            if (Radio30919_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    /**
     * Adds an info entry when the row has an item, plus the ringtone, notification, alarm and
     * share entries allowed by their flags. Item ids are the raw row positions, which
     * onContextItemSelected offsets again. No playlist or an invalid index gives an empty menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem selectedItem = playlist.getItem(position);
                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Id 0 is the about dialog; DIALOG_TRACK_INFOS inflates the info view kept in trackInfoView so
     * onPrepareDialog can fill it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(Radio30919.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener2(this));
                break;
            }
            case DIALOG_TRACK_INFOS: {
                trackInfoView = LayoutInflater.from(Radio30919.this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).setOnCancelListener(new DismissListener(this)).create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The refresh item is kept only when
     * needRefreshAction is set, and a pending refresh is replayed through showRefreshProgress,
     * which now finds the item and clears refreshInProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater factory = getSupportMenuInflater();
        factory.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        factory.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info load and drops the service reference and album art; positionUpdater
     * is stopped here as well as by the receivers.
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
        this.audioService = null;
        positionUpdater.stop();
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Tapping a row plays that track; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go to ActionBarHelper, then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.stop:
                if ((audioService != null)) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // The shuffle items leave handled false after setting the mode, so they are also
            // passed to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            // Scrolls to the service's track only when the service plays this list and a track is
            // loaded; otherwise a toast says there is no current track.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                    if (audioService != null && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll spot and player state every time the activity leaves the foreground.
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
     * Dialog ids and context-menu group ids are used in different switches, so equal values such
     * as 3 for DIALOG_TRACK_INFO_PROGRESS and MENU_ALARM do not meet.
     */
    final static int DIALOG_TRACK_INFO_PROGRESS = 3;
    final static int MENU_RINGTONE = 1;
    final static int MENU_NOTIFICATION = 2;
    final static int MENU_ALARM = 3;
    final static int MENU_SHARE = 4;
    final static int DIALOG_TRACK_INFOS = 2;
    /**
     * For the info dialog, fills title, artist, album, year, shoutcast and description, hiding a
     * row's heading, divider and text when its value is empty, while an empty title shows a
     * no-title string instead. For the progress dialog, starts one loader for trackInfoItem: a URL
     * load for live streams, an asset metadata load for assets, or a file load otherwise.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFOS:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Posted so the scroll position is applied on a later pass of the UI
                            // thread rather than during preparation.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionTask(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_TRACK_INFO_PROGRESS: {
                AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        trackInfoItem = audioItem;
                        StreamInfoCallback callback = new StreamInfoCallback(Radio30919.this, audioItem);
                        UrlLoadTask loadTask = new UrlLoadTask(callback);
                        trackInfoTask = loadTask;
                        loadTask.execute(audioItem.getUri());
                    } else {
                        trackInfoItem = audioItem;
                        Radio30919TrackInfoCallback callback = new Radio30919TrackInfoCallback(Radio30919.this, audioItem);
                        // Asset paths are resolved under the playlist folder, or the fixed radio
                        // folder without a playlist; for example folder F and uri a.mp3 open
                        // F/a.mp3.
                        if (audioItem.isAsset()) {
                            MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                            trackInfoTask = metadataTask;
                            try {
                                String uri = audioItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : "Radio30919/radio_playlist_263172_271569_30919";
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                AssetManager assets = getAssets();
                                metadataTask.execute(assets.openFd(uri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ResetDialogTask(this, audioItem));
                                }
                            }
                        } else {
                            FileLoadTask fileTask = new FileLoadTask(callback);
                            trackInfoTask = fileTask;
                            fileTask.execute(audioItem.getUri());
                        }
                    }
                } else {
                    // With no item to load, an error toast is posted.
                    if (handler != null) {
                        handler.post(new ShowErrorToast(this));
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, restarts the session and re-syncs: an EXPANDED status starts a new
     * expansion, SAVED a load with a 24-hour max age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus expandStatus = Radio30919_PlaylistManager.getStatus(this);
            if (expandStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (expandStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state is applied once and cleared, so later resumes keep the user's own scroll.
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
     * Marks a configuration change; onPause resets configChanging.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, info-dialog data and scroll, refresh flags and status text under the
     * keys that onCreate and onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent and player type 3 unless bound or already
     * requested, binds the cache service unless bound, registers the three receivers through
     * AppReceivers and refreshes the playback UI, which does nothing until the service is
     * connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyAccentColor(actionBar, themeIndex);
        sourceType = PodcastPreferences.getPlaybackSource(Radio30919.this);

        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio30919$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio30919$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                AppReceivers.register(this, setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio30919$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                AppReceivers.register(this, playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the background
     * task, unbinds both services, unregisters every receiver and drops cached views so the next
     * start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio30919_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(audioCacheConnection);
            cacheBound = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns the cache-service field as is, which is null until the cache connection sets it.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
