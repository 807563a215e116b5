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

/**
 * List screen for one built-in radio playlist. It binds to AudioService for playback and talks to
 * the playlist manager service through intents and broadcasts. The activity's playlist and the
 * service's playlist are kept in step by applyPlaylist and by the play paths, which always hand
 * this playlist to the service before starting it.
 */
public class Radio30905 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
    /*
     * Dialog IDs.
     */

    private static final int ABOUT_DIALOG_ID = 0;
    /**
     * Dialog IDs are passed to showDialog and switched on in both onCreateDialog and
     * onPrepareDialog, so each value must stay distinct.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;

    /*
     * Context menu group IDs.
     */

    private static final int RINGTONE_MENU_GROUP_ID = 1;
    /**
     * Group IDs pick the action in onContextItemSelected, while item IDs carry the list position.
     * Group values must therefore stay distinct from each other, but item IDs may repeat across
     * groups.
     */
    private static final int NOTIFICATION_MENU_GROUP_ID = 2;
    private static final int ALARM_MENU_GROUP_ID = 3;
    private static final int SHARE_MENU_GROUP_ID = 4;
    private static final int TRACK_INFO_MENU_GROUP_ID = 6;
    private static final int CACHE_AND_PLAY_MENU_GROUP_ID = 11;
    private static final int CACHE_MENU_GROUP_ID = 12;
    private static final int CANCEL_CACHE_MENU_GROUP_ID = 13;
    private static final int PLAY_MENU_GROUP_ID = 14;
    private static final int QUEUE_MENU_GROUP_ID = 15;
    private static final int PAUSE_MENU_GROUP_ID = 16;
    private static final int STOP_MENU_GROUP_ID = 17;
    private static final int DOWNLOAD_MENU_GROUP_ID = 18;
    private static final int DELETE_CACHE_MENU_GROUP_ID = 19;

    /*
     * Saved instance state keys.
     */

    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Keys for the bundle written in onSaveInstanceState and read back in onCreate. Changing a key
     * string drops state saved under the old one.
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
     * REFRESH holds refreshPending and REFRESH_ACTION holds needRefreshAction. The stored strings
     * do not follow the constant names, so keep them unchanged when renaming.
     */
    private static final String REFRESH = "StartProgressWhenActionReady";
    private static final String REFRESH_ACTION = "NeedRefreshAction";
    private static final String EXPANDABLE = "PlaylistIsExpandable";
    private static final String LIST_STATE_KEY = "listState";

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private Cancelable playlistLoader;

    /*
     * BroadcastReceivers.
     */

    private Radio30905$AudioServiceReceiver audioServiceReceiver;
    /**
     * Created and registered in onStart, then unregistered and set to null in onStop. A null field
     * means not registered, which keeps a second onStart from registering twice.
     */
    private Radio30905$SetRingtoneReceiver setRingtoneReceiver;
    private Radio30905$PlaylistManagerReceiver playlistManagerReceiver;

    /*
     * State variables.
     */

    // Theme ID.
    int themeId = -1;

    // Playlist state.
    Playlist playlist;
    /**
     * True when the built-in track list can be expanded. In that case the playlist comes from the
     * manager's saved file or from expansion rather than being built inline. It is saved across
     * recreation under EXPANDABLE.
     */
    private boolean playlistExpandable;
    /**
     * Added to list-view positions to get playlist indices in clicks and context menus. Nothing in
     * this class assigns it, so it stays 0.
     */
    private int listOffset;

    // Service state.
    AudioService audioService;
    /**
     * Both service fields are read everywhere with null checks, because the services may not be
     * connected yet.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindRequested are both cleared in onStop after unbinding. bindRequested
     * stops onStart from issuing a second bindService while a bind is pending.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    // Ringtone, notification, alarm and share context menu items.
    private boolean ringtoneEnabled = false;
    /**
     * Ringtone, notification and alarm entries start disabled. These flags gate both the menu
     * entries in onCreateContextMenu and the handlers in onContextItemSelected.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    // Track information dialog state.
    boolean showingTrackInfo;
    /**
     * These survive recreation through the saved bundle and are read by onPrepareDialog. A null or
     * empty value hides the matching row of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is recorded only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. A non-null value after recreation marks the dialog as
     * still wanted and makes onCreate request a load with zero maximum age.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task, stored so onDestroy can cancel and clear it.
     */
    Cancelable fetchTask;

    // Refresh progress state.
    private MenuItem refreshMenuItem;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Set when the throbber is requested before the options menu exists. onCreateOptionsMenu
     * applies it once the refresh item is found.
     */
    private boolean refreshPending;

    // Track playback state.
    CacheStore playlistTask;
    /**
     * Overwritten from preferences on every onStart.
     */
    private PlayerMode sourceType = PlayerMode.STREAM;
    /**
     * Never set to true in this class, so onCreateOptionsMenu always removes the share action
     * item.
     */
    private boolean shareAvailable = false;

    // Player views.
    TextView timeCurrentView;
    /**
     * Looked up lazily by the service receiver and cleared in onStop, like trackTitleView.
     */
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView coverView;
    /**
     * Button fields are filled lazily by findViewById. A null field is simply looked up again on
     * next use.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Toast.
    private Toast toast = null;

    // Blinks the time while paused.
    RepeatingTask progressDelayer = new RepeatingTask(new ProgressTickRunnable(this));

    // Status text shown as track title.
    String statusText;

    // Saved list view state.
    private Parcelable listState;

    boolean pendingLoad = false;

    boolean hasPendingUpdate;

    // Whether a configuration change is in progress.
    private boolean retainingConfig;

    // Handlers.
    private final Handler handler = new Handler();
    /**
     * bindService and unbindService must receive the same ServiceConnection instance, so each
     * connection is created once per activity.
     */
    private ServiceConnection audioServiceConnection = new Radio30905AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio30905CacheServiceConnection(this);
    /**
     * Posted with a 1000 ms delay by updateProgress while the service is playing.
     */
    Runnable progressUpdater = new Radio30905ProgressUpdateRunnable(this);

    /**
     * Builds the message to share/display.
     *
     * @param audioItem The audio item.
     * @return The message.
     */

    private String buildListeningText(final AudioItem audioItem)
    {
        // Worked example: title "Song", album "A", no artist, year "1999" and a shareable URI "u"
        // give "Song (A, 1999) u" inside the listening_to string. With no title only the URI is
        // used, and with neither the inner text is empty.
        String listeningToText = "";
        if (audioItem != null) {
            listeningToText = audioItem.getTitle();
            if (listeningToText == null || listeningToText.length() == 0) {
                listeningToText = audioItem.getUri();
                if (listeningToText != null && listeningToText.length() > 0) {
                    listeningToText = audioItem.getUri();
                } else {
                    listeningToText = "";
                }
            } else {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The parenthesised part is added only when at least one of album, artist or year
                // is non-empty, so "()" never appears.
                if (haveAlbum || haveArtist || haveYear) {
                    listeningToText += " (";
                    if (haveAlbum) {
                        listeningToText += album;
                        if (haveArtist) {
                            listeningToText += ", " + artist;
                        }
                        if (haveYear) {
                            listeningToText += ", " + year;
                        }
                    } else if (haveArtist) {
                        listeningToText += artist;
                        if (haveYear) {
                            listeningToText += ", " + year;
                        }
                    } else if (haveYear) {
                        listeningToText += year;
                    }
                    listeningToText += ")";
                }
                // The URI is appended only in the titled branch and only for shareable items;
                // untitled items already show the URI itself.
                if (audioItem.isShareableUri()) {
                    if (listeningToText.length() > 0) {
                        listeningToText += " ";
                    }
                    listeningToText += audioItem.getUri();
                }
            }
        }
        // A null item still yields listening_to formatted with an empty string, never null.
        return (getString(R.string.listening_to, listeningToText));
    }

    /**
     * Sets an audio item as the ringtone or notification sound or alarm
     * sound.
     *
     * @param itemIndex The index of item to set.
     * @param type      The type of sound.
     */

    private void setRingtoneFromItem(final int itemIndex, final int type)
    {
        // Checks run in this order: storage mounted, playlist present, valid index, not a live
        // stream, and phone-capable when setting a ringtone. Each failure shows a long toast and
        // starts nothing.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalStorageAvailable) {
            if (playlist != null) {
                // Get the selected item so we can get its URI.
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    // Live streams are refused by type before any device checks.
                    if (item.getType().isLiveStream()) {
                        String noLiveStreamText = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
                        Toast.makeText(this, noLiveStreamText, Toast.LENGTH_LONG).show();
                    } else {
                        // Only on a phone (vs. e.g. WiFi only)?
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks
                        // a non-phone device.
                        boolean phone = true;
                        if (tm != null) {
                            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                phone = false;
                            }
                        }
                        // Can't set ringtone if not a phone and that's what they're trying to set.
                        if (!phone && type == RingtoneManager.TYPE_RINGTONE) {
                            String useRingtoneText = getString(R.string.unable_to_set_ringtone_on_wifi);
                            Toast.makeText(this, useRingtoneText, Toast.LENGTH_LONG).show();
                        } else {
                            // Start the set ringtone service.
                            Intent setActivityIntent = new Intent(this, SetRingtoneService.class);
                            // The service receives the item, the playlist folder and the
                            // RingtoneManager type. Its RINGTONE_SET and ERROR broadcasts go to
                            // setRingtoneReceiver.
                            setActivityIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            setActivityIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setActivityIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setActivityIntent);
                        }
                    }
                } else {
                    String noSelectedItemText = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, noSelectedItemText, Toast.LENGTH_LONG).show();
                }
            } else {
                String noPlaylistText = getString(R.string.error_no_playlist);
                Toast.makeText(this, noPlaylistText, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage not available.
            String noStorageText = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, noStorageText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the PlaylistManager service to load the playlist.
     */

    private void loadPlaylistFromFile(final long oneDayMs)
    {
        // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and on the
        // latter the receiver expands the built-in playlist instead. oneDayMs is a maximum age in
        // milliseconds: callers pass 86,400,000 (24 × 3,600,000) or 0.
        Intent loadIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.action.LOAD", null, this, Radio30905_PlaylistManager.class);
        // This file name must match the one used by savePlaylist and expandPlaylist, or loads will
        // not find what was saved.
        loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30905_playlist.json");
        loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", oneDayMs);
        startService(loadIntent);
    }

    /**
     * Scroll to the last saved playlist position.
     */

    void restoreListPosition(final ListView listView)
    {
        // A null listView skips both adapter setup and scroll restore.
        if (listView != null) {
            // Put the Radio30905 list items into the list adapter.
            ListAdapter listAdapter = getListAdapter();
            // The first call creates the adapter; later calls reuse it and only swap in the
            // current playlist.
            if (listAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30905));
            } else {
                // Assumes any adapter already set is a PlaylistAdapter.
                PlaylistAdapter audioListAdapter = (PlaylistAdapter) getListAdapter();
                if (audioListAdapter != null) {
                    audioListAdapter.setPlaylist(playlist);
                }
            }
            // Restore list scroll position.
            SharedPreferences shared = getPreferences(Context.MODE_PRIVATE);
            if (shared != null) {
                // Reads the first visible position and pixel offset written by savePlaybackState.
                // The defaults 0 and 0 show the top of the list.
                int index = shared.getInt("listIndex", 0);
                int top = shared.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Set the playlist mode (shuffle or sequential).
     */

    private void applyPlaylistMode(final ShuffleMode mode, final String toastMessage)
    {
        // Transfer playlist mode to playlist.
        if (playlist != null) {
            // The mode goes to the activity playlist, the service playlist and preferences, so all
            // three agree.
            playlist.setShuffleMode(mode);
        }
        // Transfer playlist mode to service playlist.
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
        }
        // Set shuffle on or off preference.
        SharedPreferences shared = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Show toast indicating result, if message provided.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the repeat mode.
     *
     * @param repeatMode   The repeat mode.
     * @param toastMessage The toast message.
     */

    private void applyRepeatMode(final RepeatMode repeatMode, final String toastMessage)
    {
        // Transfer repeat mode to service.
        if (audioService != null) {
            // Same three destinations as applyPlaylistMode, with the service set directly rather
            // than through its playlist.
            audioService.setRepeatMode(repeatMode);
        }
        // Transfer repeat mode to playlist.
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // Set repeat mode preference.
        SharedPreferences shared = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                // Stored as the enum name under the same preference file as PLAYLIST_MODE.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // Show toast indicating result, if message provided.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows a toast, reusing the previous one.
     *
     * @param toastMessage The toast message.
     */

    private void showToast(final String toastMessage)
    {
        // One Toast is reused, so rapid taps replace its text instead of queueing separate toasts.
        // Null or empty messages show nothing.
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Updates the state of the play and pause buttons.
     *
     * @param playing True if playing, false if paused or stopped.
     */

    void updatePlayPauseButtons(final boolean playing)
    {
        // Get current play state.
        boolean isPlaying = false;
        // Pause shows only when the caller reports playing and the service holds this activity's
        // playlist. Once both views exist, exactly one of play and pause is visible.
        if (playing && isPlaylistPlaying()) {
            isPlaying = true;
        }
        // Set visibility of play button.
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
        // Set visibility of pause button.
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
     * Tells service to play playlist starting at the selected item.
     *
     * @param indexToPlay The index of the item to play.
     */

    private void playTrack(final int indexToPlay)
    {
        // Set newly selected playlist index.
        if (playlist != null) {
            // The selection changes even when the service is not connected, so the list reflects
            // the tap.
            playlist.setCurrentIndex(indexToPlay);
        }
        // Get the selected item.
        AudioItem item = (AudioItem) getListAdapter().getItem(indexToPlay);
        // Precondition: the list adapter is already set.
        if (item != null) {
            // Tell service to play playlist at the selected item.
            if (audioService != null) {
                // The service is given this playlist and auto-advance is turned off before the
                // play intent is sent, so TRACK_INDEX refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.refreshState();
                audioService.setAutoAdvance(false);
                // Start playback of audio playlist.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", indexToPlay);
                startService(intent);
                // Clearing the cached view makes the next updateProgress reset the title from the
                // service's now-playing text.
                trackTitleView = null;
                // Bind to the service or update the time.
                if (serviceBound == false) {
                    // The bind reuses the play intent with BIND_AUTO_CREATE. bindRequested stops
                    // onStart from binding again before the connection arrives.
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    // Already bound, so the time display and buttons are refreshed immediately.
                    updateProgress();
                }
            }
        }
    }

    /**
     * Apply the supplied playlist to the service.
     *
     * @param radio    The activity.
     * @param playlist The playlist to apply (can be null).
     */

    static void applyPlaylist(final Radio30905 radio, final Playlist playlist)
    {
        // Apply provided playlist to service.
        if (radio.audioService != null && playlist != null) {
            // Get service playlist and set up playlist.
            Playlist currentPlaylist = radio.audioService.getPlaylist();
            // Nothing happens unless the service is connected and a playlist is supplied. When the
            // service has no playlist, the new one is handed over directly without index matching.
            if (currentPlaylist != null) {
                Playlist.prepareComparison();
                // This compares with radio.playlist, not the argument; the receivers pass that
                // same field as the argument.
                boolean playlistsEqual = currentPlaylist.contentEquals((Object) radio.playlist);
                // Record current index of playback in new playlist, so we can resume same track.
                if (playlistsEqual == false) {
                    boolean samePlaylist = currentPlaylist.isSamePlaylist(playlist);
                    if (samePlaylist == false) {
                        // A different playlist leaves the service untouched, including its
                        // playlist and playback state.
                        return;
                    }
                    // Find playing item's new index.
                    int newIndex = currentPlaylist.getCurrentIndex();
                    // The service's current index is trusted only if it still points at the item
                    // being played. Otherwise the item is searched for in the new list, first as
                    // an item and then by URI.
                    if (newIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(newIndex), radio.audioService.getCurrentItem())) {
                        // Find index of the playing item.
                        AudioItem item = radio.audioService.getCurrentItem();
                        newIndex = -1;
                        if (item != null) {
                            // Example: the playing item was at index 4 and sits at 6 after
                            // expansion. indexOf returns 6 and the new playlist resumes there.
                            newIndex = playlist.indexOf(item);
                            // If still not found, fall back to just searching by URI.
                            if (newIndex == -1) {
                                newIndex = playlist.indexOfUri(item.getUri());
                            }
                        }
                    }
                    // Make the new playlist index match, so we can resume the same track if it exists in the new playlist.
                    if (playlist.isValidIndex(newIndex)) {
                        playlist.setCurrentIndex(newIndex);
                    }
                }
                // Transfer playback state.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            // Give the service the new playlist.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshState();
        }
    }

    /**
     * Sets the current time text.
     */

    void setTimeText(final String text)
    {
        // Lazy lookup. A missing view is ignored, so receivers can call this at any time.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Gets name of ringtone type.
     *
     * @param type The ringtone type.
     * @return The ringtone name as a String.
     */

    private String ringtoneTypeName(final int type)
    {
        String typeName = null;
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
     * Sets the track title text.
     */

    void setTrackTitle(final String text)
    {
        // Store status text.
        statusText = text;
        // Update screen.
        if (trackTitleView == null) {
            // statusText is stored even if the view is missing, so the title still survives
            // recreation via STATUS_TEXT.
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts the PlaylistManager service to expand the built-in playlist and save it.
     * Also called from onRestart when the playlist was already expanded.
     */

    final void expandPlaylist()
    {
        // Start the PlaylistManager to expand the playlist.
        final Intent plsIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.action.EXPAND", null, this, Radio30905_PlaylistManager.class);
        // Built without tracks; the manager fills it from the resource arrays passed as extras.
        // The name, modes and owner match the inline build in onCreate.
        Playlist defaultPlaylist = new PlaylistBuilder(this)
                .setName("Radio30905/radio_playlist_263172_271569_30905")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        // Expand the playlist from the built-in track collection.
        if (defaultPlaylist != null) {
            plsIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", defaultPlaylist);
            plsIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30905_track_files);
            plsIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30905_track_titles);
            plsIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30905_track_descriptions);
            plsIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30905_track_types);
            // Same file name as loadPlaylistFromFile and savePlaylist. SAVE_AFTER_EXPANDING asks
            // the manager to write the result there, which is why onStop skips its own save during
            // expansion.
            plsIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30905_playlist.json");
            plsIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The throbber starts after the request is sent. The receiver hides it on
            // PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
            startService(plsIntent);
            // Let user know we are refreshing the list.
            showRefreshProgress();
            // Note: Refresh icon gets hidden when PLAYLIST_EXPANDED is broadcast by PlaylistManager (or ERROR occurs).
        } else {
            // If playlist is null, we couldn't create it.
            String msg = getString(R.string.unable_to_expand_playlist);
            // On failure the existing playlist is redisplayed unchanged.
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            // Restore the list view.
            ListView listView = getListView();
            restoreListPosition(listView);
        }
    }

    /**
     * Gets the current playlist mode.
     *
     * @return ShuffleMode The current playlist mode.
     */

    final ShuffleMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        ShuffleMode state = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
        if (state == null) {
            if (playlist != null) {
                state = playlist.getShuffleMode();
            } else if (audioService != null) {
                state = audioService.getShuffleMode();
            } else {
                state = ShuffleMode.SEQUENTIAL;
            }
        }
        return state;
    }

    /**
     * Saves the list position and the player state to preferences.
     */

    private void savePlaybackState()
    {
        // Save the position of the list for when we get restarted.
        int listIndex = getListView().getFirstVisiblePosition();
        // Save the scroll offset so we can restore list position.
        View itemView = getListView().getChildAt(0);
        // Pixel offset of the first visible row from the list top, or 0 when the list is empty.
        // Example: index 12 with top -30 means row 12 is scrolled 30 px above the top edge.
        int offset = (itemView == null) ? 0 : itemView.getTop();
        // Get a preference editor so we can update the list position.
        SharedPreferences shared = getPreferences(Context.MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                // commit writes synchronously on the main thread. This runs on every pause and
                // before each refresh.
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", offset);
                // Also store the player state and current track.
                if (playlist != null) {
                    // playerState is an enum name, and currentTrack can be -1 when nothing is
                    // selected; readers must accept both.
                    PlaybackState mode = playlist.getPlaybackState();
                    editor.putString("playerState", mode.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // Save the updated preferences.
                editor.commit();
            }
        }
    }

    /**
     * Returns true if the playlist is playing.
     *
     * @return True if the playlist is playing.
     */

    final boolean isPlaylistPlaying()
    {
        // True whenever the service holds this playlist, whatever its playback state, so paused or
        // stopped still counts.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns true if a cached file exists for the given URI.
     *
     * @param radio The activity.
     * @param uri   The item URI.
     * @return True if the cached file exists.
     */

    static boolean isCached(final Radio30905 radio, final String uri)
    {
        // Runs File.exists on the calling thread. Returns false when the cache service is not
        // connected or the URI is null or empty.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Creates a share intent for sharing a message with a friend.
     *
     * @return The share intent.
     */

    private Intent createShareIntent()
    {
        // Source order: the service's now-playing text when it is active (skipping the no_track
        // placeholder), then the selected item, then the app title. The title fallback keeps the
        // shared text from ever being empty.
        Intent intent = null;
        String listeningToText = "";
        // If playing, use current listening to status as message.
        // If not playing, use currently selected item.
        if (audioService != null && audioService.isActive()) {
            String item = audioService.getNowPlayingText();
            if (item != null && item.length() > 0 && item.equals(getString(R.string.no_track)) == false) {
                listeningToText = getString(R.string.listening_to, item);
            }
            // Append the item's URI if it should be shared.
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isShareableUri()) {
                if (listeningToText.length() > 0) {
                    listeningToText += " ";
                }
                listeningToText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Use status of selected item if not playing anything.
            listeningToText = buildListeningText(playlist.getCurrentItem());
        }
        String message = listeningToText;
        if (listeningToText.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        // Create the share intent.
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Displays an updating throbber (progress indicator) in the ActionBar.
     */

    private void showRefreshProgress()
    {
        // If we have the menu item, set action view to throbber.
        // Otherwise, wait until onCreateOptionsMenu and do it there.
        if (refreshMenuItem != null) {
            // The throbber layout replaces the refresh icon until hideRefreshProgress sets the
            // action view back to null.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            // This flag also survives recreation through REFRESH, so the throbber reappears once
            // the menu is built.
            refreshPending = true;
        }
    }

    /**
     * Registers a receiver for broadcasts sent from within this application.
     *
     * @param receiver The receiver.
     * @param filter   The intent filter.
     */

    private void registerLocalReceiver(final BroadcastReceiver receiver, final IntentFilter filter)
    {
        // From TIRAMISU on, the not-exported flag keeps other apps from delivering these actions.
        // Older releases have no such parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Hide the indeterminate progress throbber animation when refresh of playlist is complete.
     */

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // refreshPending is cleared even without a menu item, so a finished refresh will not start
        // a throbber when the menu is created later.
        refreshPending = false;
    }

    /**
     * Updates the current time in current track display.
     * Also schedules itself to automatically update as long as it is playing.
     */

    final void updateProgress()
    {
        // If service is set and playing this playlist, update time display.
        if (audioService != null && isPlaylistPlaying()) {
            // Get current position.
            int currentPosition = 0;
            // This runs only for this activity's playlist; for any other playlist, time and
            // buttons are left as they are.
            if (audioService.isActive()) {
                // Set title, in case it is not already set.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // Get seek position of player.
                currentPosition = audioService.getPosition();
                // -1 means no position is available and is shown as 0:00.
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }
                // Update again in 1 sec if playing.
                if (audioService.isPlaying()) {
                    // Reschedules itself every 1000 ms while playing. The post goes through
                    // timeCurrentView, so the loop stops when that view is missing.
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                // Not playing.
                setTimeText("0:00");
            }
            // Make sure appropriate button is displayed.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the playlist to file so it can be loaded again later.
     */

    final void savePlaylist()
    {
        // Run PlaylistManager service to save playlist.
        Intent saveIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.action.SAVE", null, this, Radio30905_PlaylistManager.class);
        // Saves under the same file name that loadPlaylistFromFile reads, sending the playlist as
        // a parcelable extra.
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30905_playlist.json");
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }

    /*
     * Overridden instance methods.
     */

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view)
    {
        if (view != null) {
            // Get view's ID.
            final int id = view.getId();
            // Play always hands the service this playlist first, which switches the service over
            // from any other playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshState();
                    // (Re)start playback of audio playlist.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Index 0 is requested when there is no playlist.
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // Same PLAYER_TYPE value as the bind intent in onStart.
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
                // Prev and next drive the service only when it holds this playlist. Otherwise they
                // move the local selection and repaint the list.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // Playlist is not playing - change selected item.
                    if (playlist != null) {
                        playlist.selectPrevious();
                        // Let list view know that selected item changed.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = getString(R.string.error_no_playlist);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // Playlist is not playing - change selected item.
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);
                        // Let list view know that selected item changed.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = getString(R.string.error_no_playlist);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // If the playlist mode is sequential, switch it to shuffle.
                // Otherwise, switch it to sequential.
                ShuffleMode mode = getPlaylistMode();
                if (mode == ShuffleMode.SEQUENTIAL) {
                    applyPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    applyPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Advance the repeat mode and show a toast explaining the new mode.
                switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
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

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem)
    {
        // Item IDs carry the list position set in onCreateContextMenu, and group IDs pick the
        // action. Position plus listOffset gives the playlist index, and an item ID of -1 goes to
        // the superclass.
        boolean handled = false;
        // Get the clicked item's index in the list adapter.
        int selectedIndex = menuItem.getItemId();
        // Handle the click.
        if (selectedIndex != -1) {
            // Convert selected item index to our playlist offset.
            selectedIndex += listOffset;
            // Handle the click.
            handled = true;
            switch (menuItem.getGroupId()) {
                case RINGTONE_MENU_GROUP_ID:
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_MENU_GROUP_ID:
                    if (notificationEnabled) {
                        setRingtoneFromItem(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_MENU_GROUP_ID:
                    if (alarmEnabled) {
                        setRingtoneFromItem(selectedIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU_GROUP_ID:
                    if (shareEnabled) {
                        // Build a message for the selected item and fire off an intent to share it.
                        Intent intent = null;
                        if (playlist != null) {
                            // getItem is called without isValidIndex here; onCreateContextMenu
                            // checked the index before adding this entry.
                            AudioItem item = playlist.getItem(selectedIndex);
                            if (item != null) {
                                String listeningToText = buildListeningText(item);
                                String message = listeningToText;
                                if (listeningToText.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                // Create the share intent.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                String failedText = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, failedText, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String noPlaylistText = getString(R.string.error_no_playlist);
                            Toast.makeText(this, noPlaylistText, Toast.LENGTH_LONG).show();
                        }
                        // Start preferred activity chooser.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case TRACK_INFO_MENU_GROUP_ID:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            item.getType().isLiveStream();
                            trackInfoItem = item;
                            // Only the progress dialog is shown here. The fetch itself starts in
                            // onPrepareDialog, which reads trackInfoItem.
                            showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                        }
                    }
                    break;
                case CACHE_AND_PLAY_MENU_GROUP_ID:
                    // Download the item to the cache and play it.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        // Live streams and non-cacheable items are ignored. A connected cache
                        // service is called directly; otherwise an intent starts it with AUTOPLAY
                        // true.
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // This break skips the intent fallback below.
                                audioCacheService.download(item.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case CACHE_MENU_GROUP_ID:
                    // Download the item to the cache without playing it.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        // Same as cache-and-play but with AUTOPLAY false.
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case CANCEL_CACHE_MENU_GROUP_ID:
                    // Cancel downloading the item.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case PLAY_MENU_GROUP_ID:
                    // Play this item.
                    playTrack(selectedIndex);
                    break;
                case QUEUE_MENU_GROUP_ID:
                    // Queue currently starts the item exactly as Play does.
                    playTrack(selectedIndex);
                    break;
                case PAUSE_MENU_GROUP_ID:
                    // Pause this item if it is playing.
                    if (audioService != null) {
                        // Check whether the selected item is the current track.
                        boolean playing = false;
                        // Pause and stop act only when the selected row is the current index of
                        // the playlist the service holds; other rows are ignored.
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            playing = playlist.isCurrentIndex(selectedIndex);
                        }
                        // If this is the currently playing track, pause it.
                        if (playing) {
                            audioService.refreshState();
                            // Stop advancing.
                            audioService.setAutoAdvance(false);
                            // Pause playback.
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_MENU_GROUP_ID:
                    // Stop playlist if the selected item is the current track.
                    if (audioService != null) {
                        // Check whether the selected item is the current track.
                        boolean playing = false;
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            playing = playlist.isCurrentIndex(selectedIndex);
                        }
                        // If this is the currently playing track, stop it.
                        if (playing) {
                            audioService.refreshState();
                            // Stop advancing.
                            audioService.setAutoAdvance(false);
                            // Stop playback.
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case DOWNLOAD_MENU_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        // Check whether the selected item is the current track.
                        boolean playing = false;
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                            playing = playlist.isCurrentIndex(selectedIndex);
                        }
                        boolean handledCacheClick = false;
                        if (playing) {
                            // This is the currently playing track.
                            audioService.refreshState();
                            // Stop advancing.
                            audioService.setAutoAdvance(false);
                            handledCacheClick = true;
                            // The player is released before the playing track is added to the
                            // cache.
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                int audioFlags = 0;
                                audioCacheService.putInt(playlist.getItemKey(selectedIndex), audioFlags);
                            }
                        } else if (audioCacheService != null) {
                            handledCacheClick = true;
                            int audioFlags = 0;
                            audioCacheService.putInt(playlist.getItemKey(selectedIndex), audioFlags);
                        }
                        // Refresh the list to show the new status.
                        if (handledCacheClick) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE_CACHE_MENU_GROUP_ID:
                    // Delete the item's cached file.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                                break;
                            }
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    // If context menu selection is not handled, let superclass handle it.
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Set base class state.
        super.onCreate(savedInstanceState);
        // Set view.
        setContentView(R.layout.audio_list);
        // Inflate the ViewStub with our radio controls.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub must be inflated before the button lookups below, or findViewById
        // returns null for them.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the root ID from its own layout file.
            viewStub.setInflatedId(-1);
            View inflatedLayout = viewStub.inflate();
            if (inflatedLayout == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Set buttons.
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
        // Apply theme.
        if (themeId == -1) {
            // -1 means not yet read, so the theme is read once per instance.
            themeId = ActionBarHelper.getAccentColor(this);
        }
        // Style the ActionBar for the selected theme.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeId);
        }
        // Register list view context menu.
        ListView listView = getListView();
        registerForContextMenu(listView);
        // Set translucent background.
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB: alpha 0x7f (127 of 255, about half opaque) over dark grey 0x333333.
            frostingView.setBackgroundColor(0x7f333333);
        }
        // Restore state when recreating activity.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            // The chained assignment sets both the field and the local. The local also becomes
            // true when an item was mid-fetch, which forces a zero-age load below.
            showingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Flags restored here may be overwritten below when no load is already running.
            refreshPending = savedInstanceState.getBoolean(REFRESH);
            needRefreshAction = savedInstanceState.getBoolean(REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE);
        }
        // When the manager is already loading or expanding, no new request is sent here.
        boolean alreadyLoading = Radio30905_PlaylistManager.isLoadingOrExpanding(this);
        if (alreadyLoading == false) {
            // Determine whether the built-in playlist can be expanded.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30905_track_types, R.array.Radio30905_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load the playlist from the file if it is less than one day old.
                long oneDayMs = 86400000L;
                if (showingTrackInfo || trackInfoItem != null) {
                    // Update immediately if showing Track Info dialog.
                    oneDayMs = 0;
                }
                loadPlaylistFromFile(oneDayMs);
            } else {
                // Create playlist from built-in track listing since it can't be expanded.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio30905/radio_playlist_263172_271569_30905")
                        .setTrackResources(this, R.array.Radio30905_track_files, R.array.Radio30905_track_titles, R.array.Radio30905_track_descriptions, R.array.Radio30905_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                // Update the list view.
                ListView listView2 = getListView();
                // A non-expandable list is built from resources and shown immediately, with no
                // manager round trip.
                restoreListPosition(listView2);
            }
        } else {
            // Only determine expandability when first created, not when recreated.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30905_track_types, R.array.Radio30905_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The throbber is shown only for a save or expansion in progress, not for a plain
            // load.
            if (Radio30905_PlaylistManager.isSavingOrExpanding(this)) {
                // Show that the list is being refreshed.
                showRefreshProgress();
            }
        }
        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Initialize menu with correct header and items for list item selected.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is stored as the item ID and offset again in onContextItemSelected. The
        // index check here is the only bounds check before getItem runs there.
        int selectedIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(selectedIndex)) {
            AudioItem item = playlist.getItem(selectedIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                int menuIndex = 0;
                menu.add(TRACK_INFO_MENU_GROUP_ID, info.position, menuIndex, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Every item uses order 0, so entries appear in the order they are added.
            int menuIndex = 0;
            if (ringtoneEnabled) {
                menu.add(RINGTONE_MENU_GROUP_ID, info.position, menuIndex, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_MENU_GROUP_ID, info.position, menuIndex, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_MENU_GROUP_ID, info.position, menuIndex, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_MENU_GROUP_ID, info.position, menuIndex, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        Dialog dialog;
        switch (id) {
            case ABOUT_DIALOG_ID:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's fields.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio30905TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio30905DialogCancelListener(this))
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG_ID:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new FetchCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        // Inflate the items menu group.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Set up the ShareActionProvider.
        if (shareAvailable) {
            // With shareAvailable false, this branch is skipped and the share item is removed.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Inflate the default options menu group.
        inflater.inflate(R.menu.default_options_menu, menu);
        // Add refresh if needed.
        if (needRefreshAction) {
            // The item reference is kept so later calls can swap its action view. A refresh
            // requested before the menu existed is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            // Without the refresh action the field is cleared too, so showRefreshProgress only
            // records a pending refresh.
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.activityDestroyed(this);
        // Do base class stuff.
        super.onDestroy();
        // Stop task that gets and displays track info.
        if (fetchTask != null) {
            // The metadata task is cancelled and dropped after super.onDestroy, together with the
            // item it was fetching.
            fetchTask.cancel(true);
            fetchTask = null;
        }
        progressDelayer.stop();
        // Release references.
        trackInfoItem = null;
        this.audioService = null;
        // Free view.
        if (coverView != null) {
            // Drawables are detached from the cover view before the reference is dropped.
            coverView.setImageDrawable(null);
            coverView.setBackgroundDrawable(null);
            coverView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int itemIndex, final long itemId)
    {
        // Clicking on an item starts it playing.
        int index = itemIndex + listOffset;
        // Negative indices are ignored.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, itemIndex, itemId);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        // Handle item selection.
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Save the list position and player state before rebuilding the list.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // Shuffle items leave handled false, so they also reach ActionBarHelper.handleOptionsItem and
            // then the superclass.
            case R.id.shuffle_mode_on:
                applyPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; without one they fall
                // through like the shuffle items.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService audioService = this.audioService;
                    if ((audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled == false) {
            if (ActionBarHelper.handleOptionsItem(this, menuItem)) {
                handled = true;
            } else {
                // If menu selection is not handled, let superclass handle it.
                handled = super.onOptionsItemSelected(menuItem);
            }
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Save playback state.
        savePlaybackState();
        // Update fields.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        // Let superclass do its thing.
        super.onPrepareDialog(id, dialog);
        // Fill the dialog with the track information.
        if (id == TRACK_INFO_DIALOG_ID) {
            // Runs on each showDialog. Every optional field shows its heading, divider and text
            // together, or hides all three.
            if (showingTrackInfo) {
                // Show Track Info dialog.
                if (trackInfoView != null) {
                    // Display track title.
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            // An empty or missing title shows the track_has_no_title text.
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Display track artist, if present. Otherwise, remove it from dialog.
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    // Display track album, if present. Otherwise, remove it from dialog.
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    // Display track year, if present. Otherwise, remove it from dialog.
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    // Display track Shoutcast, if present. Otherwise, remove it from dialog.
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    // Display track description, if present. Otherwise, remove it from dialog.
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // Restore the scroll position.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the dialog's views are laid out.
                                scrollView.post(new ScrollToTopRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
            // Get audio item.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // Asynchronously get track info.
                if (item.getType().isLiveStream()) {
                    // Fetch stream metadata.
                    trackInfoItem = item;
                    // Live streams are queried by URL; other items are read as assets or files.
                    // Each path stores its task in fetchTask so onDestroy can cancel it.
                    UrlCallback streamCallback = new UrlCallback(this, item);
                    UrlLoadTask streamTask = new UrlLoadTask(streamCallback);
                    fetchTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    // Get track info for selected item based on its type.
                    trackInfoItem = item;
                    Radio30905TrackInfoCallback callback = new Radio30905TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        // Local asset - read its metadata from the asset file descriptor.
                        MetadataLoadTask assetsTask = new MetadataLoadTask(callback);
                        fetchTask = assetsTask;
                        try {
                            String name = item.getUri();
                            // Assets sit under the playlist folder when one is set. Example:
                            // folder "radio" and uri "a.mp3" open "radio/a.mp3". A playlist not yet
                            // loaded has the station's folder.
                            String path = playlist != null ? playlist.getFolder() : "Radio30905/radio_playlist_263172_271569_30905";
                            if (path != null && "".equals(path) == false) {
                                name = path + "/" + name;
                            }
                            AssetFileDescriptor assetDescriptor = getAssets().openFd(name);
                            assetsTask.execute(new AssetFileDescriptor[]{assetDescriptor});
                        } catch (IOException e) {
                            // On failure the fetch state is cleared, and the error is reported by
                            // a runnable posted to the handler, which runs after this method
                            // returns.
                            e.printStackTrace();
                            fetchTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new AssetErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Fetch audio metadata from the file.
                        FileLoadTask fileTask = new FileLoadTask(callback);
                        fetchTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // Report that there is no item.
                handler.post(new Radio30905NoItemRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. EXPANDED expands again, SAVED
        // reloads a file up to one day old, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30905_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load it from file if it is less than one day old.
                long oneDayMs = 86400000L;
                loadPlaylistFromFile(oneDayMs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state)
    {
        super.onRestoreInstanceState(state);
        // Held until onResume, then applied to the list once and cleared.
        listState = state.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle state)
    {
        super.onSaveInstanceState(state);
        // Save the state of the radio list.
        listState = getListView().onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, listState);
        // Save the item whose track info is being fetched.
        if (trackInfoItem != null) {
            // Stored only when non-null. On recreation onCreate then treats the dialog as still
            // wanted.
            state.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        // Save showing/hiding of Track Info dialog.
        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // Memorize scroll position in dialog.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll position is captured only while the dialog is showing, so the last
                // known value is kept otherwise.
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        // Memorize track info details.
        state.putString(TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        // Refresh progress.
        state.putBoolean(REFRESH, refreshPending);
        // Action refresh.
        state.putBoolean(REFRESH_ACTION, needRefreshAction);
        // Playlist update.
        state.putBoolean(EXPANDABLE, playlistExpandable);
        // Status text.
        state.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.activityStarted(this);
        // Update the ActionBar for the theme.
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
        // Read the player mode preference.
        sourceType = PodcastPreferences.getPlayerMode(this);
        // Bind to the audio service so we can control playback.
        if (serviceBound == false && bindRequested == false) {
            // Binding is skipped while bound or while a bind is pending. onStop resets both flags
            // after unbinding.
            final Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
            // Same PLAYER_TYPE value the play button sends.
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindRequested = true;
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Bind the audio cache service; onStop unbinds it
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

        // Set up broadcast receiver for service.
        if (audioServiceReceiver == null) {
            // Create intent filter for actions we handle.
            IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            // These actions must match what the service broadcasts. The receiver ignores all of
            // them unless this playlist is the one being played.
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            // A filter's categories never reject intents that carry none, so this category
            // requires nothing of incoming broadcasts.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register new receiver as receiver and save it.
            audioServiceReceiver = new Radio30905$AudioServiceReceiver(this);
            // Registered only when the field is null, so repeated onStart calls never register
            // twice.
            if (audioServiceReceiver != null) {
                registerLocalReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Set up broadcast receiver for set ringtone service.
        if (setRingtoneReceiver == null) {
            // Create intent filter for actions we handle.
            IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register new receiver as receiver and save it.
            setRingtoneReceiver = new Radio30905$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerLocalReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Set up broadcast receiver for playlist manager service.
        if (playlistManagerReceiver == null) {
            // Create intent filter for intents we handle.
            IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register new receiver as receiver and save it.
            playlistManagerReceiver = new Radio30905$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerLocalReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Update the progress of the current track in case it changed while activity was not active.
        updateProgress();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Save an expandable playlist unless it is currently being expanded.
        if (playlistExpandable && Radio30905_PlaylistManager.isExpanding(this) == false) {
            // Skipped while expanding because the expansion request already asks the manager to
            // save the result.
            savePlaylist();
        }
        // Stop getting playlist updates.
        if (playlistLoader != null) {
            playlistLoader.cancel(true);
            playlistLoader = null;
        }
        // Unbind from the service.
        if (serviceBound) {
            // Only unbound when bound; unbindService on a connection that is not bound throws
            // IllegalArgumentException.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheServiceConnection);

        // Unregister receiver.
        if (audioServiceReceiver != null) {
            // Each receiver registered in onStart is unregistered here, and the field is cleared
            // so the next onStart registers a fresh one.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Disable set ringtone receiver.
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Disable playlist manager receiver.
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Invalidate view references.
        trackTitleView = null;
        // View caches are dropped so lookups happen again after restart.
        seekBar = null;

        // Stop displaying throbber.
        hideRefreshProgress();

        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
