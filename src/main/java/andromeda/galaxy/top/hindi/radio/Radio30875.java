/*
 * Runs a list screen for a radio playlist and controls playback through a separate audio service.
 * onCreate either builds the playlist straight from resource arrays or asks
 * Radio30875_PlaylistManager to load or expand it. PlaylistManagerReceiver installs the playlist
 * that comes back, hands it to the service through syncPlaylist and fills the list adapter.
 * onStart binds the audio and cache services and registers three broadcast receivers; onStop saves
 * an expandable playlist, unbinds and unregisters them, so bindings and receivers exist only
 * between those two calls. Buttons, list taps and both menus become intents built from the
 * service's own action strings, while AudioServiceReceiver turns state, position and title
 * broadcasts back into button, seek bar and title updates. Shuffle and repeat choices and the list
 * scroll position live in shared preferences, and the instance bundle carries the track info
 * dialog and title across recreation.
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
 * CacheOwner is satisfied by getAudioCacheService at the end of the class. Many members are
 * package-private so that the helper runnables, listeners and connection objects created in the
 * constructor, which all receive this activity, can read and write them.
 */
public class Radio30875 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
    // Services and receivers.
    private AudioServiceReceiver audioServiceReceiver;  // Receiver of audio
                                                        // service state and
                                                        // metadata.
    private SetRingtoneReceiver ringtoneReceiver;       // Receiver of
                                                        //     SetRingtoneService
                                                        //     results.
    private PlaylistManagerReceiver playlistManagerReceiver;
                                                        // Receiver of playlist
                                                        //     manager status.

    // Workers.
    private Cancelable positionTimer;            // Background task; cancelled
                                                    //     when the activity stops.

    // Dialogs.
    private View trackInfoView;                     // Display view for
                                                    //     track info.
    int trackInfoScrollY;                           // Scroller Y position.
    String trackInfoTitle;                          // Track info title.
    String trackInfoAlbum;                          // Track info album.
    String trackInfoArtist;                         // Track info artist.
    String trackInfoYear;                           // Track info year.
    String trackInfoShoutcast;                      // Track info SHOUTcast data.
    String trackInfoDescription;                    // Track info description.
    AudioItem infoItem;                             // AudioItem object to get info for.

    Cancelable infoTask;                          // Background task that
                                                    //     retrieves track
                                                    //     metadata.
    Cancelable cacheTask;

    /**
     * Last text passed to setTrackTitle. It is saved under StatusText and restored in onCreate,
     * and the Stopped handling compares it with no_track to decide whether to clear the title.
     */
    String statusText;
    private boolean playlistExpandable; // Is playlist expandable?
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean configChanging; // Is activity changing configuration?
    /**
     * Holds the list scroll state between onRestoreInstanceState and onResume. onResume applies it
     * once and then sets it to null, so a later resume keeps the live position.
     */
    private Parcelable listState;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when that menu drops
     * it. While it is null, showRefreshProgress only records the request in
     * startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;   // Refresh action menu item.
    private boolean startProgressWhenReady; // If true, start progress indicator when
                                            //     action refresh button is created.
    private boolean needRefreshAction;  // Include refresh action in app menu?
    boolean showingTrackInfo;           // Showing track info dialog?
    /**
     * Added to every list row before the playlist is indexed, and subtracted again by
     * goto_current_track. The constructor sets it to 0, so row 3 maps to track 3.
     */
    private int listOffset;             // List row # representing track 0.
    /**
     * -1 means no color has been chosen yet; onCreate replaces it with
     * ActionBarHelper.getAccentColor, and onStart reapplies it to the action bar.
     */
    int themeColor = -1;                // Theme color value.
    /**
     * Built directly from resource arrays in onCreate for a non-expandable playlist, or replaced
     * by the playlist that PlaylistManagerReceiver receives. It can be null before either happens,
     * which is why most handlers test it first.
     */
    Playlist playlist;                  // Playlist to control in service.
    /**
     * Created on first use by showToast and then reused for every later message.
     */
    private Toast toast = null;         // Short message popup.
    private TextView trackTitleView;
    private ImageView backgroundView;   // Handle to background image view.
    private ImageButton playButton;                 // Media player Play button.
    private ImageButton pauseButton;                // Media player Pause button.
    private ImageButton stopButton;                 // Media player Stop button.
    /**
     * Set to null in onStop; resetPlaybackDisplay looks it up again on demand. The time view below
     * is likewise found lazily by setTimeText.
     */
    SeekBar seekBar;                                // Media player position and
                                                    //     seek tool.
    TextView currentTimeView;
    /**
     * Refreshed from PodcastPreferences.getPlayerMode on every onStart.
     */
    private PlayerMode streamType = PlayerMode.STREAM;
    /**
     * A RepeatingTask driven by a ProgressListener. startTicker starts it, and showTimeView and
     * onDestroy stop it.
     */
    RepeatingTask progressTicker;   // Progress indicator ticker.

    // Service binding.
    boolean serviceBound = false;   // Whether service connection exists.
    /**
     * Set before each bindService call so that onStart does not bind a second time while a
     * connection is still pending. onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false; // Whether service connection is in progress.
    AudioService audioService;               // Android background service.
    private ServiceConnection audioConnection;    // Android service connection.
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds and clears it.
     */
    boolean cacheBound;              // Whether cache service connection exists.
    AudioCacheService audioCacheService;           // Android cache service.
    private ServiceConnection cacheConnection; // Android cache service connection.

    // Main UI handler.
    private final Handler handler = new Handler();
    boolean optionsReady = false;
    // Background UI handler task for updating playback position.
    Runnable positionUpdater;

    // Context menu and share options.
    private boolean ringtoneMenuEnabled = false;
    /**
     * Like the ringtone flag above, these start false and are never changed in this class. As a
     * result onCreateContextMenu adds no notification or alarm entries, and onContextItemSelected
     * ignores groups 2 and 3.
     */
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item. The context-menu Share entry
     * is controlled separately by shareMenuEnabled, which starts true.
     */
    private boolean shareActionEnabled = false;

    // Describes the specified track for display purposes.
    //
    // Parameters:
    //      item            Audio item object for which to create a description.
    //
    // Returns:
    //      Track description.
    private String describeTrack(AudioItem item)
    {
        // Text "T" with artist "A" and year "Y" becomes "T (A, Y)"; with only album "B" it becomes
        // "T (B)". When item.isUriShared() holds, item.getUri() follows after a space. An empty item.getTitle() uses
        // item.getUri() alone, and a null item adds nothing; the result is always wrapped in
        // listening_to.
        String text = "";
        String artist;
        String album;

        String year;

        // Builder for the parenthesised part; it also serves as scratch space when the URI is
        // appended.
        String s="";

        boolean artistAvailable = false;
        boolean albumAvailable = false;

        boolean yearAvailable = false;


        if(item != null) {
            text = item.getTitle();
            if(text != null && text.length() > 0) {
                artist = item.getArtist();
                album = item.getAlbum();

                year = item.getYear();


                artistAvailable = (artist != null && artist.length() > 0);
                albumAvailable = (album != null && album.length() > 0);

                yearAvailable = (year != null && year.length() > 0);

                // Parentheses are added only when at least one of artist, album or year is
                // non-empty; otherwise the bare title is kept. Album and year without an artist
                // give "T (B, Y)", and year alone gives "T (Y)".
                if(artistAvailable || albumAvailable || yearAvailable) {
                    s = text + " (";
                    if(artistAvailable) {
                        s += artist;
                        if(albumAvailable) {
                            s += ", " + album;
                        }
                        if( yearAvailable) {
                            s += ", " +  year;
                        }
                    } else if(albumAvailable) {
                        s += album;
                        if( yearAvailable) {
                            s += ", " +  year;
                        }
                    } else if(yearAvailable) {
                        s += year;
                    }
                    s += ")";
                    text = s;
                }
                if(item.isUriShared()) {
                    s = text;
                    if(s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                    text = s;
                }
            } else {
                // A missing or empty title falls back to the URI, and artist, album and year are
                // ignored on this path. When the URI is also empty, the text becomes empty.
                s = item.getUri();
                if(s != null && s.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }

        // getString substitutes the text into the listening_to format resource, so the caller
        // always receives that formatted sentence and never the bare track text.
        return(getString(R.string.listening_to, text));
    }

    // Sets the specified media as device sound of the specified type.
    //
    // Parameters:
    //      position    List position of audio to use as ringtone.
    //      type        Ringtone type.
    private void setAsSound(int position, int type)
    {
        AudioItem item = null;
        String state;
        TelephonyManager tm;
        int phoneType;

        // Nothing is queued unless the storage state is exactly MEDIA_MOUNTED. Any other state,
        // including a read-only mount, ends in the no-external-storage toast, which names the
        // sound type.
        state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            if(playlist != null) {
                // An out-of-range position leaves item null, which produces the
                // could-not-get-selected-item toast instead of a lookup.
                if(playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if(item != null) {
                    // Live streams are refused with a message that names the requested sound type
                    // through ringtoneTypeLabel.
                    if(item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        phoneType = TelephonyManager.PHONE_TYPE_NONE;
                        if(tm != null) {
                            phoneType = tm.getPhoneType();
                        }
                        // Only a ringtone request on a device reporting PHONE_TYPE_NONE is
                        // refused. Notification and alarm sounds always pass this test, and so
                        // does any request when no TelephonyManager is available.
                        if(tm == null || phoneType != TelephonyManager.PHONE_TYPE_NONE ||
                                type != RingtoneManager.TYPE_RINGTONE) {
                            // The item, the playlist folder and the type travel as extras.
                            // Outcomes are broadcast back as RINGTONE_SET or ERROR, which
                            // SetRingtoneReceiver listens for once onStart has registered it.
                            Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
                            setRingtoneService.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            setRingtoneService.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setRingtoneService.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(setRingtoneService);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    // Asks the playlist manager service to load the stored playlist.
    //
    // Parameters:
    //      maxAge      Maximum age (in milliseconds) of the stored playlist.
    private void loadPlaylist(long maxAge)
    {
        // The manager is given the playlist file name and a maximum age. Its answer comes back as
        // a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, and the
        // second answer starts an expansion instead.
        Intent playlistManagerService = new Intent("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.action.LOAD",
                null, this, Radio30875_PlaylistManager.class);
        playlistManagerService.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                "Radio30875_playlist.json");
        playlistManagerService.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(playlistManagerService);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // Called when the Back button is pressed.
    public void onBackPressed()
    {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    public void onClick(View v)
    {
        int id;
        if(v != null) {
            id = v.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    // The service gets the current playlist before starting. TRACK_INDEX is
                    // playlist.getCurrentIndex(), or 0 without a playlist.
                    audioService.setPlaylist(playlist);

                    // setPlaylist has to come before syncPlaylist so that the service syncs
                    // against the playlist it has just been given. PLAYER_TYPE below carries the
                    // same value 3 that onStart puts on the binding intent.
                    audioService.syncPlaylist();
                    // The action string comes from the service object, and the service's runtime
                    // class is the explicit target, so startService delivers the command to that
                    // service.
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService
                                .getClass());

                    if(playlist != null) {
                        serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", 0);
                    }

                    serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService
                                .getClass());
                    startService(serviceIntent);
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService
                                .getClass());
                    startService(serviceIntent);
                }
            } else if(id == R.id.prev) {
                // When the service holds this playlist, navigation is left to the service.
                // Otherwise only the local current index moves and the adapter redraws its rows;
                // playback does not start.
                if(isPlaylistActive()) {
                    Intent serviceIntent = new Intent(audioService.getPrevAction(), null, this, audioService
                            .getClass());
                    startService(serviceIntent);
                } else {
                    if(playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if(isPlaylistActive()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService
                            .getClass());
                    startService(serviceIntent);
                } else {
                    if(playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE, and any other mode from getShuffleMode
                // switches to SEQUENTIAL. These toast texts are literal strings, while the repeat
                // messages come from resources.
                if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    applyShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a
                // playlist the cycle starts from OFF, and applyRepeatMode still informs a
                // connected service and stores the choice in preferences.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch(mode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
   }

    // Responds when the user selects an item from a context menu.
    //
    // Parameters:
    //      item        The menu item.
    //
    // Returns:
    //      true if the selection was processed by this method.
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id is the list row that onCreateContextMenu passed to menu.add, and the group
        // id selects the action; adding listOffset turns the row into a playlist index. For
        // example, Share on row 5 arrives as group 4 with id 5 and reads playlist item 5 +
        // listOffset.
        int index = item.getItemId();
        boolean result = true;


        // An id of -1 carries no row, so such items are passed to the superclass, just as unknown
        // groups are in the default branch.
        if(index != -1) {
            switch(item.getGroupId()) {
                case 1:
                    // Set as ringtone.
                    if(ringtoneMenuEnabled) {
                        setAsSound(listOffset + index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    // Set as notification sound.
                    if(notificationMenuEnabled) {
                        setAsSound(listOffset + index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    // Set as alarm sound.
                    if(alarmMenuEnabled) {
                        setAsSound(listOffset + index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Share.
                    if(shareMenuEnabled) {
                        String description = "";
                        Intent shareIntent = null;
                        if(playlist != null) {
                            AudioItem audioItem = playlist.getItem(listOffset + index);
                            if(audioItem != null) {
                                description = describeTrack(audioItem);
                                if(description.length() == 0) {
                                    description = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeColor));
                                }
                                // The description is sent as plain text in an ACTION_SEND intent,
                                // which is started directly without a chooser.
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    // Track info.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listOffset + index);
                        if(audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // infoItem has to be set before showDialog(3), because onPrepareDialog
                            // reads it for id 3 to choose the metadata loader and starts the
                            // fetch.
                            infoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    // Cache and play.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listOffset + index);

                        // Only cacheable items that are not live streams are handled. With the
                        // cache service connected, download is called directly; otherwise a
                        // DOWNLOAD intent starts the service with AUTOPLAY true.
                        if(audioItem != null && audioItem.isCacheable()) {
                            if(!audioItem.getType().isLiveStream()) {
                                if(audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent cacheService = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                            null, this, AudioCacheService.class);
                                    cacheService.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                            audioItem.getUri());
                                    cacheService.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                    startService(cacheService);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    // Download.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listOffset + index);

                        // Same path as cache-and-play, except that the last download argument and
                        // the AUTOPLAY extra are false.
                        if(audioItem != null && audioItem.isCacheable()) {
                            if(!audioItem.getType().isLiveStream()) {
                                if(audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent cacheService = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                            null, this, AudioCacheService.class);
                                    cacheService.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                            audioItem.getUri());
                                    cacheService.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                    startService(cacheService);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Recache.
                    if(playlist != null && audioCacheService != null) {
                        // This branch needs a connected cache service and does nothing without
                        // one. With one, it calls cancelDownload for the item's URI.
                        AudioItem audioItem = playlist.getItem(listOffset + index);

                        if(audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 19:
                    // Uncache.
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(listOffset + index);

                        if(audioItem != null) {
                            // With the cache service connected the item is deleted directly;
                            // otherwise a DELETE intent carrying the URI starts the service.
                            if(audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent cacheService = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                                        null, this, AudioCacheService.class);
                                cacheService.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(cacheService);
                            }
                        }
                    }
                    break;

                case 15:
                    // Play.
                    playTrackAt(listOffset + index);
                    break;

                case 14:
                    // Play next.
                    playTrackAt(listOffset + index);
                    break;

                case 16:
                    // Pause.
                    if(audioService != null && playlist != null) {
                        // Pause and Stop act only when the service holds this playlist and the
                        // chosen row is its current track. syncPlaylist and setSuspended(false)
                        // run before the command is sent.
                        if(playlist.matches(audioService.getPlaylist())) {
                            if(playlist.isCurrentIndex(listOffset + index)) {
                                audioService.syncPlaylist();
                                audioService.setSuspended(false);
                                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService
                                        .getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 17:
                    // Stop.
                    if(audioService != null && playlist != null) {
                        if(playlist.matches(audioService.getPlaylist())) {
                            if(playlist.isCurrentIndex(listOffset + index)) {
                                audioService.syncPlaylist();
                                audioService.setSuspended(false);
                                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService
                                        .getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 18:
                    // Wipe.
                    if(audioService != null && playlist != null) {
                        boolean refresh = false;
                        // When the row is the service's current track, the service's own position
                        // is reset and the list always refreshes. In both branches the value
                        // stored under the item's key is set to 0 through the cache service when
                        // it is connected, and the rows redraw to show it.
                        if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listOffset + index)) {
                            audioService.syncPlaylist();
                            audioService.setSuspended(false);
                            audioService.resetPosition();
                            if(audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(listOffset + index), 0);
                            }
                            refresh = true;
                        } else {
                            if(audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(listOffset + index), 0);
                                refresh = true;
                            }
                        }
                        if(refresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return(result);
    }

    // Called when the activity is first created.
    public void onCreate(Bundle savedInstanceState)
    {
        ViewStub stub;
        ActionBar actionBar;
        View backFrostingView;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Make a container for music control buttons.
        stub = (ViewStub)findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub, and NO_ID lets the inflated root keep its
        // own id. If the layout lacks the stub, the controls are simply absent and the lookups
        // below return null.
        if(stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            if(stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only when the field is still null. Only these three buttons are
        // given this listener here, and updatePlayButtons reuses the same lazy lookup.
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if(stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The check keeps any color already chosen, so the accent is fetched only while the value
        // is still -1.
        if(themeColor == -1) {
            themeColor = ActionBarHelper.getAccentColor(this);
        }

        // Adjust the action bar.
        actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeColor);
        }

        ListView listView = getListView();

        // Register list context menu.
        registerForContextMenu(listView);

        // Set background frosting color.
        backFrostingView = findViewById(R.id.background_frosting);
        if(backFrostingView != null) {
            // Applies a fixed ARGB color to the frosting layer behind the list.
            backFrostingView.setBackgroundColor(2134061875);
        }

        boolean savedInstance = false;
        // savedInstance becomes true when the track info dialog was showing or a track info fetch
        // was pending. It later makes the playlist load with a maximum age of 0.
        if(savedInstanceState != null) {
            // Restore state from bundle.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            savedInstance = showingTrackInfo;

            infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if(infoItem != null) {
                // A track info retrieval was pending.
                savedInstance = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is written back into the title view, so the now-playing line
            // survives rotation even before the service connects.
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                // Restore current track info.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When Radio30875_PlaylistManager.isBusy(this) is false, the playlist is loaded or built here.
        // Otherwise playlistExpandable is recomputed only on a fresh start, because on recreation
        // it came from the bundle above.
        if(!Radio30875_PlaylistManager.isBusy(this)) {
            // For an expandable playlist the stored copy is loaded, and the refresh action is kept
            // so the user can expand again; a static playlist is built in place instead.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30875_track_types,
                    R.array.Radio30875_track_files);
            if(playlistExpandable) {
                // Playlist is expandable; load it.
                needRefreshAction = true;
                // The maximum age is 0 when track info state is being restored, and otherwise 24 *
                // 60 * 60 * 1000 = 86,400,000 ms, one day.
                loadPlaylist(showingTrackInfo || savedInstance ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // Make this a static playlist.
                playlist = new PlaylistBuilder(this)
                        .setFolder("Radio30875/radio_playlist_263172_271569_30875").setTracks(this, R.array
                        .Radio30875_track_files, R.array.Radio30875_track_titles, R.array
                                .Radio30875_track_descriptions, R.array.Radio30875_track_types)
                                        .setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                // Only this static branch fills the adapter during onCreate. On the expandable
                // path the list stays empty until PlaylistManagerReceiver calls
                // refreshListAdapter.
                refreshListAdapter(listView);
            }
        } else {
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30875_track_types,
                        R.array.Radio30875_track_files);
                needRefreshAction = playlistExpandable;
            }
            // While the manager is busy expanding, the progress indicator is requested; it is
            // deferred through startProgressWhenReady until the menu exists.
            if(Radio30875_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Controls should adjust system volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    // Creates a context menu that applies to a list item.
    //
    // Parameters:
    //      menu        Context menu to populate with choices.
    //      view        View in which context menu was requested.
    //      menuInfo    Context menu information.
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo
                menuInfo)
    {
        AudioItem item;
        AdapterView.AdapterContextMenuInfo info;
        int position;

        super.onCreateContextMenu(menu, view, menuInfo);
        info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.position is the raw adapter row. It becomes the id of every menu item, and
        // onContextItemSelected adds listOffset again.
        position = info.position + listOffset;

        // For an invalid index nothing is added, so the menu then holds only what the superclass
        // put there.
        if(playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a non-null item; its group 6 opens the progress
                // dialog that fetches metadata.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(ringtoneMenuEnabled) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationMenuEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if(alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Called when a new dialog is being created.
    //
    // Parameters:
    //      id      Dialog ID.
    //
    // Returns:
    //      Newly create dialog.
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        ProgressDialog progressDialog;

        // Dialogs are created once per id and then reused, and onPrepareDialog refreshes them
        // every time they are shown. Id 2 displays fetched track info and id 3 is the
        // indeterminate progress shown during the fetch.
        switch(id) {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case 2:
                // Track info.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout
                        .audio_track_info, null);
                // trackInfoView is kept in a field so that onPrepareDialog can fill its child
                // views and onSaveInstanceState can read the scroll offset.
                dialog = new AlertDialog.Builder(this).setTitle(R.string
                        .track_info_dialog_title).setView(trackInfoView).setPositiveButton
                        (android.R.string.ok, new OkListener(this)).setOnCancelListener(new
                        CancelListener(this)).create();
                break;

            case 3:
                // Retrieving track info.
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes through Radio30875CancelDialogListener,
                // which receives this activity.
                progressDialog.setOnCancelListener(new Radio30875CancelDialogListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return(dialog);
    }

    // Creates the options menu.
    //
    // Parameters:
    //      menu        App menu to populate with options choices.
    //
    // Returns:
    //      true if menu was created.
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item;
        ShareActionProvider shareActionProvider;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets an intent built from the current track at menu creation time,
        // together with its own history file name.
        if(shareActionEnabled) {
            item = menu.findItem(R.id.share);
            if(item != null) {
                shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the radio menu, so its items follow the radio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. A progress request made
        // before the menu existed, recorded in startProgressWhenReady, is applied at this point.
        if(needRefreshAction) {
            // We need a dedicated refresh action.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return(super.onCreateOptionsMenu(menu));
    }

    protected void onDestroy()
    {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        // Any running metadata fetch is cancelled with interruption allowed, and infoItem is
        // cleared along with it.
        if(infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        audioService = null;
        progressTicker.stop();

        // The image and background drawables are detached from backgroundView before the reference
        // is dropped.
        if(backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    // Responds when the user selects an item from the list.
    //
    // Parameters:
    //      list        List view.
    //      view        View in which selection was made.
    //      position    List position.
    //      id          Item ID.
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // Negative indices are ignored; any other row starts playback. With listOffset 0, tapping
        // row 3 plays track 3.
        int trackIndex = position + listOffset;
        if(trackIndex >= 0) {
            playTrackAt(trackIndex);
        }

        super.onListItemClick(list, view, position, id);
    }

    // Responds when the user selects an item from the options menu.
    //
    // Parameters:
    //      item        Menu item selected.
    //
    // Returns:
    //      true if the selection was processed by this method.
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent shareIntent = null;
        int index = item.getItemId();
        boolean result = false;

        switch(index) {
            case R.id.stop:
                if(audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass());
                    startService(serviceIntent);
                }
                result = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding, because refreshListAdapter restores
                // the selection from those preferences once the expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                shareIntent = createShareIntent();
                if(shareIntent != null) {
                    startActivity(shareIntent);
                }
                result = true;
                break;

            case R.id.shuffle_mode_on:
                applyShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if(playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if(playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if(playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                if(playlist != null) {
                    AudioService service = audioService;
                    // setSelection takes the playlist index minus listOffset, the reverse of the
                    // row-to-index mapping used elsewhere. The early return skips the
                    // no-current-track toast.
                    if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
        }

        // Items left with result false, including the shuffle entries and the repeat entries
        // without a playlist, fall through to ActionBarHelper.handleOptionsItem and then super.
        if(!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return(result);
    }

    protected void onPause()
    {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();

        // Saving the list position on every pause lets refreshListAdapter restore it when the
        // playlist is next installed.
        savePlaybackPosition();
        configChanging = false;
    }

    protected void onPrepareDialog(int id, Dialog dialog)
    {
        TextView textView;
        ScrollView scrollContainerView;
        View viewToHide;
        View viewToShow;

        super.onPrepareDialog(id, dialog);

        // For id 2 every optional field follows one pattern: when empty, its heading, line and
        // text views are all set to GONE; when non-empty, all three become visible and the text is
        // set. The title is never hidden and shows track_has_no_title when empty.
        if(id == 2) {
            // Nothing is filled unless showingTrackInfo is set and onCreateDialog(2) has already
            // created trackInfoView.
            if(showingTrackInfo && trackInfoView != null) {
                // Show track info.
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(textView != null) {
                    if(trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(trackInfoTitle);
                    }
                }

                // Artist.
                viewToHide = trackInfoView.findViewById(R.id.artist_heading);
                viewToShow = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    // Hide artist.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.GONE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    // Show artist.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.VISIBLE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Album.
                viewToHide = trackInfoView.findViewById(R.id.album_heading);
                viewToShow = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    // Hide album.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.GONE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    // Show album.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.VISIBLE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Year.
                viewToHide = trackInfoView.findViewById(R.id.year_heading);
                viewToShow = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear == null || trackInfoYear.length() == 0) {
                    // Hide year.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.GONE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    // Show year.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.VISIBLE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // SHOUTcast.
                viewToHide = trackInfoView.findViewById(R.id.shoutcast_heading);
                viewToShow = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    // Hide SHOUTcast.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.GONE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    // Show SHOUTcast.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.VISIBLE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Description.
                viewToHide = trackInfoView.findViewById(R.id.description_heading);
                viewToShow = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    // Hide description.

                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.GONE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    // Show description.
                    if(viewToHide != null) {
                        viewToHide.setVisibility(View.VISIBLE);
                    }
                    if(viewToShow != null) {
                        viewToShow.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        scrollContainerView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollContainerView != null) {
                            // The runnable is posted to the ScrollView, so it runs after the
                            // pending layout pass rather than immediately.
                            scrollContainerView.post(new Radio30875ScrollRunnable(this, scrollContainerView));
                        }
                    }
                }
            }
        } else if(id == 3) {
            // Get track info.
            AudioItem item = infoItem;
            // The loader depends on the item. Live streams use UrlLoadTask with the URI, assets
            // use MetadataLoadTask with an AssetFileDescriptor, and other local items use
            // FileLoadTask with the URI. Each task is stored in infoTask so that onDestroy can
            // cancel it.
            if(item != null) {
                if(item.getType().isLiveStream()) {
                    // Remote track.
                    infoItem = item;
                    LoadListener loadListener = new LoadListener(this, item);
                    UrlLoadTask remoteTask = new UrlLoadTask(loadListener);
                    infoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                } else {
                    // Local track.
                    infoItem = item;
                    TrackListener trackListener = new TrackListener(this, item);
                    // TrackListener gets both the activity and the item, and both local loaders
                    // report to it.
                    if(item.isAsset()) {
                        // Asset.
                        MetadataLoadTask assetTask = new MetadataLoadTask(trackListener);
                        infoTask = assetTask;
                        try {
                            AssetFileDescriptor afd = null;
                            String subfolder;
                            String assetPath = null;

                            assetPath = item.getUri();
                            // A null playlist (not loaded yet) gives no folder. A non-empty folder
                            // prefixes the asset name: "sub" and "a.mp3" give "sub/a.mp3".
                            subfolder = playlist != null ? playlist.getFolder() : null;
                            if(subfolder != null && !"".equals(subfolder)) {
                                assetPath = subfolder + "/" + assetPath;
                            }
                            // openFd throws an IOException when the asset cannot be opened as a
                            // descriptor. The catch clears infoTask and infoItem and posts
                            // Radio30875ErrorPostRunnable to the main handler.
                            afd = getAssets().openFd(assetPath);
                            assetTask.execute(afd);
                        } catch(IOException exc) {
                            exc.printStackTrace();
                            infoTask = null;
                            infoItem = null;
                            if(handler != null) {
                                handler.post(new Radio30875ErrorPostRunnable(this, item));
                            }
                        }
                    } else {
                        // External file.
                        FileLoadTask streamTask = new FileLoadTask(trackListener);
                        infoTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // With no item to fetch, EmptyPostRunnable is posted to the main handler instead
                // of starting a task.
                if(handler != null) {
                    handler.post(new EmptyPostRunnable(this));
                }
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return(super.onPrepareOptionsMenu(menu));
    }

    protected void onRestart()
    {
        PlaylistStatus status;

        super.onRestart();

        // Only an expandable playlist reacts on restart. Status EXPANDED triggers a fresh
        // expansion, status SAVED reloads the file with a one-day maximum age, and any other
        // status leaves the current playlist unchanged.
        if(playlistExpandable) {
            ActivityTracker.restartSession();
            status = Radio30875_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    // Restores state information that may have been saved while the app
    // was temporarily suspended.
    //
    // Parameters:
    //      state       Bundle containing all state information.
    //
    // Returns:
    //      Nothing.
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // onRestoreInstanceState runs before onResume, which applies this state once the list view
        // is ready.
        listState = state.getParcelable("listState");
    }

    protected void onResume()
    {
        super.onResume();
        // The restored scroll position is applied once and then cleared, so a later resume does
        // not jump back.
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change and returns the superclass value, so this class carries no
        // extra object across the change.
        configChanging = true;
        return(super.onRetainNonConfigurationInstance());
    }

    // Saves state information before the app is temporarily suspended.
    //
    // Parameters:
    //      state       Bundle containing all state information.
    public void onSaveInstanceState(Bundle state)
    {
        View scrollView;

        super.onSaveInstanceState(state);

        // Save list state.
        listState = getListView().onSaveInstanceState();
        // The same list state is also kept in the field; onRestoreInstanceState reads it back from
        // the listState key.
        state.putParcelable("listState", listState);

        // Save any pending retrieve task info.
        if(infoItem != null) {
            // A non-null infoItem means a fetch was still pending. onCreate restores it and then
            // loads the playlist with a maximum age of 0.
            state.putParcelable("GettingTrackInfo", infoItem);
        }

        // Save track info details.
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog is showing; otherwise the key is
        // absent and onCreate falls back to 0.
        if(showingTrackInfo) {
            if(trackInfoView != null) {
                scrollView = trackInfoView.findViewById(R.id.scrollview);
                if(scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    protected void onStart()
    {
        // Inside onStart, audioService is a local Intent that hides the field of the same name, so
        // the field is neither read nor changed here.
        Intent audioService;
        IntentFilter filter;
        IntentFilter ringtoneFilter;
        IntentFilter playlistManagerFilter;

        super.onStart();

        ActivityTracker.activityStarted(this);

        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

        streamType = PodcastPreferences.getPlayerMode(this);

        // Binding is skipped while a connection exists or is already pending, so repeated starts
        // cannot create a second binding.
        if(!serviceBound && !serviceBinding) {
            // Start audio service.
            serviceBinding = true;
            audioService = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
                    AudioService.class);
            audioService.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not already running, so binding alone
            // is enough to bring it up.
            bindService(audioService, audioConnection, BIND_AUTO_CREATE);
        }
        if(!cacheBound) {
            // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Register receiver to get status messages from audio playback service.
        if(audioServiceReceiver == null) {
            // Each receiver is created and registered only while its field is null. onStop
            // unregisters it and sets the field back to null, so every start registers it exactly
            // once.
            filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, filter);
            }
        }

        // Register receiver to get results from SetRingtoneService.
        if(ringtoneReceiver == null) {
            ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null) {
                AppReceivers.register(this, ringtoneReceiver, ringtoneFilter);
            }
        }

        // Register receiver to get messages from playlist manager service.
        if(playlistManagerReceiver == null) {
            playlistManagerFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null) {
                AppReceivers.register(this, playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // Nothing changes on screen here unless the service is already connected and holds this
        // playlist.
        refreshPlaybackUi();
    }

    protected void onStop()
    {
        super.onStop();

        // The playlist is sent for saving only when it is expandable and
        // Radio30875_PlaylistManager.isSaving(this) is false.
        if(playlistExpandable) {
            // The playlist is sent for saving only when the manager is not already saving.
            if(!Radio30875_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        // positionTimer is cancelled and dropped whenever the activity stops.
        if(positionTimer != null) {
            positionTimer.cancel(true);
            positionTimer = null;
        }

        // Both binding flags are cleared together so that the next onStart binds afresh.
        if(serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if(cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Unregister service status receiver.
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached title view makes refreshPlaybackUi re-read the now-playing text
        // after a restart, because that method sets the title only while trackTitleView is null.
        trackTitleView = null;
        seekBar = null;

        // Any refresh spinner is removed, and a pending start request is discarded.
        hideRefreshProgress();

        ActivityTracker.stopSession();
    }

    protected void onUserLeaveHint()
    {
    }

    /**
     * References start null and flags start false. The four helper objects created at the end
     * receive this activity and are reused for its whole lifetime.
     */
    public Radio30875()
    {
        positionTimer = null;
        infoTask = null;

        // Track information.
        showingTrackInfo = false;
        infoItem = null;
        cacheTask = null;
        cacheBound = false;
        playlistExpandable = false;

        // Service control.
        configChanging = false;
        // Track list.
        listOffset = 0;
        startProgressWhenReady = false;
        needRefreshAction = false;
        refreshMenuItem = null;
        listState = null;
        playButton = null;
        pauseButton = null;
        stopButton = null;
        // Receiver of intent broadcasts from audio service.
        audioServiceReceiver = null;
        // Receiver of intent broadcasts from SetRingtoneService.
        ringtoneReceiver = null;
        // positionUpdater is the runnable that refreshPlaybackUi posts one second ahead while the
        // service is playing.
        positionUpdater = new Radio30875PositionRunnable(this);
        progressTicker = new RepeatingTask(new ProgressListener(this));
        audioConnection = new Radio30875AudioConnection(this);
        cacheConnection = new Radio30875AudioCacheConnection(this);
    }

    private void showToast(String s)
    {
        //
        // Shows a short message on the screen.
        //

        if(s != null && s.length() > 0) {
            // One Toast is created lazily and reused, so a new message replaces the text of the
            // current toast instead of queueing another one. Null or empty strings show nothing.
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    private void updatePlayButtons(boolean playing)
    {
        boolean showPause = false;

        // Pause is shown only while playing and while the service holds this playlist; in every
        // other case Play is shown. Once both buttons are found, exactly one of them is visible.
        if(playing && isPlaylistActive()) {
            showPause = true;
        }

        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            if(showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Plays the specified track.
    private void playTrackAt(int position)
    {
        // The local current index is set first, so setPlaylist hands the service a playlist that
        // already points at the chosen track.
        if(playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read from the adapter at this position, not from the playlist. Nothing is
        // sent when that item is null or the service is not connected.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);

        if(item != null) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setSuspended(false);
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService
                            .getClass());
                serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);


                startService(serviceIntent);
                // Clearing trackTitleView makes the next refreshPlaybackUi re-read the now-playing
                // text for the new track.
                trackTitleView = null;

                // If no binding exists yet, the same play intent is used to bind, and
                // serviceBinding stops onStart from binding again. If one exists, the UI is
                // refreshed at once.
                if(!serviceBound) {
                    // Bind now so that we can later talk to the service.
                    serviceBinding = true;
                    bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    // Refreshes the list view in the activity context from the playlist object.
    //
    // Parameters:
    //      listView    List view to refresh.
    //
    // Returns:
    //      Nothing.
    private void refreshListAdapter(ListView listView)
    {
        if(listView != null) {
            // The first call creates a PlaylistAdapter with the row layout; later calls hand the
            // new playlist to the existing adapter.
            if(getListAdapter() == null) {
                // First time; create list adapter.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout
                        .audio_list_row_radio30875));
            } else {
                // Refresh list adapter.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list selection.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if(preferences != null) {
                int listIndex;
                int listTop;

                // listIndex and listTop come from savePlaybackPosition. When nothing has been
                // saved, both default to 0 and the list opens at the top.
                listIndex = preferences.getInt("listIndex", 0);
                listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Runs on the main thread for the broadcasts registered in onStart and updates the player
     * controls from them.
     */
    private class AudioServiceReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String stateName;

            // Broadcasts are ignored entirely unless the service holds this playlist, so playback
            // of a different playlist leaves this screen unchanged.
            if(isPlaylistActive()) {
                if("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
                    stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                    intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
                    // A missing state extra makes valueOf throw NullPointerException, and an
                    // unknown name throws IllegalArgumentException. The service must send the name
                    // of a PlaybackState constant.
                    PlaybackState pm = PlaybackState.valueOf(stateName);

                    // Preparing shows the service's title, the Pause button and a zeroed seek bar
                    // and time.
                    switch(pm) {
                        case Preparing:
                            if(audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayButtons(true);
                            showTimeView(Radio30875.this);
                            if(seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;

                        // Stopped zeroes the display and shows Play. The title is cleared unless
                        // it is null or already shows no_track.
                        case Stopped:
                            resetPlaybackDisplay(Radio30875.this);
                            updatePlayButtons(false);
                            showTimeView(Radio30875.this);
                            if(statusText != null &&
                                        !statusText.equals(getString(R.string.no_track))) {
                                // Wipe the slate clean.
                                setTrackTitle("");
                            }
                            break;

                        // Playing refreshes from the service, which also posts the next position
                        // update.
                        case Playing:
                            refreshPlaybackUi();
                            updatePlayButtons(true);
                            showTimeView(Radio30875.this);
                            break;

                        // showTimeView stops the ticker in the other three states when the time
                        // view exists, so only Paused leaves the ticker running.
                        case Paused:
                            updatePlayButtons(false);
                            startTicker(Radio30875.this);
                            break;
                    }

                    // Refresh list view in case an item icon needs to change.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
                    // SEEK_POSITION defaults to 0. The seek bar moves only while it is known, but
                    // the time text is updated in both branches.
                    if(seekBar != null) {
                        int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                    // stateName is reused here to hold the now-playing text. Missing or empty text
                    // shows no_track. While the service is stopped, new text becomes empty unless
                    // the title is null or already shows no_track.
                    if(stateName == null || stateName.length() == 0) {
                        stateName = getString(R.string.no_track);
                    } else {
                        if(audioService != null && audioService.getPlaybackState() == PlaybackState.Stopped) {
                            if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                // Playback is stopped, so wipe the slate clean.
                                stateName = "";
                            }
                        }
                    }
                    setTrackTitle(stateName);
                } else if("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {

                } else if("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title only when the broadcast carries one.
                    stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                    if(stateName != null) {
                        setTrackTitle(stateName);
                    }
                }
            }
        }
    }

    // Shows the elapsed time display (in the activity context).
    private static void showTimeView(Radio30875 radio) {
        // Without a time view, this does nothing, not even stopping the ticker.
        if(radio.progressTicker != null) {
            if(radio.currentTimeView != null) {
                radio.progressTicker.stop();
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Shows the refresh progress indicator.
    private void showRefreshProgress()
    {
        // While the menu item does not exist, the request is remembered in startProgressWhenReady.
        // onCreateOptionsMenu honours it later, and the instance bundle carries it across
        // recreation.
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    // Hides the refresh progress indicator.
    final void hideRefreshProgress()
    {
        // The flag is cleared even without a menu item, so a deferred request is cancelled as
        // well.
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    // Resets the seek control to and time display to zero.
    static void resetPlaybackDisplay(Radio30875 radio) {
        String zero = "0:00";

        // The seek bar is looked up again when onStop has dropped it; the time text is reset to
        // 0:00 whether or not the seek bar is found.
        if(radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if(radio.seekBar != null) {
            // Restart seek bar.
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText(zero);
    }

    // Determines whether the audio at the specified URI is in the local cache.
    static boolean isCached(Radio30875 radio, String uri)
    {
        // False without a bound cache service, or for a null or empty URI. Otherwise it checks
        // that a file exists at audioCacheService.getCachedPath(uri).
        return(radio.audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(radio.audioCacheService.getCachedPath(uri)).exists());
    }

    // Sets the specified text into the time display control.
    //
    // Parameters:
    //      text        Text to set.
    void setTimeText(String text)
    {
        // The time view is looked up on first use and kept. When it cannot be found, the text is
        // dropped.
        if(currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // Starts the progress ticker (in the activity context).
    static void startTicker(Radio30875 radio)
    {
        // Starts the progress ticker only if it exists.
        if(radio.progressTicker != null) {
            radio.progressTicker.start();
        }
    }

    // Updates UI based on currently loaded media.
    final void refreshPlaybackUi()
    {
        int position;

        // Returns without any change unless the service is connected and holds this playlist.
        if(audioService != null) {
            if(isPlaylistActive()) {
                if(audioService.isTrackLoaded()) {
                    // Audio service is active.
                    if(trackTitleView == null) {
                        // Show current playback state.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // A position of -1 is shown as 0:00; any other value is formatted by
                    // TimeFormatter.
                    position = audioService.getPosition();
                    if(position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if(audioService.isPlaying()) {
                        // Service is actively playing; update the position shortly.
                        if(currentTimeView != null) {
                            // positionUpdater runs once, 1000 ms later. Because it is posted on
                            // currentTimeView, nothing is scheduled while that view is missing.
                            currentTimeView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    // Service not actively playing.
                    setTimeText("0:00");
                }
                // The buttons are updated whenever the playlist is active, whether or not
                // audioService.isTrackLoaded() holds.
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    private void savePlaybackPosition()
    {
        // Records the first visible row and its pixel offset. For example, row 12 scrolled up by
        // 30 px stores listIndex 12 and listTop -30, and setSelectionFromTop restores exactly
        // that.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The playback state name and the current index are stored next to the scroll
                // position when a playlist exists.
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes the preferences synchronously before returning.
                editor.commit();
            }
        }
    }

    // Determines whether the playlist in this activity context is
    // in sync with the one in the playback service.
    //
    // Returns:
    //      true if the playlist is active.
    final boolean isPlaylistActive()
    {
        // True only with a connected service, a non-null playlist and playlist.matches(audioService.getPlaylist())
        // true. Callers that use audioService after this check rely on it being non-null.
        return(audioService != null && playlist != null && playlist.matches(audioService
                .getPlaylist()));
    }

    // Hands the specified playlist to the audio service, keeping the
    // current track in sync with the service playlist.
    static void syncPlaylist(Radio30875 radio, Playlist newPlaylist)
    {
        // When the service's playlist differs from radio.playlist but
        // servicePlaylist.matches(newPlaylist) holds, the service's item is looked up in newPlaylist,
        // first as an item and then by item.getUri(). When servicePlaylist.matches(newPlaylist) fails, the
        // method returns without touching the service.
        Playlist servicePlaylist;
        int index = -1;
        AudioItem item;

        if(radio.audioService != null && newPlaylist != null) {
            servicePlaylist = radio.audioService.getPlaylist();
            if(servicePlaylist != null) {
                // prepareComparison is called before the isSameAs and matches checks that follow.
                Playlist.prepareComparison();
                // When the service already holds the same object as radio.playlist, the index
                // lookup is skipped and only the playback state is copied.
                if(!servicePlaylist.isSameAs((Object)radio.playlist)) {
                    if(!servicePlaylist.matches(newPlaylist)) {
                        // Service playlist is unrelated to the new playlist.
                        return;
                    } else {
                        index = servicePlaylist.getCurrentIndex();
                        // The service's index is trusted only while it points at the item the
                        // service reports as current. For example, if index 4 holds a different
                        // item and the current item sits at 6 in newPlaylist, indexOf returns 6.
                        if(index == -1 || !AudioItem.sameItem(servicePlaylist.getItem(index), radio
                                    .audioService.getCurrentItem())) {
                            // Look up the service's current item in the new playlist.
                            item = radio.audioService.getCurrentItem();
                            if(item != null) {
                                index = newPlaylist.indexOf(item);
                                if(index == -1) {
                                    index = newPlaylist.indexOfUri(item.getUri());
                                }
                            } else {
                                index = -1;
                            }
                        }
                        // An index of -1 or out of range leaves newPlaylist's current index as it
                        // was.
                        if(newPlaylist.isValidIndex(index)) {
                            newPlaylist.setCurrentIndex(index);
                        }
                    }
                }
                // Transfer playback state from service to the new playlist.
                newPlaylist.setPlaybackState(radio.audioService.getPlaybackState());
            }
            // Transfer playlist from this activity to service.
            radio.audioService.setPlaylist(newPlaylist);
            // This step is also reached when the service has no playlist, so such a service always
            // adopts newPlaylist.
            radio.audioService.syncPlaylist();
        }
    }

    // Asks the playlist manager service to expand the playlist.
    final void expandPlaylist()
    {
        // The manager receives an empty playlist with the folder and modes, plus the ids of the
        // four resource arrays, and SAVE_AFTER_EXPANDING set to true. PLAYLIST_EXPANDED hides the
        // spinner started here, and so does an ERROR broadcast with status ERROR_EXPANDING.
        Intent service = new Intent("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.action.EXPAND", null,
                this, Radio30875_PlaylistManager.class);
        Playlist expandPlaylist = new PlaylistBuilder(this).setFolder("Radio30875/radio_playlist_263172_271569_30875")
                .setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();

        // If build returns null, a toast appears and the list is refreshed from the current
        // playlist.
        if(expandPlaylist != null) {
            service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandPlaylist);
            service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30875_track_files);
            service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30875_track_titles);
            service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array
                        .Radio30875_track_descriptions);
            service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30875_track_types);
            service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                    "Radio30875_playlist.json");
            service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(service);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    // Saves the playlist to persistent storage via the playlist manager service.
    final void savePlaylist()
    {
        Intent service = new Intent("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.action.SAVE", null,
                this, Radio30875_PlaylistManager.class);
        service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                "Radio30875_playlist.json");
        // Called from onStop and after PLAYLIST_LOADED; the current playlist is sent together with
        // the file name.
        service.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(service);
    }

    final ShuffleMode getShuffleMode()
    {
        // PLAYLIST_MODE, written by applyShuffleMode, takes precedence; without it the playlist's
        // mode is used, then the service's, then SEQUENTIAL. valueOf throws
        // IllegalArgumentException when the stored name is not a ShuffleMode constant.
        String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;

        if(mode == null) {
            if(playlist != null) {
                mode = playlist.getShuffleMode();
            } else {
                if(audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return(mode);
    }

    // Pops up a short message, and applies repeat mode to the
    // playlist and audio service.
    //
    // Parameters:
    //      mode        Repeat mode to apply.
    //      message     Message to show. null indicates no message should be shown.
    //
    // Returns:
    //      Nothing.
    private void applyRepeatMode(RepeatMode mode, String message)
    {
        SharedPreferences preferences = null;
        SharedPreferences.Editor editor = null;

        // The service, the playlist and the REPEAT_MODE preference are updated independently, so
        // any of the first two may be missing without stopping the others.
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }

        preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context
                .MODE_PRIVATE);
        if(preferences != null) {
            editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Pops up a short message, and applies shuffle mode to the
    // playlist and the audio service's playlist.
    //
    // Parameters:
    //      mode        Shuffle mode to apply.
    //      message     Message to show. null indicates no message should be shown.
    //
    // Returns:
    //      Nothing.
    private void applyShuffleMode(ShuffleMode mode, String message)
    {
        SharedPreferences preferences = null;
        SharedPreferences.Editor editor = null;

        // Unlike applyRepeatMode, the service is reached through its playlist object, so a service
        // without a playlist is left unchanged.
        if(playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist servicePlaylist = null;
        if(audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if(servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
        }

        preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context
                .MODE_PRIVATE);
        if(preferences != null) {
            editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Returns an intent used to share information about what's playing.
    //
    // Returns:
    //      "Share" intent based on the current track.
    private Intent createShareIntent()
    {
        // While audioService.isTrackLoaded() holds, the description uses the service title, skipping the
        // no_track placeholder, plus item.getUri() when item.isUriShared() holds. Otherwise it describes the
        // playlist's current item when playlist.getCurrentIndex() is not -1. An empty result falls back to
        // listening_to with ActionBarHelper.getAppTitle(this, themeColor).
        String description = "";

        if(audioService != null && audioService.isTrackLoaded()) {
            String title = audioService.getNowPlayingText();
            if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track
                        ))) {
                description = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if(item != null && item.isUriShared()) {
                if(description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
        } else {
            if(playlist != null && playlist.getCurrentIndex() != -1) {
                description = describeTrack(playlist.getCurrentItem());
            }
        }

        if(description.length() == 0) {
            description = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeColor));
        }
        // The intent carries plain text only and is returned without being started; callers start
        // it or pass it to the share provider.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return(intent);
    }

    // Sets the status text shown as the track title.
    private void setTrackTitle(String title)
    {
        // statusText is updated even when the view is missing, so the text reaches the instance
        // bundle and onCreate can show it after recreation.
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private String ringtoneTypeLabel(int type)
    {
        String typeString = null;

        // Only the three RingtoneManager types are accepted, and any other value throws
        // IllegalArgumentException. setAsSound passes only these three.
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeString = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeString = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeString = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return(typeString);
    }

    // ***************************************************
    // Receivers.
    //
    // Receiver of broadcasts from the audio cache service.
    private static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio30875 radio;

        public void onReceive(Context context, Intent intent) {}
    }

    // Receiver of intent broadcasts from SetRingtoneService.
    private class SetRingtoneReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(
                        action)) {
            }
        }
    }

    // Receiver of intent broadcasts from the playlist manager service.
    private class PlaylistManagerReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean playlistInSync = false;
            ShuffleMode shuffleMode;
            RepeatMode repeatMode;
            Playlist newPlaylist;
            String value;

            // PLAYLIST_LOADED and PLAYLIST_EXPANDED share the same steps: check sync, install the
            // new playlist, sync the service and rebuild the adapter. LOADED also saves the
            // playlist and refreshes playback, while EXPANDED hides the spinner even when no
            // playlist arrived.
            if("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Sync is judged before the playlist is replaced. It holds when the service has no
                // playlist, or when its playlist matches the one this activity is showing.
                if(audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist()
                            .matches(playlist))) {
                    // Activity playlist and service playlist are in sync.
                    playlistInSync = true;
                }

                // Repeat mode is reset to OFF on every load, whatever REPEAT_MODE holds, while
                // shuffle comes from getShuffleMode.
                repeatMode = RepeatMode.OFF;
                shuffleMode = getShuffleMode();

                // Load playlist PlaylistManager handed off.
                newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if(newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);

                    syncPlaylist(Radio30875.this, playlist);
                    refreshListAdapter(getListView());
                    // The loaded playlist is written back to Radio30875_playlist.json.
                    savePlaylist();

                    if(playlistInSync) {
                        // Transfer updated playlist back to service.
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();
                    }

                    // Refresh UI subcomponents
                    refreshPlaybackUi();

                    // A paused service keeps the ticker running after the reload, as the Paused
                    // case in AudioServiceReceiver does.
                    if(audioService != null && isPlaylistActive() &&
                            audioService.getPlaybackState() == PlaybackState.Paused) {
                        startTicker(Radio30875.this);
                    }
                }
            } else if("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action))
            {
                // When no stored playlist could be loaded, expansion from the resource arrays
                // starts instead.
                expandPlaylist();
            } else if("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if(audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist()
                            .matches(playlist))) {
                    // Activity playlist and service playlist are in sync.
                    playlistInSync = true;
                }

                repeatMode = RepeatMode.OFF;
                shuffleMode = getShuffleMode();

                // Load playlist PlaylistManager handed off.
                newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if(newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);

                    syncPlaylist(Radio30875.this, playlist);
                    refreshListAdapter(getListView());

                    if(playlistInSync) {
                        // Transfer updated playlist back to service.
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();
                    }
                }

                // The spinner is hidden even when the broadcast carried no playlist.
                hideRefreshProgress();
            } else if("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing happens.
            } else if("andromeda.galaxy.top.hindi.de.Radio30875.PlaylistManager.broadcast.ERROR".equals(action)) {
                value = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
                if(value != null) {
                    // valueOf throws IllegalArgumentException for a status name PlaylistStatus does
                    // not declare. Only ERROR_EXPANDING has an effect; other statuses are ignored.
                    PlaylistStatus expandStatus = PlaylistStatus.valueOf(value);
                    switch(expandStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns the field as it stands; it may be null, which isCached and the context-menu handlers
     * allow for.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
