/*
 * Shows a fixed radio playlist in a list and drives the shared playback service from it. onCreate
 * either builds the playlist from resource arrays or, when the playlist is expandable, asks the
 * playlist-manager service to load a cached JSON copy; that service's broadcasts then install the
 * result through applyPlaylist and setupList. onStart binds the playback and cache services and
 * registers three broadcast receivers, which onStop unregisters and unbinds. Buttons, list taps
 * and menus become intents to the services, shuffle and repeat choices go to shared preferences,
 * and track-info dialogs start load tasks.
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

public class Radio30917 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
    /**
     * Bundle key for the list view's own saved scroll state. onRestoreInstanceState reads it into
     * listState, and onResume applies it once.
     */
    private final static String KEY_LIST_STATE = "listState";

    // Context menu groups:
    private final static int CONTEXT_GROUP_SET_RINGTONE = 1;
    /**
     * Group ids select the action in onContextItemSelected, because every entry's item id already
     * carries its row position. Each value must stay distinct, or two actions would share one
     * case.
     */
    private final static int CONTEXT_GROUP_SET_NOTIFICATION_SOUND = 2;
    private final static int CONTEXT_GROUP_SET_ALARM_SOUND = 3;
    private final static int CONTEXT_GROUP_SHARE = 4;
    private final static int CONTEXT_GROUP_TRACK_INFO = 6;
    private final static int CONTEXT_GROUP_DOWNLOAD_AUDIO = 11;
    private final static int CONTEXT_GROUP_STREAM_AUDIO = 12;
    private final static int CONTEXT_GROUP_DELETE_CACHED_AUDIO = 13;
    private final static int CONTEXT_GROUP_PLAY_TRACK = 14;
    private final static int CONTEXT_GROUP_PLAY = 15;
    private final static int CONTEXT_GROUP_PAUSE = 16;
    private final static int CONTEXT_GROUP_STOP = 17;
    private final static int CONTEXT_GROUP_CANCEL_PLAY_WHEN_CACHED = 18;
    private final static int CONTEXT_GROUP_REMOVE_AUDIO = 19;

    // Activity preference tags:
    private final static String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Keys inside the shared preferences file named in setPlaylistMode. Both store an enum name();
     * in this class only the shuffle key is read back, by getPlaylistMode, which passes it to
     * valueOf.
     */
    private final static String PREF_REPEAT_MODE = "REPEAT_MODE";

    // Dialog indexes:
    private static final int DIALOG_ABOUT = 0;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     * DIALOG_GETTING_TRACK_INFO is the spinner whose preparation starts the metadata load, and
     * DIALOG_TRACK_INFO displays the trackInfo fields.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Bundle tags:
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * This key stores refreshInProgress, a progress request that arrived before the refresh menu
     * item existed.
     */
    private static final String REFRESH_PROGRESS = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    // Remembered state:
    Playlist playlist;
    /**
     * Item whose track info is being fetched. onSaveInstanceState stores it only when non-null,
     * and a restored non-null value makes onCreate load the cached playlist with a zero maximum
     * age.
     */
    AudioItem trackInfoItem = null;
    /**
     * Vertical scroll offset of the track-info dialog. It is captured in onSaveInstanceState only
     * while that dialog is showing, and is read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Fields shown by onPrepareDialog; a null or empty value hides that section's heading, divider
     * and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Cancelled with interruption and cleared in onStop when set.
     */
    private CacheRefreshTask2 expandTask;
    /**
     * Holds the track-info load task started in onPrepareDialog, not a ringtone job. onDestroy
     * cancels it with interruption, and a failed asset open resets it to null.
     */
    Cancelable ringtoneTask;
    CacheStore pendingTask;

    // Instance variables
    private boolean playlistExpandable = false;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging = false;
    /**
     * Added to a list row position to get a playlist index, and subtracted for the reverse.
     * Nothing in this class changes it from 0, so rows and indexes coincide; with an offset of 2,
     * row 0 would be track 2.
     */
    private int listOffset = 0;
    /**
     * onRestoreInstanceState sets it and onResume applies and nulls it, so a restored scroll state
     * is applied only once. onSaveInstanceState also assigns it.
     */
    private Parcelable listState = null;
    /**
     * Refresh action item. It is null before the options menu is built and whenever the refresh
     * item was removed; in that case progress requests are remembered in refreshInProgress
     * instead.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress = false;
    /**
     * Keeps the refresh item in the options menu. It is set whenever the playlist is expandable
     * and saved across recreation.
     */
    private boolean needRefreshAction = false;
    /**
     * Read by onPrepareDialog to fill the info dialog and by onSaveInstanceState to capture its
     * scroll position; restored in onCreate.
     */
    boolean showingTrackInfo = false;
    /**
     * Found lazily by setTimeText. The receivers check it before toggling its visibility, so it
     * may still be null then.
     */
    TextView currentTimeView;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * the bundle, re-applied in onCreate, and compared with the no_track string by the service
     * receiver.
     */
    String statusText;

    /**
     * Playback service reference. onDestroy clears it, and code here tests it for null, directly
     * or through isPlaylistPlaying or a flag derived from that test, before using it.
     */
    AudioService audioService;
    /**
     * Despite its name, this tracks the cache-service binding: onStart binds
     * cacheServiceConnection while it is false, and onStop unbinds that connection when it is true
     * and resets it.
     */
    boolean audioServiceBound;
    /**
     * Bound cache service, used for direct download, delete, cache checks and pending-play
     * cancels. When it is null, those actions fall back to intents or are skipped.
     */
    AudioCacheService audioCacheService;

    /**
     * Posts track-info error updates from onPrepareDialog so they run after the dialog callback
     * returns.
     */
    private final Handler handler = new Handler();

    /**
     * Connections used by the bindService calls and later passed to unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new Radio30917AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio30917CacheServiceConnection(this);
    private Radio30917$AudioServiceReceiver audioServiceReceiver;
    private Radio30917$SetRingtoneReceiver setRingtoneReceiver;

    private Radio30917$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Builds the share text for one item: the title, then the non-empty album, artist and year in
     * parentheses, then the URI for one-off items. For example, title "Song", album "Live", no
     * artist and year "1999" give "Song (Live, 1999)". With no title, the URI alone is used.
     */
    private String describeItem(AudioItem item) {
        String text = "";

        if (item != null) {

            text = item.getTitle();

            if (text != null && text.length() > 0) {

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean gotAlbum = album != null && album.length() > 0;
                boolean gotArtist = artist != null && artist.length() > 0;
                boolean gotYear = year != null && year.length() > 0;

                if (gotAlbum || gotArtist || gotYear) {
                    // We need to describe some details; add a separator:
                    text += " (";

                    if (gotAlbum) {
                        // We need to describe album name:
                        text += album;

                        if (gotArtist) {
                            // We have album name and artist:
                            text += ", " + artist;
                        }

                        if (gotYear) {
                            // We have album name, possibly artist, and year:
                            text += ", " + year;
                        }
                    } else if (gotArtist) {
                        // We have artist but no album name:
                        text += artist;

                        if (gotYear) {
                            // We have artist and year but no album name:
                            text += ", " + year;
                        }
                    } else {
                        // We have year but no album name or artist:
                        text += year;
                    }

                    // Add ending separator:
                    text += ")";
                }

                if (item.isOneOff()) {
                    // Append the item's URI:
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            } else {
                // Item has no title; describe it:
                text = item.getUri();
                if (text == null || text.length() <= 0)
                    text = "";
                else
                    text = item.getUri();
            }
        }

        // The text is always wrapped in the listening_to string, even when it is empty for a null
        // item.
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks each precondition in turn: mounted external storage, a playlist, a valid index, a
     * non-live item, and a phone radio for call ringtones. On success it hands the item, its audio
     * folder and the type to SetRingtoneService, and the result comes back as a broadcast to the
     * ringtone receiver. Any failure shows its message in a long toast.
     */
    private void setRingtone(int position, int ringtoneType) {
        boolean result = true;
        String message = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist != null) {
                AudioItem item = null;

                // An invalid index leaves item null, which reports that the selection could not be
                // read.
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        message = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType));
                        result = false;
                    } else {
                        boolean externalStorageNeeded = true;
                        // A phone type of PHONE_TYPE_NONE means no telephony, so a call ringtone
                        // is refused there while notification and alarm sounds still go ahead. A
                        // missing TelephonyManager counts as a phone.
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                        if (telephonyManager != null) {
                            int phoneType = telephonyManager.getPhoneType();

                            externalStorageNeeded = phoneType != TelephonyManager.PHONE_TYPE_NONE;
                        }

                        if (!externalStorageNeeded && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            message = getString(R.string.unable_to_set_ringtone_on_wifi);
                            result = false;
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                            startService(intent);
                            message = "";
                            result = true;
                        }
                    }
                } else {
                    message = getString(R.string.error_could_not_get_selected_item);
                    result = false;
                }
            } else {
                message = getString(R.string.error_no_playlist);
                result = false;
            }
        } else {
            message = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            result = false;
        }

        if (!result) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to restore the playlist from its JSON file, passing in
     * milliseconds how old the saved copy may be. The playlist-manager receiver handles the LOADED
     * and NOT_LOADED outcomes and expands the playlist in the second case.
     */
    private void loadPlaylist(long restoreMaxAge) {
        // Load the playlist:
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.LOAD", null,
            this, Radio30917_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
            "Radio30917_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", restoreMaxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the playlist into the existing
     * adapter. It then restores the scroll position saved by saveListState, defaulting to row 0 at
     * offset 0. A null list view makes it do nothing.
     */
    void setupList(ListView listView) {

        if (listView != null) {

            // Create the list adapter:
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30917));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Scroll the list to the last known position:
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Applies the shuffle mode to this activity's playlist and to the one the service holds, which
     * may be a different object. It then persists the mode name for getPlaylistMode and toasts the
     * message if it is non-empty; commit writes synchronously.
     */
    private void setPlaylistMode(ShuffleMode mode, String successMessage) {
        if (playlist != null)
            playlist.setShuffleMode(mode);
        Playlist playlistToRandomize = audioService != null ? audioService.getPlaylist() : null;

        if (playlistToRandomize != null)
            playlistToRandomize.setShuffleMode(mode);
        SharedPreferences prefs = getSharedPreferences(
            "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (successMessage != null && successMessage.length() > 0)
            showToast(successMessage);
    }

    /**
     * Same pattern for repeat mode, except that the service receives the mode directly as well as
     * through this activity's playlist.
     */
    private void setRepeatMode(RepeatMode mode, String successMessage) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences prefs = getSharedPreferences(
            "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (successMessage != null && successMessage.length() > 0)
            showToast(successMessage);
    }

    // Current toast
    private Toast toast = null;

    // Show a toast message
    private void showToast(String message) {

        // Null or empty messages show nothing. One Toast is created lazily and reused, so rapid
        // taps replace its text rather than queueing new toasts.
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows the pause button while our playlist is playing and the play button otherwise. A true
     * argument only counts when the service's playlist matches ours, so playback of another
     * playlist leaves play visible here. Buttons are looked up lazily in case onCreate didn't find
     * them.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean controlsInUse = playing;

        if (controlsInUse)
            controlsInUse = isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (controlsInUse)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (controlsInUse)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // Check whether an audio URI has been cached:
    boolean isAudioCached(String uri) {
        // False without a bound cache service, or with a null or empty URI. Otherwise it is true
        // only if the path the cache service reports for the URI exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    // Set a track to be played:
    private void playTrack(final int trackIndex) {
        // Moves the cursor, hands the playlist to the service with cleared state and auto-start
        // off, then sends the play action with the index. The item is read through the adapter, so
        // setupList must already have run. A null item or service does nothing beyond moving the
        // cursor.
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

        if (null != item && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.clearState();
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                null, Radio30917.this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes the next refreshPlaybackUi fetch the
            // now-playing text again, since it only sets the title while this field is null.
            trackTitleView = null;
            // Without a binding, the same play intent is used to bind, and bindRequested stops
            // onStart from binding a second time. With a binding, the display is refreshed at
            // once.
            if (!serviceBound) {
                // Bind to the service so we communicate with it:
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Update player status:
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands a new playlist to the service while keeping the playing position. If the service holds
     * a playlist other than this.playlist, the new one must match it or nothing changes. The
     * playing index is reused when it still points at the service's current item; otherwise the
     * item is found in the new list by object, then by URI. The service state is copied in, and
     * the new list replaces the service's playlist with cleared state.
     */
    void applyPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {

                Playlist.prepareComparison();

                // The comparison uses the field, which the parameter shadows; the callers here
                // pass the field itself.
                if (!currentPlaylist.isSameAs((Object) this.playlist)) {
                    // Playlists are not the same; see if the new
                    // playlist can accommodate our current playlist:
                    if (!currentPlaylist.matches(playlist)) {
                        // New playlist cannot accommodate; abort:
                        return;
                    }

                    // Find the playing item in the new playlist:
                    int playingIndex = currentPlaylist.getCurrentIndex();

                    // Example: the service index is 3 but its current item is now row 5 of the new
                    // list. The mismatch sends the search to indexOf, which returns 5. An index
                    // that no search finds stays -1, and the new list's cursor is left as it was.
                    if (playingIndex == -1
                            || !AudioItem.isSame(currentPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
                        // Stored playing index is no longer correct; find it another way:
                        AudioItem playingItem = audioService.getCurrentItem();

                        if (playingItem != null) {
                            playingIndex = playlist.indexOf(playingItem);
                            if (playingIndex == -1) {
                                // Audio item couldn't be found; find it by URI:
                                playingIndex = playlist.indexOf(playingItem.getUri());
                            }
                        } else {
                            playingIndex = -1;
                        }
                    }

                    if (playlist.isValidIndex(playingIndex))
                        playlist.setCurrentIndex(playingIndex);
                }

                playlist.setPlaybackState(audioService.getState());
            }

            // Use the new playlist:
            audioService.setPlaylist(playlist);
            audioService.clearState();
        }
    }

    // Update the on-screen time
    void setTimeText(String formattedTime) {
        // Looks the time view up on first use; without a view the text is dropped.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formattedTime);
        }
    }

    // Get the displayable name for a ringtone type
    private String getRingtoneTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to display names. Any other value throws
        // IllegalArgumentException, and the callers here only pass those three.
        String result;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    // Remember the player state:
    int lastTrackIndex = -1;
    /**
     * Player mode re-read from preferences in every onStart.
     */
    private PlayerMode playerType = PlayerMode.STREAM;
    /**
     * bindRequested marks a bind already issued, so onStart and playTrack don't issue a second
     * one. onStop resets both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the menus. Only context-menu sharing starts on, and nothing here turns
     * the others on, so the ringtone, notification, alarm and share-provider paths stay inactive.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean timeHidden = false;
    /**
     * Found lazily by the service receiver and nulled in onStop.
     */
    SeekBar seekBar;

    // Player progress helper:
    RepeatingTask progressHelper = new RepeatingTask(new Radio30917ProgressTickRunnable(this));

    // Runnable that updates the time and handles repeating:
    Runnable timeUpdater = new ProgressUpdater(this);

    /**
     * View references cached after the first lookup. onStop and playTrack null the title view so
     * that it is looked up, and the title refreshed, again.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Notifies the activity tracker before the default back handling runs.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons and indicator boxes. Play hands the current playlist to the
     * service and starts it at the playlist's current index, or 0 without a playlist; pause and
     * stop just send their actions. Previous and next go through the service only when it plays
     * our playlist; otherwise they move the local cursor and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.clearState();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, Radio30917.this, audioService.getClass());
                    serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    // Same player-type value that the bind intent in onStart carries.
                    serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                        null, Radio30917.this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                        null, Radio30917.this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // isPlaylistPlaying has already checked audioService for null.
                if (isPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                        null, Radio30917.this, audioService.getClass());
                    startService(serviceIntent);
                } else if(playlist != null) {

                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(),
                        null, Radio30917.this, audioService.getClass());
                    startService(serviceIntent);
                } else if(playlist != null) {

                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two shuffle modes, reading the current mode from preferences
                // first.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles through OFF, ONE_TRACK and ALL_TRACKS, then back to OFF. With no
                // playlist the mode counts as OFF, so the first tap picks ONE_TRACK.
                switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
     * Runs the action of a context-menu entry. The entry's item id is the list row set in
     * onCreateContextMenu, turned into a track index with listOffset, and the group id picks the
     * action. An id of -1 or an unknown group goes to the superclass; for example, group 4 on row
     * 2 shares track 2.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int trackIndex = item.getItemId();

        if (trackIndex != -1) {
            handled = true;

            trackIndex += listOffset;

            int groupId = item.getGroupId();
            AudioItem trackItem;

            switch (groupId) {
                case CONTEXT_GROUP_SET_RINGTONE:
                    if (ringtoneEnabled)
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_GROUP_SET_NOTIFICATION_SOUND:
                    if (notificationEnabled)
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_GROUP_SET_ALARM_SOUND:
                    if (alarmEnabled)
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case CONTEXT_GROUP_SHARE:

                    // Prepare the share intent:
                    Intent shareIntent = null;

                    // Sharing builds a plain-text SEND intent from describeItem. A missing
                    // playlist or item shows a toast and starts nothing.
                    if (shareEnabled) {
                        if (playlist != null) {
                            trackItem = playlist.getItem(trackIndex);
                            if (trackItem != null) {
                                String extraDescription = describeItem(trackItem);

                                if (extraDescription.length() == 0)
                                    extraDescription = getString(R.string.listening_to,
                                        ActionBarHelper.getAppTitle(this, lastTrackIndex));

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, extraDescription);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Start the share activity:
                    if (shareIntent != null)
                        startActivity(shareIntent);
                    break;
                // Remembers the item and shows the spinner dialog; onPrepareDialog for that dialog
                // starts the actual load.
                case CONTEXT_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        trackItem = playlist.getItem(trackIndex);

                        if (trackItem != null) {
                            trackItem.getType().isLiveStream();
                            trackInfoItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Download and stream differ only in the last flag passed to download and in the
                // AUTOPLAY extra of the fallback intent, which is true here and false below. Live
                // streams and non-cacheable items are skipped.
                case CONTEXT_GROUP_DOWNLOAD_AUDIO:
                    if (playlist != null) {
                        trackItem = playlist.getItem(trackIndex);

                        // Validate audioItem:
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
                            // Don't download a stream or an item that's not cacheable
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                // Start a caching task:
                                Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                    this, AudioCacheService.class);
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                    trackItem.getUri());
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
                                    true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_GROUP_STREAM_AUDIO:
                    if (playlist != null) {
                        trackItem = playlist.getItem(trackIndex);

                        // Validate audioItem:
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
                            // Don't download a stream or an item that's not cacheable
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                // Start a caching task:
                                Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                    this, AudioCacheService.class);
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                    trackItem.getUri());
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
                                    false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Deletion here needs a bound cache service; the remove group below falls back to
                // a DELETE intent instead.
                case CONTEXT_GROUP_DELETE_CACHED_AUDIO:
                    if (playlist != null && audioCacheService != null) {
                        trackItem = playlist.getItem(trackIndex);

                        if (trackItem != null) {
                            audioCacheService.deleteItem(trackItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_GROUP_PLAY_TRACK:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_GROUP_PLAY:
                    playTrack(trackIndex);
                    break;
                // Pause and stop act only when the service plays our playlist and the row is its
                // current track, so the same entries on other rows do nothing.
                case CONTEXT_GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        boolean trackIsMine = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);

                        if (trackIsMine) {
                            audioService.clearState();
                            audioService.setAutoStart(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                null, Radio30917.this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case CONTEXT_GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean trackIsMine = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);

                        if (trackIsMine) {
                            audioService.clearState();
                            audioService.setAutoStart(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(),
                                null, Radio30917.this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                // Cancels a pending play-when-cached request. For the current track, the service
                // state and pending work are cleared too. In either case the track URI's cache
                // entry gets 0 and the list is redrawn. Without a bound cache service, only the
                // current-track path does anything.
                case CONTEXT_GROUP_CANCEL_PLAY_WHEN_CACHED:
                    if (audioService != null) {
                        boolean updateIcons = false;

                        if (playlist != null) {
                            boolean isCurrent = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex);

                            if (isCurrent) {
                                // Clear the old playback state:
                                audioService.clearState();
                                audioService.setAutoStart(false);
                                audioService.cancelPending();
                                if (audioCacheService != null)
                                    audioCacheService.putInt(playlist.getTrackUri(trackIndex), 0);
                                updateIcons = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackUri(trackIndex), 0);
                                updateIcons = true;
                            }
                        }

                        if (updateIcons) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CONTEXT_GROUP_REMOVE_AUDIO:
                    if (playlist != null) {
                        trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackItem.getUri());
                            } else {
                                // No service bound; ask the cache service to delete the file:
                                Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
                                    this, AudioCacheService.class);
                                cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                    trackItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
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
     * Inflates the player controls, wires the buttons, applies the accent colour and restores
     * saved fields. It then obtains the playlist one of three ways: build it from resource arrays,
     * ask the playlist manager to load the cached copy, or, if the manager is already running,
     * wait for its broadcasts and show progress while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
        if (playerControls != null) {
            playerControls.setLayoutResource(R.layout.radio_controls);
            // INVALID_POSITION is -1, the same value as View.NO_ID, so the inflated root keeps the
            // id from its own layout.
            playerControls.setInflatedId(AdapterView.INVALID_POSITION);
            View inflated = playerControls.inflate();
            if (inflated == null) {

                // Container view wasn't found:
                playerControls.setVisibility(View.GONE);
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
        // lastTrackIndex holds the action-bar accent colour despite its name. -1 means the colour
        // hasn't been fetched yet, so it is read once per instance.
        if (-1 == lastTrackIndex)
            lastTrackIndex = ActionBarHelper.getAccentColor(this);

        // Set up the action bar:
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, lastTrackIndex);
        }

        // Register to create a context menu for the list:
        ListView listView = getListView();
        registerForContextMenu(listView);

        // Set the background color, if available:
        View subframe = findViewById(R.id.background_frosting);
        if (subframe != null)
            subframe.setBackgroundColor(0x7F333333);

        boolean restoredRunningState = false;

        // Restore saved state:
        if (savedInstanceState != null) {

            // A pending item or an open info dialog sets restoredRunningState, which below makes
            // the playlist load use a maximum age of 0.
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            restoredRunningState = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);
            refreshInProgress = savedInstanceState.getBoolean(REFRESH_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        boolean saved = false;

        // With the manager idle, an expandable playlist is requested from the manager with a
        // maximum age of one day (86400000 ms), or 0 after a restore with track info in progress.
        // A non-expandable playlist is built here from the resource arrays and shown at once.
        if (!Radio30917_PlaylistManager.isRunning(this)) {
            // Calculate the work we have to do before we can play:
            saved = playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio30917_track_types, R.array.Radio30917_track_files);
            if (saved) {
                // We need to expand the playlist:
                needRefreshAction = true;

                // Do we need to expand our cached playlist?
                long restoreMaxAge = 86400000L;

                // Don't reload playlist if not needed:
                if (showingTrackInfo || restoredRunningState) {
                    restoreMaxAge = 0L;
                }
                loadPlaylist(restoreMaxAge);
            } else {
                // The built playlist takes the saved shuffle mode, repeat OFF, and this class's
                // name as owner.
                playlist = new PlaylistBuilder(this)
                    .setPath("Radio30917/radio_playlist_263172_271569_30917")
                    .setTracks(this, R.array.Radio30917_track_files, R.array.Radio30917_track_titles,
                            R.array.Radio30917_track_descriptions, R.array.Radio30917_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setShuffleMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                setupList(listView);
            }
        } else {
            // With the manager running, a fresh start recomputes the expandable and refresh flags,
            // since a restore already has them. Progress is shown if expansion is under way, and
            // showRefreshProgress defers it if the menu isn't built yet.
            if (savedInstanceState == null) {

                saved = Playlist.isExpandable(this, R.array.Radio30917_track_types, R.array.Radio30917_track_files);

                // Check whether the playlist can be expanded:
                needRefreshAction = playlistExpandable = saved;
            }

            if (Radio30917_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the playback volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);

        // Check the EULA:
        EulaChecker.checkEula(this);
    }

    /**
     * Builds the per-row menu for valid tracks. Each entry stores the row position as its item id,
     * which onContextItemSelected converts back with listOffset. Entries other than track info are
     * gated by their feature switch, so with the current switches at most track info and share
     * appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info is cast without a check, so this method expects menus from the list registered in
        // onCreate, whose menu info carries the row position.
        int trackIndex = info.position + listOffset;

        // Create the context menu:
        if (playlist != null) {

            if (playlist.isValidIndex(trackIndex)) {

                AudioItem trackItem = playlist.getItem(trackIndex);

                if (trackItem != null) {
                    menu.setHeaderTitle(trackItem.getTitle());
                    menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled)
                    menu.add(CONTEXT_GROUP_SET_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
                if (notificationEnabled)
                    menu.add(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
                if (alarmEnabled)
                    menu.add(CONTEXT_GROUP_SET_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
                if (shareEnabled)
                    menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each managed dialog once per id. The track-info view is inflated here and kept in
     * trackInfoView so that onPrepareDialog can fill it before every showing. Cancelling the
     * spinner goes to CancelTaskListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                //
                // Create the about dialog:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                //
                // Create the track info dialog:
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClickFlagReset(this))
                        .setOnCancelListener(new DismissFlagReset(this));
                dialog = builder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                //
                // Create a "searching" message for track info:
                ProgressDialog gettingTrackInfo = new ProgressDialog(this);

                gettingTrackInfo.setMessage(getString(R.string.getting_track_info));
                gettingTrackInfo.setIndeterminate(true);
                gettingTrackInfo.setOnCancelListener(new CancelTaskListener(this));
                dialog = gettingTrackInfo;
                break;
            default:
                // Pass the dialog-creation request up to the base class:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then configures the share provider or removes the share item, then
     * adds the default items. The refresh item stays only when needRefreshAction is set. A
     * progress request that arrived before the menu existed is replayed now that refreshMenuItem
     * is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Set up the share action provider, if enabled:
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();

                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the default menu items:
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
     * Cancels a running track-info load, drops the service reference, stops the progress task and
     * releases the album-art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        // Cancel any running track info task:
        if (ringtoneTask != null) {
            ringtoneTask.cancel(true);
            ringtoneTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        progressHelper.stop();
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    // Resume playing an item from the list when the user selects it
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the row to a track index; a negative result is ignored, and otherwise the track
        // is played.
        int trackIndex = position + listOffset;

        if (trackIndex >= 0)
            playTrack(trackIndex);

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles options items, where result 1 marks an item as consumed. The shuffle items leave it
     * at 0, as do the repeat items without a playlist, so those items still pass on to
     * ActionBarHelper and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int result = 0;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, Radio30917.this, audioService.getClass());
                    startService(intent);
                }
                result = 1;
                break;
            case R.id.refresh:
                // Saves the scroll position before expanding so that setupList can return to it
                // when the expanded list arrives.
                saveListState();
                expandPlaylist();
                result = 1;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = 1;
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
                    result = 1;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = 1;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = 1;
                }
                break;
            case R.id.goto_current_track:
                // Jumps only when the service plays this playlist and has a track loaded;
                // otherwise a toast says there is no current track.
                if (playlist != null && audioService != null && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
                    // Show the row of the track that the service plays.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    result = 1;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = 1;
                break;
            default:
                break;
        }

        return result != 0 || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and playback info on every pause and clears the config-change
     * flag.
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
     * Fills or starts a dialog before it is shown. For the info dialog, each field shows its
     * heading, divider and text when non-empty and hides all three otherwise; a missing title
     * shows the no-title string instead. For the spinner, it starts the loader that suits the item
     * and stores it in ringtoneTask so that onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {

            if (showingTrackInfo && trackInfoView != null) {
                TextView trackInfoTitleView;
                View artistHeaderView;
                View artistLineView;
                TextView trackInfoArtistView;
                View albumHeaderView;
                View albumLineView;
                TextView trackInfoAlbumView;
                View yearHeaderView;
                View yearLineView;
                TextView trackInfoYearView;
                View shoutcastHeaderView;
                View shoutcastLineView;
                TextView trackInfoShoutcastView;
                View descriptionHeaderView;
                View descriptionLineView;
                trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (trackInfoTitleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackInfoTitleView.setText(trackInfoTitle);
                    } else {
                        trackInfoTitleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
                artistLineView = trackInfoView.findViewById(R.id.artist_line);
                trackInfoArtistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeaderView != null)
                        artistHeaderView.setVisibility(View.VISIBLE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.VISIBLE);
                    if (trackInfoArtistView != null) {
                        trackInfoArtistView.setText(trackInfoArtist);
                        trackInfoArtistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeaderView != null)
                        artistHeaderView.setVisibility(View.GONE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.GONE);
                    if (trackInfoArtistView != null)
                        trackInfoArtistView.setVisibility(View.GONE);
                }
                albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
                albumLineView = trackInfoView.findViewById(R.id.album_line);
                trackInfoAlbumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeaderView != null)
                        albumHeaderView.setVisibility(View.VISIBLE);
                    if (albumLineView != null)
                        albumLineView.setVisibility(View.VISIBLE);
                    if (trackInfoAlbumView != null) {
                        trackInfoAlbumView.setText(trackInfoAlbum);
                        trackInfoAlbumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeaderView != null)
                        albumHeaderView.setVisibility(View.GONE);
                    if (albumLineView != null)
                        albumLineView.setVisibility(View.GONE);
                    if (trackInfoAlbumView != null)
                        trackInfoAlbumView.setVisibility(View.GONE);
                }
                yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
                yearLineView = trackInfoView.findViewById(R.id.year_line);
                trackInfoYearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeaderView != null)
                        yearHeaderView.setVisibility(View.VISIBLE);
                    if (yearLineView != null)
                        yearLineView.setVisibility(View.VISIBLE);
                    if (trackInfoYearView != null) {
                        trackInfoYearView.setText(trackInfoYear);
                        trackInfoYearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeaderView != null)
                        yearHeaderView.setVisibility(View.GONE);
                    if (yearLineView != null)
                        yearLineView.setVisibility(View.GONE);
                    if (trackInfoYearView != null)
                        trackInfoYearView.setVisibility(View.GONE);
                }
                shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
                shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                trackInfoShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeaderView != null)
                        shoutcastHeaderView.setVisibility(View.VISIBLE);
                    if (shoutcastLineView != null)
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    if (trackInfoShoutcastView != null) {
                        trackInfoShoutcastView.setText(trackInfoShoutcast);
                        trackInfoShoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeaderView != null)
                        shoutcastHeaderView.setVisibility(View.GONE);
                    if (shoutcastLineView != null)
                        shoutcastLineView.setVisibility(View.GONE);
                    if (trackInfoShoutcastView != null)
                        trackInfoShoutcastView.setVisibility(View.GONE);
                }
                descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
                descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView trackInfoDescriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeaderView != null)
                        descriptionHeaderView.setVisibility(View.VISIBLE);
                    if (descriptionLineView != null)
                        descriptionLineView.setVisibility(View.VISIBLE);
                    if (trackInfoDescriptionView != null) {
                        trackInfoDescriptionView.setText(trackInfoDescription);
                        trackInfoDescriptionView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        // Posting the scroll lets it run after the dialog's views have been laid
                        // out.
                        if (scrollView != null)
                            scrollView.post(new ScrollToPosition(this, scrollView));
                    }
                } else {
                    if (descriptionHeaderView != null)
                        descriptionHeaderView.setVisibility(View.GONE);
                    if (descriptionLineView != null)
                        descriptionLineView.setVisibility(View.GONE);
                    if (trackInfoDescriptionView != null)
                        trackInfoDescriptionView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem audioItem = trackInfoItem;

            if (audioItem != null) {
                // Live streams are loaded from their URL with UrlLoadTask. Asset items are loaded
                // through a file descriptor opened from the app's assets, and anything else is
                // loaded from its URI with FileLoadTask.
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    Radio30917TrackInfoLoadedForRadio listener = new Radio30917TrackInfoLoadedForRadio(this, audioItem);
                    UrlLoadTask loadTask = new UrlLoadTask(listener);

                    ringtoneTask = loadTask;
                    loadTask.execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;
                    // The same callback type serves both the asset and the file loads.
                    TrackInfoLoadCallback listener = new TrackInfoLoadCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(listener);

                        ringtoneTask = loadTask;
                        AssetFileDescriptor afd = null;
                        try {
                            String fileUri = audioItem.getUri();

                            // An asset path is the playlist's audio folder joined to the URI, so
                            // folder "audio" and URI "a.mp3" open "audio/a.mp3". An empty or
                            // missing folder uses the URI alone.
                            String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder))
                                fileUri = audioFolder + "/" + fileUri;
                            afd = getAssets().openFd(fileUri);

                            loadTask.execute(afd);
                        } catch (IOException e) {
                            // If the asset can't be opened, the task never starts. The task and
                            // item are therefore cleared, and an update without metadata is posted
                            // instead.
                            e.printStackTrace();
                            ringtoneTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                // An error occurred, so clear the item text:
                                handler.post(new NoMetadataUpdate(this, audioItem));
                            }
                        }
                    } else {
                        FileLoadTask loadTask = new FileLoadTask(listener);

                        ringtoneTask = loadTask;
                        loadTask.execute(audioItem.getUri());
                    }
                }
            } else if (handler != null) {
                // Show error later:
                handler.post(new ShowTrackInfoError(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After returning from the background, an expandable playlist is refreshed according to the
     * manager's status. EXPANDED re-runs expansion, SAVED reloads the cached copy up to a day old,
     * and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.restartSession();

            PlaylistStatus status = Radio30917_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // A cached playlist is at hand:
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is held here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the dialog flags and fields, the refresh flags and the status
     * text. The item is written only when non-null, and the scroll offset only while the info
     * dialog is up; otherwise the restore reads null and 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {

            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();

                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(REFRESH_PROGRESS, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Reads the player mode, binds the playback service with a START intent unless it is bound or
     * a bind is pending, and binds the cache service. It registers the three receivers, each only
     * if not already registered, and the final refresh updates the display if the service is
     * already connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);

        // Re-applies the accent colour fetched in onCreate.
        ActionBarHelper.applyAccentColor(getSupportActionBar(), lastTrackIndex);

        // Find which type of player we're using:
        playerType = PodcastPreferences.getPlayerMode(this);

        // Get the audio service if it's already running:
        if (!serviceBound && !bindRequested) {

            // Bind to the service so we communicate with it:
            bindRequested = true;

            // Bind to the audio service so we communicate with it:
            Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null,
                    this, AudioService.class);
            serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioServiceBound) {
            // Bind the audio cache service; its connection sets audioServiceBound
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter playerFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");

            playerFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            playerFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            playerFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Receivers are created here and nulled in onStop, so each start registers fresh ones.
            audioServiceReceiver = new Radio30917$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, playerFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");

            ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio30917$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                AppReceivers.register(this, setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter listFilter = new IntentFilter(
                    "andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_LOADED");

            listFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            listFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_SAVED");
            listFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            listFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.ERROR");
            listFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio30917$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                AppReceivers.register(this, playlistManagerReceiver, listFilter);
        }

        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist the manager hasn't saved yet, cancels the expand task, unbinds
     * both services and unregisters the receivers. It nulls the receiver fields so that onStart
     * registers them again, and nulls the cached views so they are looked up anew.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio30917_PlaylistManager.isSaved(this)) {
            savePlaylist();
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Disconnect from the player service:
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceBound) {
            unbindService(cacheServiceConnection);
            audioServiceBound = false;
        }

        // Unregister from broadcasts:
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
        // Hiding progress also clears refreshInProgress, so a restart doesn't replay a stale
        // spinner.
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * True when the service exists and its playlist matches ours. The receivers and controls use
     * this to decide whether service events and actions concern this screen.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null &&
        playlist.matches(audioService.getPlaylist());
    }

    // Start expanding the playlist in the playlist manager
    final void expandPlaylist() {
        // Sends a bare playlist to the manager, with path, modes and owner but no setTracks call,
        // plus the resource ids of the track arrays. It asks the manager to expand the playlist
        // and save it to the JSON file. The receiver installs the result on PLAYLIST_EXPANDED and
        // hides progress then or on ERROR_EXPANDING.
        Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.EXPAND", null,
                this, Radio30917_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
            .setPath("Radio30917/radio_playlist_263172_271569_30917")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setShuffleMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        // If the builder returns null, a toast is shown and the current list is redrawn instead.
        if (playlist != null) {
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30917_track_files);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30917_track_titles);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30917_track_descriptions);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30917_track_types);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                    "Radio30917_playlist.json");
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            // Activate refresh progress:
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    // Show the refresh progress indicator
    private void showRefreshProgress() {

        // Without a menu item yet, the request is remembered in refreshInProgress.
        // onCreateOptionsMenu calls back here once the item exists, and that call clears the flag.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    // Hide the refresh progress indicator
    final void hideRefreshProgress() {

        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    // Get the playlist shuffle mode
    final ShuffleMode getPlaylistMode() {
        // A saved preference wins; otherwise the mode comes from this playlist, then the service,
        // then SEQUENTIAL. A stored name that isn't a ShuffleMode constant makes valueOf throw
        // IllegalArgumentException.
        SharedPreferences prefs = getSharedPreferences(
            "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String modeName = prefs != null ? prefs.getString(PREF_PLAYLIST_MODE, null) : null;
        ShuffleMode savedMode = modeName != null ? ShuffleMode.valueOf(modeName) : null;

        if(savedMode == null) {
            if (playlist != null) {
                savedMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                savedMode = audioService.getShuffleMode();
            } else {
                savedMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return savedMode;
    }

    // Save the list position and playlist state
    private void saveListState() {
        // Records the first visible row and its top pixel offset, 0 with no children, for
        // setSelectionFromTop in setupList; row 7 scrolled up 12 px saves 7 and -12. The playback
        // state and current track are also written, but only when a playlist exists.
        int firstPos = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int top = item == null ? 0 : item.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstPos);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // Create a share intent
    private Intent createShareIntent() {
        // Prefers the service's now-playing text, skipping empty text and the no_track
        // placeholder, and appends the URI for a one-off item. Without a service track, it
        // describes the playlist's current item.
        String extraDescription = "";

        if (audioService != null && audioService.hasTrack()) {
            // Format link text:
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(
                getString(R.string.no_track))) {
                extraDescription = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.isOneOff()) {
                if (extraDescription.length() > 0)
                    extraDescription += " ";
                extraDescription += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            extraDescription = describeItem(playlist.getCurrentItem());
        }

        // This fallback to the app title covers a service track with no usable text and no URI,
        // and a missing playlist or a current index of -1.
        if (extraDescription.length() == 0)
            extraDescription = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, lastTrackIndex));

        // Prepare the share intent:
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, extraDescription);

        return shareIntent;
    }

    // Save the playlist, after loading or expanding
    final void savePlaylist() {
        // Asks the manager to write the current playlist to the same JSON file that loadPlaylist
        // reads; the receiver ignores the PLAYLIST_SAVED reply.
        Intent saveIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.SAVE", null,
            Radio30917.this, Radio30917_PlaylistManager.class);
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
            "Radio30917_playlist.json");
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }

    // Update the now-playing information
    final void refreshPlaybackUi() {
        // Works only while the service plays our playlist. The title is refreshed only when the
        // cached view is null, which happens after playTrack or onStop, and setTrackTitle then
        // caches the view again. A position of -1 shows 0:00, and while playing, timeUpdater is
        // posted to run a second later.
        if (audioService != null && isPlaylistPlaying()) {

            boolean playing = audioService.hasTrack();

            // Update track title & elapsed time:
            if (!playing) {
                setTimeText("0:00");
            } else {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekTarget = audioService.getPosition();

                if (seekTarget != -1) {
                    setTimeText(TimeFormatter.format(seekTarget));
                } else {
                    setTimeText("0:00");
                }
                // Update time again in a second, if playing:
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(timeUpdater, 1000);
            }

            // The buttons follow isPlaying even when there is no track, so a stopped service shows
            // the play button.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Set the track title:
    void setTrackTitle(String title) {
        // The text is stored before the view lookup so that it survives in statusText and the
        // saved bundle even when the title view is missing.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Content view of the info dialog, created in onCreateDialog; it is null until that dialog is
     * first created.
     */
    private View trackInfoView;

    public AudioCacheService getAudioCacheService() {
        // Null while the cache service is not connected.
        return audioCacheService;
    }
}
