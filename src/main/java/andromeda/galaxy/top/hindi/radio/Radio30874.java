/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives the audio and
 * cache services through intents and bound references. onCreate either builds the playlist from
 * resource arrays or asks the playlist manager service to load an expandable one, whose broadcasts
 * the playlist receiver applies. onStart binds both services and registers the three receivers;
 * onStop saves, unbinds and unregisters. The playlist field is shared with those receivers and the
 * service, and most actions first ask isPlayingThisPlaylist so controls follow the service only
 * when it plays the shown list. Context menu, options menu and dialogs add sound setting, sharing,
 * caching and track info.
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
 * Receivers and static helpers reach package-private fields such as playlist, audioService,
 * seekBar and statusText directly, so those fields are shared state rather than private details.
 */
public class Radio30874 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    // true if the playlist can be expanded
    private boolean playlistExpandable;
    // true while configuration change is occurring
    private boolean configChanging;
    /**
     * List scroll state written in onSaveInstanceState and read in onRestoreInstanceState;
     * onResume applies it once, then clears it.
     */
    private Parcelable listState;

    // true if track info is being shown
    boolean showingTrackInfo;
    // track info to show if track info dialog is displayed
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    // scroll position for track info
    int trackInfoScrollY;
    // item track info is being shown for
    AudioItem trackInfoItem;
    // task to get track info
    Cancelable trackInfoTask;
    // view that holds track info
    private View trackInfoView;

    // refresh action
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu shows
     * the spinner and clears it. Carried across recreation as StartProgressWhenActionReady.
     */
    private boolean startProgressWhenReady;
    /**
     * Null until onCreateOptionsMenu finds it, and null again when no refresh action is wanted;
     * showRefreshProgress and hideRefreshProgress swap its action view.
     */
    private MenuItem refreshItem;

    /**
     * The playlist on screen; may be null until the manager answers a load, and replaced whole by
     * the playlist receiver.
     */
    Playlist playlist;
    /**
     * Added to list positions to get playlist indexes in clicks, context menus and
     * goto_current_track, and subtracted again when selecting a row.
     */
    private int listOffset;
    CacheStore playlistLoader;

    // current playback position within current track as a progress bar
    SeekBar seekBar;
    // current playback position within current track as minutes:seconds
    TextView timeCurrentView;
    /**
     * Looked up lazily with findViewById and cached; playTrack and onStop null trackTitleView so
     * the next setTrackTitle finds it again, and updateNowPlaying uses that null to decide whether
     * to reset the title.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    // current status text
    String statusText;
    // theme color, -1 until it is looked up
    int themeColor = -1;

    // references to audio helpers
    AudioService audioService;
    // current stream type
    private PlayerMode streamType = PlayerMode.STREAM;
    /**
     * Each receiver is created and registered in onStart only while null and unregistered and
     * nulled in onStop, so it is registered at most once per start.
     */
    private Radio30874$AudioServiceReceiver audioServiceReceiver;
    /**
     * onStart binds the cache service only while this is false; onStop unbinds and clears it.
     */
    boolean cacheFlag;
    /**
     * Null while unbound; context menu actions then fall back to starting AudioCacheService with
     * intents.
     */
    AudioCacheService audioCacheService;
    private Radio30874$SetRingtoneReceiver ringtoneReceiver;
    private Radio30874$PlaylistManagerReceiver playlistManagerReceiver;

    // toast that is reused for status messages
    private Toast toast = null;
    // true when bound to service
    boolean serviceBound = false;
    /**
     * Set when a bind to the audio service is requested and cleared in onStop, so onStart and
     * playTrack do not bind twice while a connection is pending.
     */
    private boolean bindRequested = false;
    private Cancelable expandTask;

    // menu settings
    private boolean ringtoneEnabled = false;
    /**
     * Decide which context menu entries onCreateContextMenu adds; onContextItemSelected checks
     * them again before acting.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = false;

    // Whether the next blink shows the elapsed time.
    boolean timeHidden = false;

    // handler for posting from threads
    private final Handler handler = new Handler();

    // the service connection
    private ServiceConnection audioConnection = new Radio30874PlaybackConnection(this);
    // cache service connection
    private ServiceConnection cacheConnection = new Radio30874CacheConnection(this);

    // update progress task
    RepeatingTask progressUpdater =
            new RepeatingTask(new Radio30874VisibilityToggle(this));
    // periodically updates play position
    Runnable positionUpdater = new Radio30874ProgressUpdater(this);

    /**
     * Describes the specified track in terms of its title, album, artist,
     * and year.
     *
     * @param item the AudioItem to summarize
     * @return a String describing the item
     */
    private String describeTrack(AudioItem item) {
        // Builds "title (album, artist, year)" with missing parts and their commas dropped, e.g.
        // title A, artist B and year 1999 give "A (B, 1999)", a title alone gives "A". Without a
        // title only the URL is used.
        String trackInfo = "";

        if (item != null) {
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // Parentheses are written only when at least one of album, artist or year is
                // non-empty, so a bare title has no empty "()".
                if (hasAlbum || hasArtist || hasYear) {
                    trackInfo = title + " (";

                    if (hasAlbum) {
                        trackInfo += album;
                        if (hasArtist) {
                            trackInfo += ", " + artist;
                        }
                        if (hasYear) {
                            trackInfo += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackInfo += artist;
                        if (hasYear) {
                            trackInfo += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            trackInfo += year;
                        }
                    }

                    trackInfo += ")";
                } else {
                    trackInfo = title;
                }

                // The URL is appended after a space only for items that say they include it.
                if (item.includesUrl()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.getUrl();
                }
            } else {
                // With no title and no URL the text stays empty.
                String url = item.getUrl();
                if ((url != null) && (url.length() > 0)) {
                    trackInfo = item.getUrl();
                }
            }
        } else {
            trackInfo = "";
        }

        // The track text is the format argument of listening_to, so even an empty text still
        // yields that resource's wording.
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Sets the specified AudioItem as a sound used by the system.
     *
     * @param menuItemId index of the track in the playlist
     * @param type       type of sound to set
     */
    private void setItemAsSound(int menuItemId, int type) {
        // Setting a sound needs mounted external storage; otherwise the toast names the sound type
        // via getTypeName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                // The index is checked first, so an out-of-range menu id ends in the
                // could-not-get-item toast rather than an exception.
                if (playlist.isValidIndex(menuItemId)) {
                    item = playlist.getItem(menuItemId);
                }

                if (item != null) {
                    // Live streams are refused with a toast naming the sound type.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telMgr =
                                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having telephony; only a
                        // PHONE_TYPE_NONE device is refused, and only for TYPE_RINGTONE, so
                        // notification and alarm sounds still go through.
                        boolean hasTelephony = ((telMgr == null) ||
                                (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
                        if (hasTelephony || (type != RingtoneManager.TYPE_RINGTONE)) {
                            // SetRingtoneService does the work with the item, the playlist folder
                            // and the type; its result comes back as RINGTONE_SET or ERROR to the
                            // ringtone receiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is younger than maxAge
     * milliseconds; onCreate passes 86400000 (24 hours) or 0 while track info is restored,
     * onRestart passes 86400000. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.LOAD", null, this,
                Radio30874_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30874_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first call and later only swaps its playlist, so the list
     * keeps one adapter. A null list argument skips everything.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio30874);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores what savePosition stored, defaulting to row 0 at offset 0; it scrolls
            // getListView, not the argument.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Sets the order in which the current playlist is played and saves the
     * playlist mode to preferences.
     *
     * @param mode    the SHUFFLE or SEQUENTIAL constant
     * @param message the message to display
     */
    private void setPlaylistMode(ShuffleMode mode, String message) {
        // Applied to the shown playlist and to whatever playlist the service holds, even one other
        // than this list, then stored under PLAYLIST_MODE in the AudioActivity preferences that
        // getPlaylistMode reads first.
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }

        // synchronize service playlist
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }

        if (svcPlaylist != null) {
            svcPlaylist.setShuffleMode(mode);
        }

        // store mode
        SharedPreferences prefs =
                getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Sets the repeat mode and saves the repeat mode to preferences.
     *
     * @param mode    the repeat mode
     * @param message status message (pass null for no message)
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Repeat goes to the service itself rather than to the service's playlist, unlike
        // setPlaylistMode; the mode is stored under REPEAT_MODE in the same preferences.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // store mode
        SharedPreferences prefs =
                getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Displays a toast message reusing a Toast instance.
     *
     * @param message the message to display
     */
    private void showMessage(String message) {
        if ((message != null) && (message.length() > 0)) {
            // One Toast is made on first use and reused, so a new message replaces the text of one
            // still on screen rather than queueing another.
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
     * Updates the visibility property of the play and pause buttons
     *
     * @param playing true if playing and the displayed playlist matches the current playlist
     */
    void updatePlayPauseButtons(boolean playing) {
        // Shows the playing state only when the service plays this list; for any other list the
        // play button stays visible. Exactly one of play and pause is visible after each call.
        playing = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if a cached file exists for the specified URI.
     */
    static boolean isCached(Radio30874 context, String uri) {
        // True only when the cache service is bound, the URI is non-empty and the file at the path
        // the service maps it to exists.
        return (context.audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
                new File(context.audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Starts playing the track at the specified playlist index.
     */
    private void playTrack(int trackIndex) {
        // The index is set before the service receives the playlist, so the play intent and the
        // list agree on the chosen track; the item is read from the adapter, which holds this same
        // playlist.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setPlayWhenReady(false);
            Intent intent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the reference makes the next updateNowPlaying reset the title from the
            // service's now-playing text.
            trackTitleView = null;
            // When unbound, a bind is requested with the same intent and flagged so onStart does
            // not bind again; when already bound, the display is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Applies the specified playlist to any service playlists.
     */
    static void applyPlaylist(Radio30874 context, Playlist playlist) {
        // Hands the playlist to the service, first carrying over the service's position when it
        // holds another playlist with the same tracks; if the tracks differ it returns without
        // touching the service. Example: service index 3 but its current item X sits at 5 in the
        // new list: index 3 fails isSame, indexOf returns 5 and the new list's index becomes 5.
        if ((context.audioService != null) && (playlist != null)) {
            Playlist svcPlaylist = context.audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.checkState();
                // When the service already holds this activity's playlist, position copying is
                // skipped and only the player state is copied.
                if (!svcPlaylist.sameAs(context.playlist)) {
                    // only set if playlists contain the same track(s)
                    if (!svcPlaylist.matches(playlist)) {
                        return;
                    }

                    // try to preserve service playlist's position
                    int index = svcPlaylist.getCurrentIndex();
                    // An index of -1 or one pointing at another item than the one playing cannot
                    // be trusted; the current item is then searched by identity, then by URL.
                    if ((index == -1) ||
                            !AudioItem.isSame(svcPlaylist.getItem(index),
                                    context.audioService.getCurrentItem())) {
                        // current service index is incorrect, reset
                        AudioItem item = context.audioService.getCurrentItem();
                        if (item != null) {
                            // search by item, then by URL
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUrl(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index the playlist rejects, such as -1 when nothing was found, leaves the
                    // new list's current index as it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // The player state is copied whether or not the position was.
                playlist.setPlayerState(context.audioService.getState());
            }

            context.audioService.setPlaylist(playlist);
            context.audioService.updatePlaylist();
        }
    }

    /**
     * Sets the current time to show to the user
     *
     * @param value new time as a string
     */
    void setTimeText(String value) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(value);
        }
    }

    /**
     * Returns a display name for the specified RingtoneManager type.
     *
     * @param type a RingtoneManager type
     * @return a String
     * @throws IllegalArgumentException if the type is not supported
     */
    private String getTypeName(int type) {
        String typeName;

        // Only the three RingtoneManager types used by the context menu are named; any other type
        // throws IllegalArgumentException.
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
     * Stores the status text and shows it as the track title.
     */
    void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so it is saved in
        // onSaveInstanceState and compared with no_track by the receiver.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Zeroes the seek bar, looking it up if needed, and shows 0:00; static so the receiver can
     * call it with the activity.
     */
    static void resetPlaybackDisplay(Radio30874 context) {
        if (context.seekBar == null) {
            context.seekBar = (SeekBar) context.findViewById(R.id.seekbar);
        }

        if (context.seekBar != null) {
            context.seekBar.setProgress(0);
        }
        context.setTimeText("0:00");
    }

    /**
     * Stops play position updates
     */
    static void stopProgressAndShowTime(Radio30874 context) {
        // Acts only once the time view has been found; making it visible undoes a blink that may
        // have stopped with the time hidden.
        if ((context.progressUpdater != null) && (context.timeCurrentView != null)) {
            context.progressUpdater.stop();
            context.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        // Sends a playlist carrying only the fixed name, the current shuffle mode and repeat OFF,
        // plus the track resource arrays, so the manager fills it, saves it to the JSON file and
        // answers with PLAYLIST_EXPANDED or ERROR. The spinner shown here stays until the receiver
        // hides it.
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.EXPAND", null, this,
                Radio30874_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio30874/radio_playlist_263172_271569_30874")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(getClass().getName())
                .build();

        // If building fails, a toast is shown and the list is rebuilt from the playlist already
        // held.
        if (playlist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30874_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30874_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30874_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30874_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30874_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Gets the playlist mode requested by the user.
     */
    final ShuffleMode getPlaylistMode() {
        // The stored preference wins, then the shown playlist, then the service, then SEQUENTIAL.
        // valueOf throws if the stored text is not a ShuffleMode name; setPlaylistMode only ever
        // stores mode.name().
        String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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
     * Saves the current position.
     */
    private void savePosition() {
        // Stores the first visible row and its pixel offset for updateList, e.g. row 12 scrolled
        // 40 px above the top gives listIndex 12 and listTop -40; an empty list stores offset 0.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // The player state and current track are stored too, but only when a playlist
                // exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Returns true if the service's playlist is the same playlist being viewed.
     */
    final boolean isPlayingThisPlaylist() {
        // matches is called on the shown playlist with the service's playlist, which may be null.
        return ((audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Share text is picked in order: the service's now-playing text plus the current item's URL
     * while its player is active; else a description of the shown list's current track; else the
     * station title.
     */
    private Intent createShareIntent() {
        String listeningTo = "";

        // The no_track text is never shared as now-playing text, but the URL is still added.
        if ((audioService != null) && audioService.isPlayerActive()) {
            // get now playing text
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, nowPlaying);
            }

            // add the item's URL
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.includesUrl()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += item.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listeningTo = describeTrack(playlist.getCurrentItem());
        }

        // Nothing found in either case falls back to advertising the station with the
        // accent-colored app title.
        if (listeningTo.length() == 0) {
            // just advertise station
            String stationName = ActionBarHelper.getAppTitle(this, themeColor);
            listeningTo = getString(R.string.listening_to, stationName);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return sendIntent;
    }

    /**
     * Shows an indeterminate progress indicator in the actionbar, if present
     */
    private void showRefreshProgress() {
        // Without a menu the request is only remembered; onCreateOptionsMenu applies it once
        // refreshItem exists.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Hides the progress indicator.
     */
    final void hideRefreshProgress() {
        // Clearing the flag also cancels a request still waiting for the menu.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Updates the current "Now Playing" indicator.
     */
    final void updateNowPlaying() {
        // Does nothing unless the service plays this list, so a foreign playlist never changes the
        // buttons or time.
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.isPlayerActive()) {
                // The title is reset only when the view reference was cleared, as after playTrack
                // or onStop, so a title set by the receiver is not overwritten on later calls.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // update play time
                int position = audioService.getPosition();
                // A position of -1 shows 0:00 rather than a formatted negative time.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                // While playing, positionUpdater is posted to run 1000 ms later on the time view.
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    // update again in one second
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the playlist.
     */
    final void savePlaylist() {
        // Sends the current playlist for the manager to write to the JSON file; the answer is
        // PLAYLIST_SAVED, which the receiver ignores.
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.SAVE", null, this,
                Radio30874_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30874_playlist.json");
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this list to the service and starts at its current index, 0 without a
            // playlist, with the same PLAYER_TYPE value onStart sends.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }

                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this list; otherwise they
                // just move the shown list's cursor and refresh rows without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so pressing it turns shuffle off.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
                // when there is no playlist.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list position and the group id picks the action; adding listOffset
        // gives the playlist index. Groups 1 to 4 and 6 match entries added in
        // onCreateContextMenu, and the sound and share groups recheck their enable flags.
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        AudioItem audioItem = null;
                        Intent sendIntent = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(index);

                            if (audioItem != null) {
                                String trackInfo =
                                        describeTrack(audioItem);
                                if (trackInfo.length() == 0) {
                                    // just advertise station
                                    String stationName =
                                            ActionBarHelper.getAppTitle(this, themeColor);
                                    trackInfo = getString(R.string.listening_to, stationName);
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    // Stores the item and opens dialog 3, whose onPrepareDialog starts the lookup
                    // task.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            // set the item to show info for
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Only cacheable, non-live tracks are downloaded, through the bound service or, if
                // unbound, a DOWNLOAD intent. Group 11 passes true as the last download argument
                // and AUTOPLAY true; group 12 passes false for both.
                case 11: {
                    if (playlist != null) {
                        AudioItem trackInfo = playlist.getItem(index);

                        if (trackInfo != null && trackInfo.isCacheable() && !trackInfo.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackInfo.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", trackInfo.getUrl());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                case 12: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);

                        if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                        null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", track.getUrl());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                }
                break;
                // Groups 14 and 15 both start the chosen track.
                case 14: {
                    playTrack(index);
                }
                break;
                case 15: {
                    playTrack(index);
                }
                break;
                // Pause (16) and stop (17) act only when the chosen row is the service's current
                // track in this list.
                case 16: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean playing = playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playing) {
                            audioService.updatePlaylist();
                            audioService.setPlayWhenReady(false);

                            Intent intent =
                                    new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
                case 17: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean playing = playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playing) {
                            audioService.updatePlaylist();
                            audioService.setPlayWhenReady(false);

                            Intent intent =
                                    new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
                // Stores 0 under the track's path in the cache service; if the row is the track
                // playing, the player is released first. Rows are refreshed only when something
                // changed, which needs the cache service unless the track was playing.
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean stopped = false;
                        boolean playing = playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playing) {
                            audioService.updatePlaylist();
                            audioService.setPlayWhenReady(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackPath(index), 0);
                            }
                            stopped = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackPath(index), 0);
                                stopped = true;
                            }
                        }

                        if (stopped) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                // Deletes the cached copy through the bound service or, when unbound, a DELETE
                // intent.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent =
                                        new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this,
                                                AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                default: {
                    handled = super.onContextItemSelected(item);
                }
            }
        } else {
            // An item id of -1 is left to the superclass.
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The radio controls are inflated into the stub before the buttons are looked up, so the
        // lookups below can find them.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(0xffffffff);

            View inflated = stub.inflate();
            if (inflated == null) {
                // the player controls were not inflated, so make the stub invisible
                stub.setVisibility(View.GONE);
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

        // The accent color is fetched once and reused in onStart and for the share title.
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getAccentColor(this);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setHomeEnabled(supportActionBar, false);
            ActionBarHelper.applyAccentColor(supportActionBar, themeColor);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // True when a track info lookup was running at save time; together with showingTrackInfo
        // it forces a fresh load with maxAge 0 below.
        boolean gettingTrackInfo = false;

        // restore saved state
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (trackInfoItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is shown again before any playlist arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If the manager is not already loading, an expandable playlist is requested and filled in
        // later by the receiver, while a fixed one is built from the resource arrays at once.
        if (!Radio30874_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio30874_track_types,
                            R.array.Radio30874_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio30874/radio_playlist_263172_271569_30874")
                        .setTracks(this,
                                R.array.Radio30874_track_files,
                                R.array.Radio30874_track_titles,
                                R.array.Radio30874_track_descriptions,
                                R.array.Radio30874_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName(getClass().getName())
                        .build();

                updateList(list);
            }
        } else {
            // While a load is running, its broadcast fills the list; only the refresh flags are
            // set on a fresh start, and the spinner returns if expansion is in progress.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Radio30874_track_types,
                                R.array.Radio30874_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio30874_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Entries use the list position as item id so onContextItemSelected can add listOffset
        // back; an invalid index adds nothing.
        int index = info.position;
        index += listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item, which also sets the header
                // title.
                menu.add(6,
                        info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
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
        Dialog dialog = null;

        // Dialog 0 is About, 2 is the track info view filled in onPrepareDialog, 3 is the spinner
        // shown while track info loads.
        switch (id) {
            case 0: {
                dialog = AboutDialogBuilder.createAboutDialog(this);
            }
            break;
            case 2: {
                // set up dialog
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its
                // children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio30874DialogOkListener(this))
                        .setOnCancelListener(new Radio30874DialogCancelListener(this));
                dialog = builder.create();
            }
            break;
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio30874CacheSearchCancelListener(this));
            }
            break;
            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareInMenu) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareMenu.getActionProvider();
                // The share intent is built once here, so it describes the track playing when the
                // menu was created.
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when a refresh action is wanted; a spinner requested before the
        // menu existed appears now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);

        super.onDestroy();

        // Cancels any running track info task and drops the service reference; unbinding itself
        // already happened in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        progressUpdater.stop();

        // Releases the album art drawables from the view before the reference is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;

        // Negative indexes, possible only with a negative listOffset, are ignored.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.refresh:
                // refresh button
            {
                // Position is saved first, so updateList restores it when the expanded list
                // arrives.
                savePosition();
                expandPlaylist();
            }
            break;
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent intent =
                            new Intent(this.audioService.getStopAction(), null, this,
                                    this.audioService.getClass());
                    startService(intent);
                }
            }
            break;
            case R.id.share: {
                // Launch the Android share activity
                Intent intent = createShareIntent();
                startActivity(intent);
            }
            break;
            // The shuffle items report unhandled after changing the mode, so they are still
            // offered to ActionBarHelper and the superclass below.
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            // Repeat items need a playlist; without one they also fall through unhandled.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
            }
            break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
            }
            break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
            }
            break;
            // Needs this list playing with a loaded track; it selects the row at current index
            // minus listOffset and returns at once, otherwise a toast says there is no current
            // track.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                    if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;
            default: {
                handled = false;
            }
            break;
        }

        // Unhandled items go to ActionBarHelper first, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);

        super.onPause();

        // Scroll position is saved each time the screen leaves the foreground.
        savePosition();

        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each optional field's heading, divider and text are shown only for a non-empty value and
        // hidden otherwise; a missing title falls back to track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                TextView view;
                View heading;
                View line;

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);

                        ScrollView scroller = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posting runs the scroll task later on the UI thread, after these
                            // visibility changes.
                            scroller.post(new Radio30874ScrollTask(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // The loader is chosen by item type: live streams use UrlLoadTask on the URL, assets
            // MetadataLoadTask on an asset descriptor, others FileLoadTask; the task is kept in
            // trackInfoTask so onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    Radio30874StreamInfoListener listener =
                            new Radio30874StreamInfoListener(this, item);
                    UrlLoadTask urlTask = new UrlLoadTask(listener);
                    trackInfoTask = urlTask;
                    urlTask.execute(new String[]{item.getUrl()});
                } else {
                    trackInfoItem = item;
                    Radio30874TrackInfoListener listener =
                            new Radio30874TrackInfoListener(this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                        trackInfoTask = metadataTask;
                        try {
                            String path = item.getUrl();
                            // Asset paths get the playlist folder as prefix when it is non-empty,
                            // e.g. folder music and file a.mp3 give music/a.mp3.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, lookup state is cleared and
                            // Radio30874PlayTask is posted with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Radio30874PlayTask(this, item));
                            }
                        }
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(listener);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else {
                // Without an item an error toast task is posted.
                if (handler != null) {
                    handler.post(new Radio30874TrackInfoErrorToast(this));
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

        // Only expandable playlists refresh: status EXPANDED reruns expandPlaylist, SAVED reloads
        // with the 24-hour limit, other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30874_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        listState = inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes do not jump back to an old scroll
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // configuration is changing
        configChanging = true;

        return (super.onRetainNonConfigurationInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept in the field too, so onResume can reapply it if the activity is not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Saved only while non-null; onCreate treats its presence as a lookup still in progress.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view, so it is current only while the
        // dialog is shown.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);

        // update theme
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

        // get stream type to use
        streamType = PodcastPreferences.getPlayerMode(this);

        // Binds with a START action and the same PLAYER_TYPE value as play; both flags keep a
        // second bind from starting while one is pending or active.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bound only while cacheFlag is false, so a second start does not bind twice.
        if (!cacheFlag) {
            // Bind the audio cache service; its connection sets cacheFlag
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver's filter holds only its service's actions plus CATEGORY_DEFAULT.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");

            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio30874$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio30874$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AppReceivers.register(this, ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio30874$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                AppReceivers.register(this, playlistManagerReceiver, filter);
            }
        }

        // update display
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (playlistExpandable &&
                !Radio30874_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Clearing both flags lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Unbinding clears cacheFlag but not audioCacheService, which keeps its old reference
        // until the connection changes it.
        if (cacheFlag) {
            unbindService(cacheConnection);
            cacheFlag = false;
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

        // View references are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // hide progress in actionbar
        hideRefreshProgress();

        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns the reference set by the cache connection; null until the first bind completes.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
