/*
 * Shows one radio playlist as a list with play, pause and stop controls, and keeps it in step with
 * a bound audio service, an audio cache service and a playlist-manager service. onCreate does one
 * of two things: it builds the playlist straight from resource arrays, or it asks the manager to
 * load or expand a saved JSON copy. The manager's answer comes back as a broadcast, and
 * PlaylistManagerReceiver swaps in the new playlist, hands it to the audio service through
 * syncServicePlaylist and rebinds the adapter. AudioServiceReceiver keeps the title, time, seek
 * bar and buttons current, but only while the service plays this activity's playlist. onStart
 * binds the services and registers the receivers, and onStop undoes both; onCreateDialog and
 * onPrepareDialog drive the track-info lookup.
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
 * The play, pause and stop buttons wired in onCreate call back into onClick, which also handles
 * the other control ids. CacheOwner is served by getAudioCacheService, which returns whatever
 * audioCacheService holds at the time.
 */
public class Radio30870 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    /**
     * Root of the track-info dialog layout built for dialog 2. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog. It is saved only while that dialog is
     * showing and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the texts shown in dialog 2. They are written to the instance
     * state on every save and read back in onCreate, so the dialog can be rebuilt after a
     * configuration change.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for dialog 3. When it is restored as non-null, onCreate
     * treats the track-info flow as pending and asks for a fresh playlist load.
     */
    AudioItem trackInfoItem;
    /**
     * Loader started in onPrepareDialog case 3. onDestroy cancels it with interruption and clears
     * it, and the IOException path clears it at once.
     */
    Cancelable loadTask;
    /**
     * Computed from the track resource arrays. When true, the playlist goes through the manager's
     * load, expand and save path; otherwise it is built directly in onCreate.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * List scroll state taken from the instance state in onRestoreInstanceState. onResume applies
     * it once and then clears it, so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Refresh item found in the options menu, or null when the menu has not been built or the
     * action was removed. showRefreshProgress relies on this null to decide whether to defer the
     * spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was requested before refreshMenuItem existed. onCreateOptionsMenu
     * replays the request, and it is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh menu item is kept. It is set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * This private field is never assigned in the class, so it stays 0 and list positions equal
     * playlist indices everywhere it is added.
     */
    private int listOffset;
    /**
     * Playlist currently shown. It stays null on the manager path until a load or expand broadcast
     * arrives, so every user of it checks for null.
     */
    Playlist playlist;
    CacheStore playlistTask;
    /**
     * Found lazily by id. onStop sets it to null, so the Stopped handler looks it up again after a
     * restart.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    private Cancelable expandTask;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds the share or description text for one item. The title is used with artist, album and
     * year in parentheses, joined by commas and skipping empty ones; if the title is empty, the
     * URL is used instead. For example, title "Song", artist "A", no album, year "1999" and a
     * hidden URL gives "Song (A, 1999)". A null item leaves the inner text empty. The result is
     * always passed through the listening_to format string.
     */
    private String describeItem(AudioItem audioItem) {
        String title = "";

        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title == null || title.length() <= 0) {
                if (((title = audioItem.getUrl()) == null) || (title.length() <= 0)) {
                    title = "";
                } else {
                    title = audioItem.getUrl();
                }
            } else {
                boolean showArtist = false;
                boolean showAlbum = false;

                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                // Counts how many of the three fields are present. Any count above zero adds the
                // parentheses, so a title with no artist, album or year gets none.
                int display = 0;

                if ((artist != null) && (artist.length() > 0)) {
                    showArtist = true;
                    ++display;
                }
                if ((album != null) && (album.length() > 0)) {
                    showAlbum = true;
                    ++display;
                }

                boolean showYear = false;

                if ((year != null) && (year.length() > 0)) {
                    showYear = true;
                    ++display;
                }
                if (display > 0) {
                    title += " (";
                    // The nesting picks the first present field as the head, then appends the
                    // later ones after ", ". This keeps a leading comma from appearing when the
                    // artist is missing, as in "(Album, 2001)".
                    if (showArtist) {
                        title += artist;
                        if (showAlbum) {
                            title += (", " + album);
                        }
                        if (showYear) {
                            title += (", " + year);
                        }
                    } else if (showAlbum) {
                        title += album;
                        if (showYear) {
                            title += (", " + year);
                        }
                    } else if (showYear){
                        title += year;
                    }
                    title += ")";
                }

                // The URL is appended only for items that allow it to be shown, separated from the
                // title by a space.
                if (audioItem.isUrlVisible()) {
                    if (title.length() > 0)
                        title += " ";
                    title += audioItem.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Checks run in a fixed order, each with its own toast: external storage mounted, playlist
     * present, index valid, and the item not a live stream. Ringtone requests are refused when the
     * telephony service reports no phone type. A missing TelephonyManager counts as a phone.
     * Notification and alarm types pass regardless. The work itself goes to SetRingtoneService,
     * which gets the item, the playlist folder and the type; its outcome returns to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    // Streams cannot be saved as a sound, so they stop here. ringtoneTypeName
                    // supplies the sound-type wording, which means type must be one of its three
                    // RingtoneManager constants or that call throws.
                    if (audioItem.getSource().isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        boolean isPhone = ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
                        if (isPhone || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the manager's load, expand, save and error broadcasts for this activity. It reaches
     * into the activity's package-visible fields and methods through the reference passed in at
     * construction.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio30870 activity;

        public PlaylistManagerReceiver(Radio30870 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PlaylistStatus status;
            String statusExtra;
            RepeatMode repeatMode;
            ShuffleMode shuffleMode;
            Playlist newPlaylist;
            boolean needReset;

            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when the service has no
                // playlist, or when its playlist has the same content as the list being replaced.
                // In either case the service should adopt the new list.
                needReset = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                        (activity.audioService.getPlaylist().isSameContent(activity.playlist)));

                // Every load forces repeat off, while shuffle comes from the stored preference
                // through getShuffleMode.
                repeatMode = RepeatMode.OFF;
                shuffleMode = activity.getShuffleMode();

                newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    // syncServicePlaylist runs before setupList, so the service already holds the
                    // new list, with its current index carried over, when the adapter redraws
                    // rows.
                    activity.syncServicePlaylist(activity.playlist);

                    activity.setupList(activity.getListView());

                    // Only the loaded branch saves here. expandPlaylist already sets
                    // SAVE_AFTER_EXPANDING, so an expanded list is written by the manager itself.
                    activity.savePlaylist();

                    if (needReset) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }

                    activity.updateNowPlaying();

                    // When the service is paused on this playlist, the position updater restarts,
                    // the same as the Paused state in AudioServiceReceiver.
                    if (activity.audioService != null) {
                        if (activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlaybackState.Paused) {
                            if (activity.positionUpdater != null) {
                                activity.positionUpdater.start();
                            }
                        }
                    }
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or stale saved copy falls back to building the list again from
                // resources. That call also starts the refresh spinner.
                activity.expandPlaylist();
            } else if ("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                needReset = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                        (activity.audioService.getPlaylist().isSameContent(activity.playlist)));

                repeatMode = RepeatMode.OFF;
                shuffleMode = activity.getShuffleMode();

                newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.setupList(activity.getListView());

                    if (needReset) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }
                }

                // The spinner is hidden even when the broadcast carries no playlist, so a failed
                // expand does not leave it running.
                activity.hideRefreshProgress();
            } else if ("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do after a save
            } else if ("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.ERROR".equals(action)) {
                statusExtra = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    // The STATUS extra must be a PlaylistStatus constant name, because valueOf
                    // throws for any other string. Only ERROR_EXPANDING has an effect: it stops
                    // the spinner started by expandPlaylist.
                    status = PlaylistStatus.valueOf(statusExtra);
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
     * Last text given to setTrackTitle. It is saved across recreation, and it is compared with the
     * no_track string to decide whether a stopped player may clear the title.
     */
    String statusText;

    /**
     * Bound audio service. The receivers and click handlers check it for null before using it, and
     * onDestroy sets it back to null.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * True while the cache service is bound. onStart binds only when it is false, and onStop
     * unbinds and clears it.
     */
    boolean cacheBound;

    AudioCacheService audioCacheService;

    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper once, and onStart
     * reapplies it to the action bar.
     */
    int themeIndex = -1;

    private PlayerMode sourceType = PlayerMode.STREAM;
    /**
     * One reused Toast. Quick shuffle or repeat changes replace its text instead of queuing a
     * stack of messages.
     */
    private Toast toast = null;

    /**
     * serviceConnected and serviceBinding together keep onStart from binding twice. onStop resets
     * both, but only when a connection was made.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * These flags gate both the context-menu entries and the matching actions in
     * onContextItemSelected. An entry that is not offered is therefore also ignored if selected.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;

    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean showShareAction = false;
    boolean timeHidden = false;

    /**
     * Turns audio-service broadcasts into UI updates: title, time text, seek bar, play or pause
     * button and list rows.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Radio30870 activity;

        public AudioServiceReceiver(Radio30870 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service plays content equal to this activity's
            // playlist. Another list's playback cannot overwrite this screen.
            if (!activity.isPlayingPlaylist()) {
                return;
            }

            if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, because valueOf rejects
                // anything else with an exception.
                PlaybackState state = PlaybackState.valueOf(stateExtra);
                switch (state) {
                    // Playing, Stopped and Preparing all stop the position updater and make the
                    // time view visible. Paused is the only state that starts the updater.
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.positionUpdater != null) && (activity.currentTimeView != null)) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionUpdater != null) {
                            activity.positionUpdater.start();
                        }
                        break;

                    case Stopped:
                        // The seek bar may have been cleared in onStop, so it is looked up again
                        // before being reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.positionUpdater != null) && (activity.currentTimeView != null)) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A title that already reads as the no-track text is kept. Any other title
                        // is cleared when playback stops.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;

                    case Preparing:
                        if (activity.audioService != null) {
                            // While preparing, the title switches to the service's now-playing
                            // text, and the position display resets to 0.
                            activity.setTrackTitle(activity.audioService.getNowPlaying());
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.positionUpdater != null) && (activity.currentTimeView != null)) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    default:
                        // Other states are irrelevant
                }
                // The rows are redrawn after every state change so each row shows the new playback
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same integer drives both the seek bar progress and TimeFormatter, so the
                    // bar's scale and the formatter's input share one unit.
                    int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String str = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track string. A non-empty text becomes "" when the
                // service is stopped and the current title is not already the no-track string. For
                // example, a stopped player with title "Song" gets "", but a stopped player
                // already showing no_track receives the new text unchanged.
                if (str == null || str.length() == 0) {
                    str = activity.getString(R.string.no_track);
                } else {
                    if ((activity.audioService != null) &&
                            (activity.audioService.getPlayerState() == PlaybackState.Stopped) &&
                            (activity.statusText != null) &&
                            (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        str = "";
                    }
                }
                activity.setTrackTitle(str);
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            }
            else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                // Error messages replace the track title only when present. A broadcast without a
                // message leaves the title as it was.
                String msg = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio30870 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling here
        }
    }

    /**
     * Registered in onStart and released in onStop, so ringtone results arrive only while the
     * activity is started.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio30870 activity;

        public SetRingtoneReceiver(Radio30870 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Neither outcome is reported to the user
            if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be the
     * same object. It then stores it under PLAYLIST_MODE, which getShuffleMode reads before
     * anything else. A null or empty message means no toast.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist p;
        if (audioService != null) {
            p = audioService.getPlaylist();
        } else {
            p = null;
        }
        if (p != null) {
            p.setShuffleMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Repeat goes through the service setter and the activity's playlist, then is stored under
     * REPEAT_MODE. Playlist loads and expandPlaylist still set RepeatMode.OFF regardless of this
     * stored value.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Exactly one of play and pause is visible. Pause shows only when playback is on and the
     * service holds this playlist; otherwise play shows, including when the service plays some
     * other list.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URL, and a file that exists at the path
     * the service maps that URL to.
     */
    boolean isCached(String url) {
        return (audioCacheService != null) && (url != null) && (url.length() > 0)
                && new File(audioCacheService.getCachedPath(url)).exists();
    }

    /**
     * Selects the row in the playlist, gives the whole list to the service and resets it. It then
     * starts the service with TRACK_INDEX and, if not yet connected, also binds with the same
     * intent. The position is used both as a playlist index and as an adapter position, which
     * match because listOffset stays 0.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.selectIndex(position);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setPlayOnLoad(false);
            Intent intent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the view makes updateNowPlaying, which sets the title only when this view
            // is null, fetch the new track's title.
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, carrying over the
     * service's current track and player state when both lists hold the same tracks.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // This branch runs when the service's playlist is not the activity's current
                // playlist. If its content also differs from the new list, the service is left
                // alone, so the early return keeps another list's playback intact.
                if (!audioServicePlaylist.isSameAs(playlist)) {
                    if (!audioServicePlaylist.isSameContent(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only when it points at the item the
                    // service reports as current. Otherwise the new list is searched by item, then
                    // by URL. For example, index 3 holding a different item than the current one
                    // leads to indexOf(item), and a -1 result there leads to indexOf(url).
                    int currPlaylistIndex = audioServicePlaylist.getCurrentIndex();
                    if ((currPlaylistIndex == -1) ||
                            (!AudioItem.isSameItem(audioServicePlaylist.getItem(currPlaylistIndex), audioService.getCurrentItem()))) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currPlaylistIndex = newPlaylist.indexOf(currentItem);
                            if (currPlaylistIndex == -1) {
                                currPlaylistIndex = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            currPlaylistIndex = -1;
                        }
                    }
                    // An index not found in the new list leaves its selection as it was instead of
                    // selecting -1.
                    if (newPlaylist.isValidIndex(currPlaylistIndex)) {
                        newPlaylist.selectIndex(currPlaylistIndex);
                    }
                }
                // The service's player state is copied even when the lists are the same object.
                // Then the service is handed the new list and reset, and this also happens when
                // the service had no playlist.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
     * for any other value. Callers must pass one of those constants.
     */
    private String ringtoneTypeName(int type) {
        String typeStr = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeStr = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeStr = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeStr = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeStr;
    }

    /**
     * Main-thread handler. onPrepareDialog uses it to post the fallback and error tasks so they
     * run after preparation returns.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new AudioConnection2(this);

    private ServiceConnection cacheConnection = new CacheConnection3(this);


    /**
     * statusText is updated even when the view cannot be found, so the saved instance state keeps
     * the latest title.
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
     * Started when playback pauses and stopped for the other states and in onDestroy. Its callback
     * gets this activity.
     */
    RepeatingTask positionUpdater = new RepeatingTask(new PositionCallback(this));

    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private ImageView albumArtView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private TextView trackTitleView;

    /**
     * Compares playlists by content, not identity. A reloaded copy with the same tracks still
     * counts as the playing playlist, and a null service or playlist gives false.
     */
    final boolean isPlayingPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.isSameContent(audioService.getPlaylist()));
    }


    /**
     * Posted on the time view with a 1000 ms delay by updateNowPlaying while the service is
     * playing.
     */
    Runnable positionRunnable = new PlaybackProgressTicker(this);

    /**
     * The text source depends on the state. While the service has a track, it uses the now-playing
     * text unless it equals no_track, plus the visible URL. Otherwise it describes the playlist's
     * selected item. Only when both are empty does it fall back to the app title. For example, a
     * stopped service with playlist index 2 selected shares describeItem of item 2.
     */
    private Intent createShareIntent() {
        String url = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlaying();
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                url = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && currentItem.isUrlVisible()) {
                if (url.length() > 0)
                    url += " ";
                url += currentItem.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            url = describeItem(playlist.getCurrentItem());
        }
        if (url.length() == 0) {
            url = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        return shareIntent;
    }

    /**
     * With the menu item present, it swaps in the spinner and clears the pending flag. Without it,
     * it only records the request, and onCreateOptionsMenu calls this again once refreshMenuItem
     * is set.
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
     * Safe to call before the menu exists. It always clears the pending flag, so a spinner
     * deferred earlier is not shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Resolution order: the PLAYLIST_MODE preference, then the activity's playlist, then the
     * service, then SEQUENTIAL. A stored name that is not a ShuffleMode constant makes valueOf
     * throw.
     */
    final ShuffleMode getShuffleMode() {
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode playerShuffle = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
        if (playerShuffle == null) {
            if (playlist != null) {
                playerShuffle = playlist.getShuffleMode();
            } else if (audioService != null) {
                playerShuffle = audioService.getShuffleMode();
            } else {
                playerShuffle = ShuffleMode.SEQUENTIAL;
            }
        }
        return playerShuffle;
    }

    /**
     * Does nothing unless the service plays this playlist. The title is fetched only when
     * trackTitleView is null, which happens on first use, after playTrack and after onStop. A
     * position of -1 shows "0:00".
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlaying());
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                // While playing, the ticker is scheduled one second out. It relies on
                // currentTimeView having been found by setCurrentTime just above.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionRunnable, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Records the first visible row and the pixel offset of its top edge. For example, row 12 with
     * top -30 later makes setupList call setSelectionFromTop(12, -30), which restores the partial
     * scroll. An empty list saves top 0. The player state and current index are saved only when a
     * playlist exists.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * Hands the whole playlist to the manager to be written to the JSON file. The PLAYLIST_SAVED
     * reply is ignored by the receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.action.SAVE", null, this, Radio30870_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30870_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Sends the manager an empty playlist carrying only id, modes and owner, together with the
     * resource array ids it uses to fill in the tracks. The answer arrives as PLAYLIST_EXPANDED or
     * ERROR, and both stop the spinner started here. If the builder returns null, the existing
     * playlist is shown again instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.action.EXPAND", null, this, Radio30870_PlaylistManager.class);
        Playlist newData = new PlaylistBuilder(this).setId("Radio30870/radio_playlist_263172_271569_30870").setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newData != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newData);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30870_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30870_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30870_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30870_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30870_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            setupList(getListView());
        }
    }

    /**
     * The manager uses the maximum age to accept or reject the saved file. Its reply is
     * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which the receiver turns into an expand.
     */
    private void loadPlaylist(long timeoutMillis) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.action.LOAD", null, this, Radio30870_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30870_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", timeoutMillis);
        startService(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls are inflated into the stub. An inflated id of -1 lets the inflated layout
        // keep its own ids, so findViewById for play, pause and stop works right after.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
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

        // Resolved only once, because themeIndex starts at -1 and is set before any later call.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getAccentColor(Radio30870.this);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setHomeEnabled(actionbar, false);
            ActionBarHelper.applyAccentColor(actionbar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // restore instance state
        boolean needExpand = false;
        // needExpand is true when a track-info lookup or dialog was in progress. It forces a load
        // with a maximum age of 0 below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            needExpand = (trackInfoItem != null) || showingTrackInfo;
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
            // Restoring the pending-spinner flag lets onCreateOptionsMenu show the spinner again
            // after recreation.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is idle, the playlist source is decided here. When it is busy, no
        // second request is sent: the running request answers through the receiver registered in
        // onStart. Only the flags are recomputed, and only on a fresh start, since a restore
        // already carries them.
        if (!Radio30870_PlaylistManager.isBusy(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30870_track_types, R.array.Radio30870_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A normal start accepts a saved copy within the long maximum age. A pending
                // track-info flow passes 0.
                loadPlaylist(!showingTrackInfo && !needExpand ? 86400000L : 0L);
            } else {
                // A playlist that cannot be expanded is built synchronously from the four resource
                // arrays and shown at once, without the manager.
                playlist = new PlaylistBuilder(this).setId("Radio30870/radio_playlist_263172_271569_30870")
                        .setTrackResources(this, R.array.Radio30870_track_files, R.array.Radio30870_track_titles,
                                R.array.Radio30870_track_descriptions, R.array.Radio30870_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                setupList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio30870_track_types, R.array.Radio30870_track_files);
            }
            // An expand already under way shows the spinner, or defers it until the menu exists.
            if (Radio30870_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    /**
     * The scroll offset is read from the dialog's scroll view only while the track-info dialog is
     * showing. Otherwise no TrackInfoScrollY is written and onCreate reads the default 0.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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
     * The tapped row is mapped to a playlist index. Negative results are dropped, and the
     * superclass still sees every click.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listPos = position + listOffset;
        if (listPos >= 0) {
            playTrack(listPos);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The adapter is created once and later only given the new playlist, so reloads keep the same
     * adapter. The scroll position saved by savePlaylistState is then reapplied, and a missing
     * save gives row 0 at offset 0.
     */
    private void setupList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio30870.this, playlist, R.layout.audio_list_row_radio30870));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Play gives the playlist to the service and starts it at the current index, or at 0 without a
     * playlist. Pause and stop send the service's own action strings. Prev and next go through the
     * service only when it plays this list; otherwise they just move the local selection and
     * redraw.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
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
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads getShuffleMode, so it flips the stored preference value rather
                // than only the playlist's field.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A null
                // playlist counts as OFF, so the first press moves to ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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

    /**
     * Each entry stores its action in the group id and its list row in the item id.
     * onContextItemSelected decodes both from the selected item.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // The header and track-info entry need a valid playlist index. An invalid index or a null
        // playlist gives a menu with no entries added.
        int index = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the list row set in onCreateContextMenu. An id of -1 goes straight to the
     * superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            int listIndex = index + listOffset;

            int group = item.getGroupId();
            switch (group) {
                // Storing the item and showing dialog 3 is all that happens here. onPrepareDialog
                // then starts the actual lookup from trackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            boolean isStream = audioItem.getSource().isStream();

                            trackInfoItem = audioItem;

                            showDialog( 3 );
                        }
                    }
                    break;

                case 1:
                    // The allow flags are checked again, so these actions are ignored when the
                    // entry would not have been offered.
                    if (allowRingtone) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (allowNotificationSound) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (allowAlarmSound) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (allowShare) {
                        // describeItem always wraps its text in the listening_to format. The
                        // app-title fallback therefore applies only when that formatted result is
                        // empty.
                        String msg = "";
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listIndex);

                            if (audioItem != null) {
                                msg = describeItem(audioItem);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen row through playTrack.
                case 14:
                    playTrack(listIndex);
                    break;
                case 15:
                    playTrack(listIndex);
                    break;
                case 16:
                    // Pause and stop act only when the service plays this list and the row is
                    // selectable. The service is reset with play-on-load off before the action is
                    // sent.
                    if ((audioService != null) && (playlist != null) && isPlayingPlaylist() && playlist.isSelectable(listIndex)) {
                        audioService.reset();
                        audioService.setPlayOnLoad(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null) && isPlayingPlaylist() && playlist.isSelectable(listIndex)) {
                        audioService.reset();
                        audioService.setPlayOnLoad(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // With playback on this list and a selectable row, the service is also reset and
                // its queue cleared. On both branches the cache service stores 0 under the row's
                // URL and the rows are redrawn. Without a bound cache service, the second branch
                // does nothing.
                case 18:
                    BaseAdapter adapter = null;
                    if ((audioService != null) && (playlist != null)) {
                        if (isPlayingPlaylist() && playlist.isSelectable(listIndex)) {
                            audioService.reset();
                            audioService.setPlayOnLoad(false);
                            audioService.clearQueue();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUrlAt(listIndex), 0);
                            }
                            adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUrlAt(listIndex), 0);
                                adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    break;

                // Only downloadable, non-stream items are fetched. This group passes autoplay
                // true, and group 12 passes false. When the cache service is not bound, the same
                // request goes out as a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getSource().isStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUrl(), false, true);
                                } else {
                                    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getSource().isStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUrl(), false, false);
                                } else {
                                    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound service because there is no intent fallback. Without
                // a bound service nothing happens.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;

                // Deletes the cached copy through the bound service, or through a DELETE intent
                // when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            // Every listed group reports the item as handled, even when its checks stopped the
            // action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The radio menu is inflated before the default menu, and the share action is removed or
     * configured in between. The refresh lookup runs after both menus are inflated.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem =  menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                shareActionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Setting refreshMenuItem before the pending check lets showRefreshProgress attach the
        // spinner instead of deferring it again.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share:
                handled = true;
                startActivity(createShareIntent());
                break;
            case R.id.refresh:
                handled = true;
                // The scroll position is saved before expanding, so the setupList call that
                // follows the expand puts the list back where it was.
                savePlaylistState();
                expandPlaylist();
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio30870.this, audioService.getClass());
                    startService(intent);
                }
                break;
            // The shuffle cases leave handled false, so these items still go on to ActionBarHelper
            // and then the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists. Otherwise they fall
                // through to the helpers below.
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                handled = playlist != null;
                if (handled) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                // The jump needs a playlist matching the service's and a loaded track. Every other
                // case shows the no_current_track toast.
                if (playlist != null) {
                    AudioService service = audioService;
                    if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }
                handled = true;
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                break;
        }
        // Items not consumed above go to ActionBarHelper first and to the superclass last.
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(Radio30870.this, item)) {
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);

        super.onBackPressed();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after onStart and before onResume, which is where the stored list state is applied.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
           listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    /**
     * The scroll position is written to preferences on every pause, so setupList can restore it
     * after a reload or restart.
     */
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();

        savePlaylistState();

        retainingInstance = false;
    }

    /**
     * The audio service is bound with a START intent unless a connection exists or is already
     * pending. Each receiver is created and registered only when its field is null, and onStop
     * nulls these fields, so every start registers a fresh set.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);

        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeIndex);

        // The player mode is re-read on every start.
        sourceType = PodcastPreferences.getPlayerMode(this);

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, Radio30870.this, AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            Radio30870.this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        IntentFilter audioFilter;
        if (audioServiceReceiver == null) {
            audioFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, audioFilter);
            }
        }

        IntentFilter ringtoneFilter;
        if (ringtoneReceiver == null) {
            ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AppReceivers.register(this, ringtoneReceiver, ringtoneFilter);
            }
        }

        IntentFilter playlistFilter;
        if (playlistReceiver == null) {
            playlistFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AppReceivers.register(this, playlistReceiver, playlistFilter);
            }
        }

        // Refreshes time and buttons for a service that is already bound. A service still binding
        // gets nothing here yet.
        updateNowPlaying();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding. Then both
     * services are unbound and all three receivers unregistered. Views cleared here are looked up
     * again on the next use.
     */
    protected void onStop() {

        super.onStop();

        if (playlistExpandable) {
            if (!Radio30870_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Nulling the title view makes the next updateNowPlaying reload the title, and the spinner
        // is dropped because the menu action may not survive.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityTracker.stopSession();
    }

    /**
     * Only expandable playlists refresh on restart. An EXPANDED status triggers a new expand,
     * SAVED reloads the file with the usual maximum age, and any other status does nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30870_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Cancels any running track-info loader, drops the service reference, stops the position
     * updater and releases the album-art drawables.
     */
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (positionUpdater != null) {
            positionUpdater.stop();
        }
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause resets the
     * flag.
     */
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Dialog 0 is the about box, 2 the track-info view and 3 the indeterminate progress shown
     * while details load. trackInfoView is kept in a field so onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ProgressDialogClickListener(this))
                        .setOnCancelListener(new ProgressDialogCancelListener2(this))
                        .create();
                break;
            case 3: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = (Dialog)pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DownloadCancelListener(this));
            } break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Fields are filled only while showingTrackInfo is set. Each section's heading,
                // rule and text are shown together when its text is non-empty and hidden together
                // otherwise. An empty title shows the track_has_no_title string instead.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleText = (TextView)trackInfoView.findViewById( R.id.title_text );
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById( R.id.artist_text );
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById( R.id.album_text );
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById( R.id.year_text );
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById( R.id.description_text );
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The scroll is posted to the scroll view, so it runs on a later pass
                            // of the message loop, after the new text has been laid out.
                            final ScrollView sv = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
                            if (sv != null) {
                                sv.post(new ScrollToOffsetTask(Radio30870.this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                // Streams are read from their URL with a RingtoneCallback. Local items are read
                // from an asset descriptor, and other files by URL; both use
                // TrackDetailsLoadedCallback. The running task is kept in loadTask so onDestroy
                // can cancel it.
                AudioItem audioItem = trackInfoItem;
                if (audioItem != null) { // sanity check
                    boolean isStream = audioItem.getSource().isStream();
                    trackInfoItem = audioItem;

                    if (isStream) {
                        RingtoneCallback ringtoneCallback = new RingtoneCallback(Radio30870.this, audioItem);
                        UrlLoadTask urlLoadTask = new UrlLoadTask(ringtoneCallback);
                        loadTask = urlLoadTask;
                        urlLoadTask.execute(audioItem.getUrl());
                    } else {
                        TrackDetailsLoadedCallback trackDetailsLoadedCallback = new TrackDetailsLoadedCallback(Radio30870.this, audioItem);
                        if (audioItem.isLocal()) {
                            MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackDetailsLoadedCallback);
                            loadTask = metadataLoadTask;
                            try {
                                // The asset path is prefixed with the playlist folder when there
                                // is one. For example, folder "audio" and URL "a.mp3" open
                                // "audio/a.mp3", while a null or empty folder opens the URL as it
                                // is.
                                String assetPath = audioItem.getUrl();
                                String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                                if ((audioFolder != null) && (!"".equals(audioFolder))) {
                                    assetPath = audioFolder + "/" + assetPath;
                                }
                                metadataLoadTask.execute(getAssets().openFd(assetPath));
                            } catch (IOException e) {
                                // A failed open clears the pending task and item, then posts the
                                // fallback task with the item so it runs after this preparation
                                // returns.
                                e.printStackTrace();
                                loadTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackLoadFallbackTask(Radio30870.this, audioItem));
                                }
                            }
                        } else {
                            FileLoadTask fileLoadTask = new FileLoadTask(trackDetailsLoadedCallback);
                            loadTask = fileLoadTask;
                            fileLoadTask.execute(audioItem.getUrl());
                        }
                    }
                } else {
                    // With no item to look up, the progress dialog only gets a posted error toast
                    // task.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorToast2(Radio30870.this));
                    }
                }
                break;
        }
    }

    protected void onUserLeaveHint() {
    }

    /**
     * Returns null while the cache service is not bound, so callers must check before use.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
