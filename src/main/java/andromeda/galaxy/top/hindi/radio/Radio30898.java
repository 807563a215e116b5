/*
 * Presents a radio playlist as a scrolling list with playback controls, and drives playback
 * through a bound audio service and downloads through a bound audio cache service. The playlist
 * either comes from a playlist manager service or is built straight from resource arrays. Requests
 * to the manager go out as intents, and the answers come back as broadcasts that
 * PlaylistManagerReceiver handles: it installs the new playlist, reconciles it with what the audio
 * service is playing, and rebinds the list adapter. Player state, position and now-playing text
 * also arrive as broadcasts, handled by AudioServiceReceiver, which only touches the controls
 * while the service plays this activity's playlist. Service bindings and receivers are set up in
 * onStart and released in onStop. Shuffle and repeat choices are pushed to both the local and
 * service playlists and persisted in shared preferences.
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
 * Serves as the click listener for the control buttons that onCreate wires up, and as the
 * CacheOwner that hands out the bound cache service through getAudioCacheService.
 */
public class Radio30898 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

    /**
     * Created and registered in onStart only while null, then unregistered and set back to null in
     * onStop, so each start/stop cycle holds a single registration.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask9 loadTask;
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and stays null until that dialog is first
     * built. onPrepareDialog and onSaveInstanceState look up their child views in it, and both
     * check it for null first.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog's scroll view. It is captured in
     * onSaveInstanceState only while the dialog is showing and read back in onCreate with a
     * default of 0.
     */
    int trackInfoScrollY;
    /**
     * The track info strings below are all written to the saved state and restored in onCreate. In
     * onPrepareDialog, a null or empty value hides that field's heading, divider line and text
     * view, and any other value shows all three.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched or shown. Context menu group 6 sets it before
     * showDialog(3), and onPrepareDialog reads it to pick a loader. When it survives a restore,
     * onCreate sets needReceivers, which turns the playlist's maximum age down to 0.
     */
    AudioItem trackInfoItem;
    /**
     * Holds the running metadata load task started by onPrepareDialog. onDestroy cancels it, and a
     * failed asset open clears it.
     */
    Cancelable infoTask;
    /**
     * True when the playlist is managed through Radio30898_PlaylistManager (load, expand, save)
     * and false when onCreate builds it directly from the resource arrays. onStop saves, and
     * onRestart reloads or re-expands, only when it is true.
     */
    private boolean playlistExpandable;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause, which marks the window in
     * which the activity is being recreated for a configuration change.
     */
    private boolean retainingInstance;
    /**
     * List view scroll state captured in onSaveInstanceState or read in onRestoreInstanceState.
     * onResume applies it once and then sets it to null, so the same state is not applied twice.
     */
    private Parcelable listState;
    /**
     * Non-null only when onCreateOptionsMenu keeps the refresh item. showRefreshProgress and
     * hideRefreshProgress change its action view, and when it is null they only update
     * refreshInProgress.
     */
    private MenuItem refreshMenuItem;
    /**
     * A pending flag: true means a refresh spinner should appear as soon as refreshMenuItem
     * exists. It is saved under "StartProgressWhenActionReady" and acted on in
     * onCreateOptionsMenu.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set whenever the playlist
     * is expandable and restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible. onPrepareDialog fills the fields
     * only when this is set, and onCreate uses it to choose the playlist's maximum age.
     */
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index (context menu, list clicks) and subtracted
     * for the reverse mapping (goto_current_track). List rows and playlist indices therefore
     * differ by exactly this amount.
     */
    private int indexOffset;
    /**
     * Replaced as a whole object by PlaylistManagerReceiver when a load or expansion completes, or
     * built once in onCreate for non-expandable playlists. Many handlers check it for null because
     * it is empty until one of those paths runs.
     */
    Playlist playlist;
    Cancelable pendingTask;
    /**
     * May be null. The Stopped branch of AudioServiceReceiver looks it up again because onStop
     * clears it.
     */
    SeekBar seekBar;
    TextView timeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text passed to setTrackTitle. It is saved with the instance state, and
     * AudioServiceReceiver compares it with the no_track string so it can tell the placeholder
     * from a real title.
     */
    String statusText;
    /**
     * Null until the service connection provides it, and cleared in onDestroy. Nearly every method
     * checks it before use, because broadcasts and clicks can arrive before binding completes.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * onStart binds the cache service while this is false. onStop unbinds only while it is true
     * and then resets it.
     */
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means "not resolved yet". onCreate replaces it once with ActionBarHelper.getAccentColor,
     * and the same value is reused for the action bar colour and the fallback share text.
     */
    int themeId = -1;

    /**
     * Receives the playback service's broadcasts (state, position, now-playing text, track change,
     * error) registered in onStart, and reflects them in the title, time, seek bar, buttons and
     * list rows.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio30898 activity;

        public AudioServiceReceiver(Radio30898 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts are dropped when the service is playing a different playlist, so another
            // screen's playback never moves these controls or titles.
            if (! activity.isServicePlayingPlaylist()) {
                return;
            }
            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateString =
                        intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                // The STATE extra must hold the exact name of a PlaybackState constant. Enum.valueOf
                // throws on a null or unknown name.
                PlaybackState state = PlaybackState.valueOf(playerStateString);
                // Each state changes the buttons and time display. The list adapter is refreshed
                // after the switch for every state, so rows can redraw whatever marks the playing
                // item.
                switch (state) {
                    // A new track is starting: the title is refreshed from the service, the pause
                    // button shows, and the seek bar and time go back to 0 and "0:00".
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressHelper != null && activity.timeView != null)
                        {
                            activity.progressHelper.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // onStop sets seekBar to null, so the view is looked up again before its
                    // progress is reset.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar =
                                    (SeekBar)
                                            activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressHelper != null &&
                                activity.timeView != null)
                        {
                            activity.progressHelper.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only if it is not already the no_track placeholder,
                        // so an existing placeholder stays on screen after a stop.
                        if (activity.statusText != null &&
                                ! activity.statusText.equals(
                                        activity.getString(R.string.
                                                no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressHelper != null &&
                                activity.timeView != null)
                        {
                            activity.progressHelper.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the one state that starts progressHelper; Preparing, Stopped and
                    // Playing all stop it and make the time view visible again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressHelper != null) {
                            activity.progressHelper.start();
                        }
                        break;
                    default:
                        break;
                }
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches format the same position into the time label; the only difference
                // is whether a seek bar exists to move as well.
                if (activity.seekBar != null) {
                    int position =
                            intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION",
                                    0);
                    activity.seekBar.setProgress(position);
                    String timeText = TimeFormatter.format(position);
                    activity.setTimeText(timeText);
                } else {
                    int position =
                            intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION",
                                    0);
                    String timeText = TimeFormatter.format(position);
                    activity.setTimeText(timeText);
                }
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {
                String statusText =
                        intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track placeholder. Otherwise, if the service
                // is Stopped and the current title is not the placeholder, the new text is
                // replaced by "" so a stopped player shows no stale title. For example, text
                // "Song" arriving while Stopped with title "Old" gives "".
                if (statusText == null || statusText.length() == 0) {
                    statusText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getPlayerState()
                                == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        ! activity.statusText.equals(
                                activity.getString(R.string.
                                        no_track))) {
                    statusText = "";
                }
                activity.setTrackTitle(statusText);
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
                // Currently unused.
            } else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                String statusString =
                        intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title as it is.
                if (statusString != null) {
                    activity.setTrackTitle(statusString);
                }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio30898 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions and
     * unregistered in onStop.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio30898 activity;

        public SetRingtoneReceiver(Radio30898 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (! "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Builds the shareable "listening to" text for one item. A non-empty title is followed by the
     * non-empty artist, album and year in parentheses, separated by ", ", and the item's URI is
     * appended after a space when isUriShared is true. For example, title "Song", no artist, album
     * "A" and year "1999" give "Song (A, 1999)". Without a title, the URI is used instead, or ""
     * if that is empty too.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
        String songTitle = "";
        String artistName = null;
        String albumName = null;
        String year = null;
        boolean shareUri = false;
        if (currentItem != null) {
            songTitle = currentItem.getTitle();
            if (songTitle != null && songTitle.length() > 0) {
                artistName = currentItem.getArtist();
                albumName = currentItem.getAlbum();
                year = currentItem.getYear();
                boolean hasArtist = (artistName != null && artistName.length() > 0);
                boolean hasAlbum = (albumName != null && albumName.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parentheses are added only when at least one of the three parts exists; a
                // title alone stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder songTitleBuilder =
                            new StringBuilder(songTitle);
                    songTitleBuilder.append(" (");
                    if (hasArtist) {
                        songTitleBuilder.append(artistName);
                        if (hasAlbum) {
                            songTitleBuilder.append(", ");
                            songTitleBuilder.append(albumName);
                        }
                        if (hasYear) {
                            songTitleBuilder.append(", ");
                            songTitleBuilder.append(year);
                        }
                    } else if (hasAlbum) {
                        songTitleBuilder.append(albumName);
                        if (hasYear) {
                            songTitleBuilder.append(", ");
                            songTitleBuilder.append(year);
                        }
                    } else if (hasYear) {
                        songTitleBuilder.append(year);
                    }
                    songTitleBuilder.append(")");
                    songTitle = songTitleBuilder.toString();
                }
                shareUri = currentItem.isUriShared();
                if (shareUri) {
                    if (songTitle.length() > 0) {
                        songTitle += " ";
                    }
                    songTitle = songTitle + currentItem.getUri();
                }
            } else {
                // When there is no title, the URI stands in for it, and no artist, album or year
                // is added.
                songTitle = currentItem.getUri();
                if (songTitle == null || songTitle.length() <= 0)
                {
                    songTitle = "";
                } else {
                    songTitle = currentItem.getUri();
                }
            }
        }
        // The chosen text is inserted into the listening_to format string. A null item therefore
        // still returns that format with an empty argument.
        return getString(R.string.listening_to, songTitle);
    }

    /**
     * Asks SetRingtoneService to make the playlist item at this index the ringtone, notification
     * or alarm sound. The request goes out only when external storage is mounted, a playlist
     * exists, the index is valid, the item is not a live stream, and (for ringtones) the device
     * has telephony. Each failing check shows its own toast instead.
     */
    private void setItemAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()))
        {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // getSoundTypeName throws for any type other than the three
                        // RingtoneManager types, so callers must pass one of those.
                        String soundTypeName = getSoundTypeName(type);
                        String message =
                                getString(R.string.
                                        unable_to_set_live_stream,
                                        soundTypeName);
                        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        TelephonyManager
                                telephonyManager =
                                (TelephonyManager)
                                        getSystemService(Context.
                                                TELEPHONY_SERVICE);
                        // Telephony is assumed present when TelephonyManager is unavailable, so a
                        // missing system service does not block the request.
                        boolean hasTelephony = true;
                        if (telephonyManager != null) {
                            hasTelephony =
                                    (telephonyManager.getPhoneType() !=
                                            TelephonyManager.
                                                    PHONE_TYPE_NONE);
                        }
                        // Only TYPE_RINGTONE depends on telephony; notification and alarm sounds
                        // are still set on a device whose phone type is PHONE_TYPE_NONE.
                        if (! hasTelephony &&
                                type == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this,
                                            R.string.
                                                    unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG).
                                    show();
                        } else {
                            Intent intent =
                                    new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        }
                    }
                } else {
                    String msg =
                            getString(R.string.
                                    error_could_not_get_selected_item);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).
                            show();
                }
            } else {
                String msg =
                        getString(R.string.error_no_playlist);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).
                        show();
            }
        } else {
            String soundTypeName = getSoundTypeName(type);
            String msg =
                    getString(R.string.
                                    unable_to_set_no_external_storage,
                            soundTypeName);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).
                    show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file. maxLoadTime is sent as
     * MAX_AGE_MILLISECS; onCreate passes 0 while track info is pending and 86,400,000 (24 × 60 ×
     * 60 × 1000, one day) otherwise, and onRestart passes one day. PlaylistManagerReceiver handles
     * the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply, and the latter falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxLoadTime) {
        // Load a list of audio items from the playlist manager service.
        Intent serviceIntent = new Intent(
                "andromeda.galaxy.top.hindi." +
                        "de.Radio30898.PlaylistManager.action.LOAD",
                null, Radio30898.this, Radio30898_PlaylistManager.class);
        serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                "Radio30898_playlist.json");
        serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxLoadTime);
        startService(serviceIntent);
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only hands it the current playlist,
     * so list rows keep one adapter across reloads. It then scrolls to the row and pixel offset
     * that savePlaybackState stored, which is 0 and 0 (the top) when nothing was saved.
     */
    private void bindListAdapter(ListView listView) {
        if (listView != null) {
            // Create the list adapter or give it the current playlist.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter =
                        new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30898);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the list position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // The restore uses getListView() rather than the parameter; both are the
                // activity's list.
                ListView slv = getListView();
                slv.setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Sets the shuffle mode on the local playlist and on whatever playlist the service holds, then
     * stores the mode's name under PREF_PLAYLIST_MODE in PREFS_NAME, where getPlaylistMode reads
     * it first. commit() writes synchronously, so a getPlaylistMode call right after sees the new
     * value. A null or empty message means no toast; the options menu passes null.
     */
    private void applyShuffleMode(ShuffleMode shuffleMode, String message)
    {
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }
        Playlist servicePlaylist = null;
        AudioService service = audioService;
        if (service != null) {
            servicePlaylist = service.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(shuffleMode);
        }
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor =
                    prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE,
                        shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service itself and on the local playlist, and stores its name
     * under PREF_REPEAT_MODE. onClick cycles from the local playlist's mode, and
     * PlaylistManagerReceiver copies that mode onto each newly loaded playlist.
     */
    private void applyRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor =
                    prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE,
                        repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Reuses one Toast, so quick successive messages replace the visible text instead of queueing
     * behind each other.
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
     * Exactly one of play and pause is visible. A request to show "playing" counts only while the
     * service plays this playlist, so other playback leaves the play button showing. The buttons
     * are looked up lazily in case the controls were not found earlier.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = (playing && isServicePlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(
                    playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file at the cache
     * service's path for that URI exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    // Keep the service's current track when it already plays the same playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // If the service holds a different playlist (not this object and not isSamePlaylist), the
        // method returns without touching the service. Otherwise the index to select in
        // newPlaylist is worked out: the service playlist's index is reused while it still points
        // at the service's current item; if not, the current item is looked up in newPlaylist by
        // equality, then by URI, and stays -1 when nothing is playing.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (! servicePlaylist.isIdenticalTo((Object) playlist)) {
                    if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service's playlist index is -1 and its current item's URI sits
                    // at position 5 in newPlaylist, so 5 is selected. If the service index 3 still
                    // holds the current item, 3 is used as is.
                    if (index == -1 || ! AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever the service had a playlist, so
                // rows drawn from newPlaylist reflect playing or paused at once.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // The service gets newPlaylist and is prepared when it had no playlist or held the
            // same one; the early return above skips this for a foreign playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Handles taps on the control views. Play hands the playlist to the service and starts it at
     * the current index (0 without a playlist). Pause and stop just send the matching action.
     * Previous and next go through the service only while it plays this playlist; otherwise they
     * move the local cursor and redraw the rows. The shuffle box toggles shuffle, and the repeat
     * box cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
     */
    @Override
    public void onClick(View view)
    {
        Intent serviceIntent;
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                AudioService service = audioService;
                if (service != null) {
                    service.setPlaylist(playlist);
                    audioService.prepare();
                    serviceIntent = new Intent(service.getPlayAction(), null,
                            this, service.getClass());
                    serviceIntent.putExtra(
                            "andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ?
                            playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra(
                            "andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
                            3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                AudioService service = audioService;
                if (service != null) {
                    serviceIntent = new Intent(service.getPauseAction(), null,
                            this, service.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                AudioService service = audioService;
                if (service != null) {
                    serviceIntent = new Intent(service.getStopAction(), null,
                            this, service.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // getPrevAction is reached here only after isServicePlayingPlaylist has confirmed
                // audioService is non-null.
                if (isServicePlayingPlaylist()) {
                    AudioService service = audioService;
                    serviceIntent = new Intent(service.getPrevAction(), null,
                            this, service.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg =
                                getString(R.string.error_no_playlist);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).
                                show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    AudioService service = audioService;
                    serviceIntent = new Intent(service.getNextAction(), null,
                            this, service.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg =
                                getString(R.string.error_no_playlist);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).
                                show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle starts from getPlaylistMode, which puts the saved preference ahead of
                // the playlist's own mode.
                if (getPlaylistMode() ==
                        ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(ShuffleMode.SHUFFLE,
                            "Shuffle is on.");
                } else {
                    applyShuffleMode(ShuffleMode.SEQUENTIAL,
                            "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.
                                        repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF,
                                getString(R.string.
                                        repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Looks up the time label lazily, so calls made before the view exists or after a relayout
     * still find it; missing views are ignored.
     */
    void setTimeText(String time) {
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Name of the shared preferences file holding shuffle and repeat modes. The list position and
     * playback state go instead to the activity-private file returned by getPreferences.
     */
    final static String PREFS_NAME = "andromeda.galaxy.top.hindi.de.AudioActivity";
    final static String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    final static String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Replaced in onStart with the playback source from PodcastPreferences.
     */
    private PlayerMode playerMode = PlayerMode.STREAM;
    private Toast toast = null;
    /**
     * onStop unbinds the audio service only while serviceConnected is true. serviceBinding is set
     * before each bindService so onStart does not bind again while a bind is in progress; onStop
     * clears both.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * Maps a RingtoneManager type to its display name for toasts, and throws
     * IllegalArgumentException for any other value.
     */
    private String getSoundTypeName(int type) {
        String retval = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                retval = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                retval = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                retval = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return retval;
    }

    /**
     * Both connections are bound in onStart and unbound in onStop, depending on serviceConnected
     * and cacheBound.
     */
    private ServiceConnection audioConnection = new AudioServiceConnectionB(this);

    private ServiceConnection audioCacheConnection = new CacheServiceConnectionB(this);

    /**
     * Handles the playlist manager's replies: a loaded or expanded playlist is installed and
     * shown, a missing one triggers expansion, and an expansion error ends the refresh spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio30898 activity;

        public PlaylistManagerReceiver(Radio30898 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean attached = false;
            String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // attached is worked out against the old playlist, before it is replaced: it is
                // true when the service has no playlist or is playing the one about to be
                // superseded.
                attached = (activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(
                                        activity.playlist)));
                // The parcelled playlist arrives with its own modes, so the current repeat mode
                // (OFF without a playlist) and the saved shuffle mode are copied onto it to keep
                // the user's choices.
                RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
                ShuffleMode shuffleMode =
                        activity.getPlaylistMode();
                Parcelable playlistParcelable =
                        intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                Playlist parcelablePlaylist = null;
                if (playlistParcelable != null) {
                    parcelablePlaylist =
                            (Playlist) playlistParcelable;
                }
                if (parcelablePlaylist != null) {
                    activity.playlist = parcelablePlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    // Order matters: the service is reconciled first so the new playlist's current
                    // index and player state are set before the adapter redraws rows from it.
                    activity.syncServicePlaylist(activity.playlist);
                    // Update the list adapter.
                    activity.bindListAdapter(activity.getListView());
                    // Update the saved playlist.
                    activity.savePlaylist();
                    if (attached) {
                        // Hand the new playlist to the service.
                        AudioService service =
                                activity.audioService;
                        service.setPlaylist(activity.playlist);
                        service.prepare();
                    }
                    activity.updateNowPlaying();
                    // A paused service sends no new state broadcast after a reload, so the
                    // repeating task that the Paused state starts is started here directly.
                    if (activity.audioService != null &&
                            activity.isServicePlayingPlaylist() &&
                            activity.audioService.getPlayerState() ==
                                    PlaybackState.Paused &&
                            activity.progressHelper != null)
                    {
                        activity.progressHelper.start();
                    }
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                    action)) {
                // No playlist could be loaded, so expandPlaylist rebuilds it from the resource
                // arrays.
                activity.expandPlaylist();
            } else if ("andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                    action)) {
                attached = (activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().
                                        isSamePlaylist(
                                                activity.playlist)));
                RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
                ShuffleMode shuffleMode =
                        activity.getPlaylistMode();
                Parcelable playlistParcelable =
                        intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                Playlist parcelablePlaylist = null;
                if (playlistParcelable != null) {
                    parcelablePlaylist =
                            (Playlist) playlistParcelable;
                }
                if (parcelablePlaylist != null) {
                    activity.playlist = parcelablePlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    activity.syncServicePlaylist(activity.playlist);
                    // Update the list adapter.
                    activity.bindListAdapter(activity.getListView());
                    if (attached) {
                        // Hand the new playlist to the service.
                        AudioService service =
                                activity.audioService;
                        service.setPlaylist(activity.playlist);
                        service.prepare();
                    }
                }
                // Runs whether or not the intent carried a playlist, so the spinner started by
                // expandPlaylist always ends on this reply.
                activity.hideRefreshProgress();
            } else if ("andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Currently unused.
            } else if ("andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString =
                        intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The STATUS extra must hold the exact name of an PlaylistStatus constant, or
                    // valueOf throws.
                    PlaylistStatus status =
                            PlaylistStatus.valueOf(statusString);
                    // Only ERROR_EXPANDING acts, by clearing the spinner; other statuses are
                    // ignored. valueOf throws on an unknown name, as the comment above notes.
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the title still reaches the saved
     * state and comparisons in AudioServiceReceiver.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView =
                    (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sends the manager a playlist template (name, AUTOMATIC expand mode, saved shuffle mode,
     * repeat OFF, owner class) together with the ids of the four resource arrays, which the
     * manager uses to fill in tracks, and asks for the result to be saved. The spinner is shown
     * until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the builder returns null, a toast
     * appears and the list is rebound to the current playlist.
     */
    final void expandPlaylist() {
        // Ask the playlist manager to expand the playlist.
        Intent serviceIntent =
                new Intent("andromeda." +
                        "galaxy.top.hindi.de.Radio30898.PlaylistManager.action.EXPAND", null, Radio30898.this,
                        Radio30898_PlaylistManager.class);
        PlaylistBuilder playlistBuilder =
                new PlaylistBuilder(this).setName("Radio30898/radio_playlist_263172_271569_30898").
                        setExpandMode(ExpandMode.AUTOMATIC).
                        setShuffleMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwnerClass(getClass().getName());
        Playlist expandablePlaylist = playlistBuilder.build();
        if (expandablePlaylist != null) {
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
                    expandablePlaylist);
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30898_track_files);
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30898_track_titles);
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30898_track_descriptions);
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30898_track_types);
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                    "Radio30898_playlist.json");
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(serviceIntent);
            showRefreshProgress();
        } else {
            String msg =
                    getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Resolves the shuffle mode in priority order: the saved preference, then the local playlist,
     * then the service, then SEQUENTIAL. A saved string that names no ShuffleMode constant makes
     * valueOf throw.
     */
    final ShuffleMode getPlaylistMode() {
        String savedMode = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PREF_PLAYLIST_MODE, null);
        ShuffleMode playlistMode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode =
                        ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and that row's pixel top (0 when the list has no children) so
     * bindListAdapter can scroll back to the same spot. When a playlist exists, its player state
     * name and current index are saved too. It runs from onPause and just before a refresh.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        int listTop = firstItem == null ? 0 : firstItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise isSamePlaylist decides.
     */
    final boolean isServicePlayingPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result =
                    playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, and appends the
     * current item's URI when it is shared. Without a service track, the local playlist's current
     * item is described by buildNowPlayingText. If the text is still empty, the app title from
     * ActionBarHelper is used. The service branch applies whenever it has a track, even from
     * another playlist.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    ! title.equals(getString(R.string.
                            no_track))) {
                shareText = getString(R.string.
                        listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShared()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null &&
                playlist.getCurrentIndex() != -1) {
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.
                    listening_to,
                    ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                shareText);
        return shareIntent;
    }

    /**
     * With a refresh item present, the indeterminate progress view is shown and the pending flag
     * cleared. Without one, only refreshInProgress is set, and onCreateOptionsMenu calls back here
     * once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.
                            actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag too, so a spinner hidden before the menu existed will not appear
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Brings the title, time and buttons up to date from the service, but only while it plays this
     * playlist. The title is rewritten only when trackTitleView is null (after playTrackAt or
     * onStop cleared it), so an existing title set by broadcasts is kept. A position of -1 shows
     * "0:00". While playing, positionUpdater is posted 1000 ms later to keep the time moving.
     */
    final void updateNowPlaying() {
        if (audioService == null ||
                ! isServicePlayingPlaylist())
        {
            return;
        }
        if (audioService.hasTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int duration = audioService.getPosition();
            if (duration != -1) {
                String timeText = TimeFormatter.format(duration);
                setTimeText(timeText);
            } else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying() && timeView != null) {
                // Update the position display.
                timeView.postDelayed(positionUpdater, 1000);
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Sends the current playlist object to the manager to be written to the playlist file. It is
     * called after a load and from onStop when the manager is not already saving.
     */
    final void savePlaylist() {
        // Save the expandable playlist.
        Intent serviceIntent =
                new Intent("andromeda.galaxy.top." +
                        "hindi.de.Radio30898.PlaylistManager.action.SAVE", null,
                        Radio30898.this, Radio30898_PlaylistManager.class);
        serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                "Radio30898_playlist.json");
        serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
                playlist);
        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * The menu item id carries the list position, since onCreateContextMenu passes
     * itemInfo.position as the id, and the group id picks the action. An id of -1 and unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval = true;
        int position = item.getItemId();
        if (position == -1) {
            // Call the superclass method for the default
            // functionality.
            retval = super.onContextItemSelected(item);
        } else {
            // Correct for a hidden offset.
            position += indexOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Guarded by the same flag that decides whether onCreateContextMenu adds this
                    // entry.
                    if (canSetRingtone) {
                        setItemAsSound(position,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (canSetNotificationSound) {
                        setItemAsSound(position,
                                RingtoneManager.
                                        TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (canSetAlarmSound) {
                        setItemAsSound(position,
                                RingtoneManager.
                                        TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (canShare) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String shareText = buildNowPlayingText(item2);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.
                                            listening_to,
                                            ActionBarHelper.getAppTitle(this,
                                                    themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.
                                        putExtra(Intent.EXTRA_TEXT,
                                                shareText);
                            } else {
                                String msg =
                                        getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String msg =
                                    getString(R.string.error_no_playlist);
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).
                                    show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            item2.getType().isLiveStream();
                            trackInfoItem = item2;
                            // 3 equals DIALOG_GETTING_TRACK_INFO, so onPrepareDialog then starts
                            // the loader for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live item and differ only in the
                // autoplay flag: true here, false in 12. With the cache service unbound, the same
                // request goes out as a DOWNLOAD intent that starts AudioCacheService.
                case 11:
                    if (playlist != null) {
                        AudioItem playable = playlist.getItem(position);
                        if (playable != null &&
                                playable.isCacheable())
                        {
                            if (! playable.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(playable.getUri(), false, true);
                                } else {
                                    Intent service = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                            this, AudioCacheService.class);
                                    service.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                            playable.getUri());
                                    service.putExtra(
                                            "andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                    startService(service);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem playable = playlist.getItem(position);
                        if (playable != null && playable.isCacheable())
                        {
                            if (! playable.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.
                                            download(playable.getUri(),
                                                    false,
                                                    false);
                                } else {
                                    Intent service =
                                            new Intent(
                                                    "andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                                    null, Radio30898.this,
                                                    AudioCacheService.class);
                                    service.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                                    playable.getUri());
                                    service.putExtra(
                                                    "andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
                                                    false);
                                    startService(service);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null &&
                            audioCacheService != null) {
                        AudioItem playable = playlist.getItem(position);
                        if (playable != null) {
                            audioCacheService.cancelDownload(playable.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both select and play the row.
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                // Pauses only when the row is the service's current track in this playlist; any
                // other row is ignored.
                case 16:
                    if (audioService != null && playlist != null)
                    {
                        boolean selected =
                                (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(position));
                        if (selected) {
                            AudioService service = audioService;
                            service.prepare();
                            service.setAutoStart(false);
                            startService(new Intent(service.getPauseAction(),
                                    null,
                                    this, service.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null)
                    {
                        boolean selected =
                                (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(position));
                        if (selected) {
                            AudioService service = audioService;
                            service.prepare();
                            service.setAutoStart(false);
                            startService(new Intent(service.getStopAction(),
                                    null,
                                    this, service.getClass()));
                        }
                    }
                    break;
                // Resets the stored position to 0 under the item's key. For the service's current
                // track the player position is reset too. Rows are redrawn only when something was
                // reset.
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        boolean itemWasPlaying = false;
                        boolean selected =
                                (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(position));
                        if (selected) {
                            AudioService service = audioService;
                            service.prepare();
                            service.setAutoStart(false);
                            service.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            itemWasPlaying = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                            itemWasPlaying = true;
                        }
                        if (itemWasPlaying) {
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the bound cache service, or through a DELETE
                // intent when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem playable = playlist.getItem(position);
                        if (playable != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(playable.getUri());
                            } else {
                                Intent service =
                                        new Intent(
                                                "andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                                                null, Radio30898.this,
                                                AudioCacheService.class);
                                service.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                                playable.getUri());
                                startService(service);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly instead of going
                    // through retval.
                    return super.onContextItemSelected(item);
            }
        }
        return retval;
    }

    /**
     * Inflates the radio controls into the view stub, wires play, pause and stop, applies the
     * accent colour, and restores dialog and refresh state from the bundle. It then gets a
     * playlist: when the manager is idle, an expandable playlist is loaded and any other playlist
     * is built straight from the resource arrays and bound; when the manager is busy, no new
     * request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub =
                (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(
                    R.layout.radio_controls);
            // Keep the inflated layout's own id.
            stub.setInflatedId(ViewStub.NO_ID);
            // Finally, inflate the view stub.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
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

        // Resolved only while still at the -1 sentinel.
        if (themeId == -1) {
            themeId = ActionBarHelper.getAccentColor(this);
        }
        // Set up the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View background =
                findViewById(R.id.background_frosting);
        if (background != null) {
            // An ARGB colour with alpha 0x7F, so the frosting layer is roughly half transparent.
            background.
                    setBackgroundColor(0x7F333333);
        }
        // Set when a track info request survived the restore; it forces a playlist age of 0 below.
        boolean needReceivers = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)
                    savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needReceivers = true;
            }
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
                    savedInstanceState.getString(
                            "TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =
                    savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Restore the expandable playlist.
        if (! Radio30898_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio30898_track_types,
                            R.array.Radio30898_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 while track info is showing or pending; otherwise 24 × 60 × 60 × 1000 =
                // 86,400,000 ms, one day.
                long maxPlaylistAge = 0;
                if (! showingTrackInfo && ! needReceivers) {
                    maxPlaylistAge = 24 * 60 * 60 * 1000;
                }
                loadPlaylist(maxPlaylistAge);
            } else {
                // Build the playlist from the resource arrays.
                PlaylistBuilder playlistBuilder =
                        new PlaylistBuilder(this).setName(
                                "Radio30898/radio_playlist_263172_271569_30898");
                playlist =
                        playlistBuilder.addTracks(this,
                                R.array.Radio30898_track_files,
                                R.array.Radio30898_track_titles,
                                R.array.Radio30898_track_descriptions,
                                R.array.Radio30898_track_types).
                                setExpandMode(ExpandMode.AUTOMATIC).
                                setShuffleMode(getPlaylistMode()).
                                setRepeatMode(RepeatMode.OFF).
                                setOwnerClass(getClass().getName()).
                                build();
                bindListAdapter(listView);
            }
        } else {
            // When restoring while the manager is busy, the flags from the bundle are kept; only a
            // fresh start recomputes them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Radio30898_track_types,
                                R.array.Radio30898_track_files);
            }
            // Shows the spinner again if an expansion is still running from before the activity
            // was recreated.
            if (Radio30898_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    /**
     * Builds the long-press menu for a row. The raw row position is stored as each item's id, and
     * onContextItemSelected adds indexOffset to it. An invalid index gives a menu with no entries.
     * Track Info appears only when the item exists, and the sound and share entries depend on
     * their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo itemInfo =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem audioItem = null;
        int pos = itemInfo.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // "Track Info" context menu item.
                menu.add(6, itemInfo.position, 0,
                        R.string.
                                audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.
                        audio_context_menu_title);
            }
            if (canSetRingtone) {
                menu.add(1, itemInfo.position, 0,
                        R.string.
                                audio_context_menu_ringtone);
            }
            if (canSetNotificationSound) {
                menu.add(2, itemInfo.position, 0,
                        R.string.
                                audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound) {
                menu.add(3, itemInfo.position, 0,
                        R.string.
                                audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(4, itemInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is built once per id; per-show content is filled in onPrepareDialog. Track info
     * uses listeners that reset the showing flag on OK or cancel, and the progress dialog's cancel
     * listener handles the running info task.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_SHOW_HELP:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater =
                        LayoutInflater.from(this);
                trackInfoView =
                        inflater.
                                inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.
                                track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(
                                android.R.string.ok,
                                new ResetFlagClickListener(this)).
                        setOnCancelListener(
                                new CancelFlagListener(this)).
                        create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog =
                        new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.
                        setMessage(getString(R.string.
                                getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.
                        setOnCancelListener(
                                new CancelTaskListener9(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share action is kept only while showShareAction is set, with its provider given an
     * intent built at this moment. The refresh item is kept only while needRefreshAction is set,
     * and a pending spinner is applied to it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater =
                getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem
                    shareActionItem = menu.findItem(R.id.share);
            if (shareActionItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider)
                                shareActionItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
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
     * Cancels any metadata load, stops the repeating task and drops references to the item,
     * service and album art.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        progressHelper.stop();
        trackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * A negative index after the offset is ignored; valid rows are played through playTrackAt.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id)
    {
        // Correct for a hidden offset.
        int index = position + indexOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Selects the row, hands the playlist to the service and starts the service with the play
     * action and TRACK_INDEX. The item is read through the adapter at the same position, which
     * assumes rows and playlist indices match. trackTitleView is cleared so updateNowPlaying
     * rewrites the title. When not connected, the same intent is bound; otherwise the display is
     * updated at once.
     */
    private void playTrackAt(int position) {
        // Select the track and play it.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem clickedItem =
                (AudioItem)getListAdapter().getItem(position);
        if (clickedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoStart(false);
            // Start the service so that it continues playing when
            // the activity is finished.
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this,
                    audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (! serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection,
                        Context.
                                BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(audioService.getStopAction(), null,
                                    this,
                                    audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first so the adapter rebind after expansion restores
                // it.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyShuffleMode(ShuffleMode.SHUFFLE,
                        null);
                break;
            case R.id.shuffle_mode_off:
                applyShuffleMode(ShuffleMode.SEQUENTIAL,
                        null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF,
                            null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK,
                            null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS,
                            null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (service != null && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
                        handled = true;
                        break;
                    }
                }
                // Reached when there is no playlist, the service plays another one, or no track is
                // loaded.
                String msg =
                        getString(R.string.no_current_track);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).
                        show();
                handled = true;
                break;
            default:
                break;
        }
        if (! handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (! handled) {
            // Call the superclass method for the default implementation.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Saved on every pause so list position and current track survive both rotation and
        // process death.
        savePlaybackState();
        // Cleared here; set again in onRetainNonConfigurationInstance.
        retainingInstance = false;
    }

    /**
     * For DIALOG_TRACK_INFO, each field is shown or hidden and the description triggers a deferred
     * scroll. For DIALOG_GETTING_TRACK_INFO, a loader is chosen: live streams use UrlLoadTask on
     * the URI, assets are opened through AssetManager for MetadataLoadTask, and other items use
     * FileLoadTask. A missing item posts an error runnable instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView =
                        (TextView)
                                trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null &&
                            trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.
                                track_has_no_title));
                    }
                }
                View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                        trackInfoView.findViewById(R.id.artist_line);
                TextView artistView =
                        (TextView)
                                trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                        trackInfoView.findViewById(R.id.album_line);
                TextView albumView =
                        (TextView)
                                trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                View yearLine =
                        trackInfoView.findViewById(R.id.year_line);
                TextView yearView =
                        (TextView)
                                trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                        trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView =
                        (TextView)
                                trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView =
                        (TextView)
                                trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView)
                                        trackInfoView.
                                                findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run directly so the scroll happens after the new
                            // text has been laid out.
                            scrollView.
                                    post(new
                                            ScrollToOffsetRunnable(this,
                                            scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // This is a web stream.
                    trackInfoItem = item;
                    StreamInfoLoadedListenerB ifLoaded =
                            new StreamInfoLoadedListenerB(this, item);
                    UrlLoadTask remoteLoadTask =
                            new UrlLoadTask(ifLoaded);
                    infoTask = remoteLoadTask;
                    remoteLoadTask.execute(item.getUri());
                } else {
                    // This is not a web stream.
                    trackInfoItem = item;
                    TrackInfoLoadedCallback3 ifLoaded = new TrackInfoLoadedCallback3(this, item);
                    if (item.isAsset()) {
                        // This is an asset.
                        MetadataLoadTask assetLoadTask =
                                new MetadataLoadTask(ifLoaded);
                        infoTask = assetLoadTask;
                        try {
                            String afd = item.getUri();
                            Playlist currentPlaylist = playlist;
                            // Assets sit under the playlist's folder, or the fixed default folder
                            // without a playlist. For example, folder "F" and URI "a.mp3" open
                            // "F/a.mp3"; a null or empty folder opens the URI as is.
                            String folder = currentPlaylist != null ? currentPlaylist.getFolder() : "Radio30898/radio_playlist_263172_271569_30898";
                            if (folder != null && ! "".equals(folder)) {
                                afd = folder + "/" + afd;
                            }
                            final AssetFileDescriptor finalAfd =
                                    getAssets().openFd(afd);
                            assetLoadTask.execute(finalAfd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.
                                        post(new
                                                TrackInfoUpdateRunnable2(this,
                                                item));
                            }
                        }
                    } else {
                        // Read the info from the item's URI.
                        FileLoadTask streamLoadTask =
                                new FileLoadTask(ifLoaded);
                        infoTask = streamLoadTask;
                        streamLoadTask.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable5(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed: an EXPANDED status re-expands, SAVED reloads with a
     * one-day age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30898_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist.
                long maxPlaylistAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxPlaylistAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Picked up in onResume, which runs after this.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep whatever scroll the user has made
        // since.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        final Object retval = super.onRetainNonConfigurationInstance();
        // Flag that the activity is being recreated for a configuration change.
        retainingInstance = true;
        return retval;
    }

    /**
     * Every key written here is read back in onCreate, except listState, which
     * onRestoreInstanceState reads. The dialog scroll offset is captured only while track info is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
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
     * Binds the audio service with a START intent unless it is connected or a bind is in progress,
     * binds the cache service unless cacheBound, and registers each receiver only while its field
     * is null. It then brings the display up to date from the service.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);

        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);

        playerMode = PodcastPreferences.getPlaybackSource(this);
        if (! serviceConnected && ! serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null,
                    this,
                    AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection,
                    BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            intentFilter.
                    addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            intentFilter.
                    addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                AppReceivers.register(this, setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("andromeda.galaxy.top.hindi." +
                            "de.Radio30898.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.
                    addAction("andromeda.galaxy.top.hindi." +
                            "de.Radio30898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.
                    addAction("andromeda.galaxy.top.hindi." +
                            "de.Radio30898." +
                            "PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.
                    addAction("andromeda.galaxy.top.hindi." +
                            "de.Radio30898." +
                            "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.
                    addAction("andromeda.galaxy.top.hindi." +
                            "de.Radio30898.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                AppReceivers.register(this, playlistManagerReceiver,
                        intentFilter);
            }
        }

        // Update the player state.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels loading, unbinds
     * both services, and unregisters all three receivers, nulling each so onStart registers fresh
     * ones. Cached views are cleared so they are looked up again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable &&
                ! Radio30898_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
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
        // Clearing trackTitleView also makes the next updateNowPlaying rewrite the title from the
        // service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Dialog ids for showDialog; the literal 3 used by context menu group 6 equals
     * DIALOG_GETTING_TRACK_INFO.
     */
    private final static int DIALOG_SHOW_HELP = 0;
    final static int DIALOG_TRACK_INFO = 2;
    final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Created on the thread that constructs the activity, so the runnables posted from
     * onPrepareDialog run there after the current call returns.
     */
    private final Handler handler = new Handler();
    /**
     * These flags decide both whether onCreateContextMenu adds the sound and share entries and
     * whether onContextItemSelected acts on them.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    private boolean showShareAction = false;
    boolean timeHidden = false;
    /**
     * Started by the Paused state and by a reload while paused; stopped by the other states and by
     * onDestroy.
     */
    RepeatingTask progressHelper =
            new RepeatingTask(new CursorBlinkTaskB(this));
    /**
     * Posted by updateNowPlaying 1000 ms ahead while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdaterB(this);

    /**
     * Returns null while the cache service is not bound.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
