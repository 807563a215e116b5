/*
 * Drives a list screen for one radio playlist. It shows the tracks, sends play, pause, stop, skip,
 * cache and ringtone requests to services, and mirrors the bound audio service's state in buttons,
 * title and time text. The playlist comes either straight from string-array resources or, when
 * those resources are expandable, from a playlist manager service that loads a saved JSON copy or
 * expands and saves a fresh one. Results return as broadcasts to receivers that onStart registers
 * and onStop removes. Services are bound in onStart and unbound in onStop, so audioService and
 * cacheService may be null at any moment and nearly every path checks them first.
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

public class Radio30915 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

	/**
	 * Playlist shown in the list; null until a static build or a manager broadcast supplies one.
	 * The receivers replace it, syncServicePlaylist hands the same object to the audio service,
	 * and the adapter, menus and dialogs all read it.
	 */
	Playlist playlist;
	/**
	 * Last text written by setTrackTitle. It is saved and restored across recreation, and compared
	 * with the no-track string to decide whether a title should be blanked.
	 */
	String statusText;

	/**
	 * Main-thread handler used by onPrepareDialog to post track-info error and missing notices
	 * instead of showing them inline.
	 */
	private final Handler handler = new Handler();
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView timeCurrent;
	/**
	 * -1 means not yet chosen; onCreate fills it once from ActionBarHelper.getAccentColor, and
	 * onStart applies it to the action bar again on every start.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerMode playerMode = PlayerMode.STREAM;
	SeekBar seekBar;
	private MenuItem refreshItem;
	private View trackInfoView;

	
	private ImageView albumArt;
	/**
	 * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
	 * and kept across recreation through the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to a list position to get a playlist index and subtracted for the reverse. It is never
	 * assigned in this class, so it stays 0 and positions equal indexes.
	 */
	private int listOffset;
	private boolean configChanging;
	/**
	 * Track-info dialog state: whether the dialog is up, the item being looked up, the task doing
	 * it and the fetched fields. All of it is written in onSaveInstanceState so a recreated dialog
	 * can be refilled.
	 */
	boolean showingTrackInfo;
	CacheStore pendingLoad;
	Cancelable trackTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Cancelable loadTask;
	/**
	 * Set when progress must be shown before the options menu exists; onCreateOptionsMenu applies
	 * it once refreshItem is found. It is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * false, so onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareEnabled = false;
	private boolean playlistIsExpandable;
	private Radio30915$PlaylistManagerReceiver playlistReceiver;
	private Radio30915$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Each flag gates both adding an entry to the long-press menu and acting on it; of the four,
	 * only sharing is on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	boolean timeHidden = false;
	
    /**
     * Builds the share line for one item. It starts with the title, adds any non-empty artist,
     * author and composer in brackets separated by commas, then the URI if the item says to show
     * it; with no title the URI alone is used. For title "Song", artist "A", no author and
     * composer "C" the text is "Song (A, C)" before the listening_to string wraps it. A null item
     * still passes an empty string through that wrapper.
     */
    private String describeItem(AudioItem item) {
        String message = "";
        
        if (item != null) {
            // get item title
            message = item.getTitle();
            if (message != null && message.length() > 0) {
                // append artist(s) if any
                String artists = item.getArtist();
                String author = item.getAuthor();
                String composers = item.getComposer();
                boolean haveArtist = (artists != null && artists.length() > 0);
                boolean haveAuthor = (author != null && author.length() > 0);
                boolean haveComposer = (composers != null && composers.length() > 0);
                if (haveArtist || haveAuthor || haveComposer) {
                    message += " (";
                    if (haveArtist) {
                        message += artists;
                        if (haveAuthor) {
                            message += ", " + author;
                        }
                        if (haveComposer) {
                            message += ", " + composers;
                        }
                    }
                    else if (haveAuthor) {
                        message += author;
                        if (haveComposer) {
                            message += ", " + composers;
                        }
                    }
                    else if (haveComposer) {
                        message += composers;
                    }
                    message += ")";
                }
                // append the item's URI when it is meant to be shown
                if (item.isUriShown()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.getUri();
                }
            }
            else {
                // no title, so just use the file name
                message = item.getUri();
                if (message != null && message.length() > 0) {
                    message = item.getUri();
                }
                else {
                    message = "";
                }
            }
        }
        // format the message
        message = getString(R.string.listening_to, message);
        
        return message;
    }

    /**
     * Checks in this order: external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream and, for TYPE_RINGTONE only, the device has a phone type
     * other than none. Each failure shows a toast and sends nothing. When all pass,
     * SetRingtoneService gets the item, the playlist folder and the type, and its answer goes to
     * the ringtone receiver.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // no ringtones if external storage is not mounted
            String toastMessage = 
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
            return;
        }
        boolean setRingtoneIntent = false;
        AudioItem audioItem = null;
        if (playlist != null) {
            if (playlist.isValidIndex(index))
            {
                audioItem = playlist.getItem(index);
            }
            if (audioItem != null) {
                // can't set live streams!
                if (audioItem.getLoadType().isLiveStream()) {
                    String toastMessage = 
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                    Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                    return;
                }
                // a ringtone can only be set on a device with a phone
                boolean canSetRingtone = true;
                // When no TelephonyManager is returned, canSetRingtone stays true.
                TelephonyManager telephonyManager = 
                        (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    int phoneType = telephonyManager.getPhoneType();
                    canSetRingtone = (phoneType != TelephonyManager.PHONE_TYPE_NONE); 
                }
                // set only if we can set ringtone, or we are setting other ringtone types
                if (canSetRingtone || type != RingtoneManager.TYPE_RINGTONE) {
                    setRingtoneIntent = true;
                }
                else {
                    Toast.makeText(this, 
                                R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, 
                        R.string.error_could_not_get_selected_item, 
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, 
                    R.string.error_no_playlist, 
                    Toast.LENGTH_LONG).show();
        }
        // a service sets the ringtone in the background
        if (setRingtoneIntent) {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        }
    }

    /**
     * Maps the three RingtoneManager types used by the context menu to display names; any other
     * type throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
	    
    /**
     * Asks the playlist manager to read the saved JSON copy under maxAgeMillis. The reply arrives
     * at the playlist receiver as PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which makes it call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Radio30915_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30915_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

	/**
	 * Builds a playlist with only the URI, shuffle and repeat modes and owner, without the track
	 * resources. It then sends that playlist with the four resource array ids so the manager can
	 * fill it and save it after expanding. PLAYLIST_EXPANDED or an ERROR_EXPANDING status later
	 * hides the progress shown here. If the builder returns null, a toast is shown and the adapter
	 * is rebuilt from the playlist already held.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.action.EXPAND",
                                   null,
                                   this,
                                   Radio30915_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
        .withUri("Radio30915/radio_playlist_263172_271569_30915")
                .withExpandMode(ExpandMode.AUTOMATIC)
        .withShuffleMode(getPlaylistMode())
                .withRepeatMode(RepeatMode.OFF)
        .withOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newPlaylist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30915_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30915_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30915_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30915_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30915_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this,
                           R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            // just use static resources to build the list
            setupListAdapter(getListView());
        }
    }

	/**
	 * Creates the PlaylistAdapter on the first call; later calls only swap its playlist, so the
	 * same adapter stays attached across reloads. It then scrolls to the first visible row and
	 * pixel offset that savePreferences stored, both 0 when nothing was saved. A null list view
	 * skips everything.
	 */
	void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30915);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(listIndex, listTop);
            }
        }        
    }
	
	/**
	 * Resolves the shuffle mode in this order: the name setPlaylistMode stored under
	 * PLAYLIST_MODE, then the current playlist's mode, then the service's, then SEQUENTIAL. A
	 * stored name that is not a ShuffleMode constant makes valueOf throw IllegalArgumentException.
	 */
	final ShuffleMode getPlaylistMode() {
        SharedPreferences settings = 
            getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String modeName = settings != null ? settings.getString("PLAYLIST_MODE", null) : null;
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
	 * serviceBinding is set before bindService, so a second onStart does not bind again while the
	 * connection is pending. onStop clears both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * Bound audio service; null while unbound and after onDestroy, so every use is guarded.
	 */
	AudioService audioService;

	private ServiceConnection audioConnection = new Radio30915AudioServiceConnection(this);

    AudioCacheService cacheService;
    boolean cacheServiceConnected;
    private ServiceConnection cacheConnection = new Radio30915CacheServiceConnection(this);

	/**
	 * Repeating task that drives the seek bar through SeekBarUpdater. Receivers start and stop it
	 * on state changes, and onDestroy stops it.
	 */
	RepeatingTask progressUpdater = new RepeatingTask(new SeekBarUpdater(this));

	/**
	 * Posted on timeCurrent one second after updatePlaybackUi sees the service playing.
	 */
	Runnable positionUpdater = new TimeTextUpdater(this);
		
	/**
	 * One toast reused by showToast, so a new mode message replaces the text of the previous one
	 * instead of queuing behind it.
	 */
	private Toast statusToast = null;
	private Radio30915$AudioServiceReceiver audioServiceReceiver;

    /**
     * Picks the share text in this order. First the service's now-playing text, unless it is empty
     * or equals the no-track string, followed by the current item's URI when that item shows it.
     * Next the playlist's current item through describeItem when an index is set. Last the app
     * title. Example: now playing "Station X" with a URI-shown item gives the listening_to text, a
     * space and the URI.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasTrack()) {
        	String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        }
        else if (playlist != null && playlist.getIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeItem(item);
        }        
        if (message.length() == 0) {
            message = 
                getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent intent = null;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Show the refresh menu item as a progress indicator.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Show the refresh menu item in the normal state.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, 
                                    int resultCode, 
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override 
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play first hands this playlist to the service so playback
     * comes from here, then sends the play action with the playlist index, or 0 with no playlist.
     * Prev and next go through the service only when it already plays this playlist; otherwise
     * they just move the local index and redraw the rows. The repeat box cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                    	trackIndex = playlist.getIndex();
                    }
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                    // isPlayingThisPlaylist is true only with a non-null service, so audioService
                    // is non-null in this branch.
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, 
                                       R.string.error_no_playlist, 
                                       Toast.LENGTH_LONG).show();
                    }
            }else if (viewId == R.id.next) {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, 
                                       R.string.error_no_playlist, 
                                       Toast.LENGTH_LONG).show();
                    }
                
            }else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so the toggle turns it off.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            }else if (viewId == R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from OFF and moves to ONE_TRACK.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			// adjust for any earlier items that aren't in the list
			index += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
                if (ringtoneAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
				break;
            case 2:
                if (notificationAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareAllowed) {
                    // handle share
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String message = describeItem(audioItem);
                            // use app name if no item message
                            if (message.length() == 0) {
                                message = 
                                    getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(this, 
                                    R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getLoadType().isLiveStream();
                        trackInfoItem = audioItem;
                        // Dialog 3 is the progress dialog; its onPrepareDialog starts the metadata
                        // lookup for trackInfoItem.
                        showDialog(3);
                    }
                }
                break;
			case 11:
			    if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getLoadType().isLiveStream()) {
                            // A bound cache service is called directly; otherwise an intent starts
                            // the service with the same URI and autoplay flag.
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", 
                                                           null, 
                                                           this,
                                                           AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
        		break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getLoadType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                                           null, 
                                                           this,
                                                           AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 13:
                // cancel download
                if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                }
                break;
            case 14:
    			playTrack(index);
                break;
            case 15:
            	playTrack(index);
            	break;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean pauseThisPlaylist = false;
                    boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentIndex = playlist.isCurrentIndex(index);
                    // Requires both that the service holds this playlist and that the row is its
                    // current index, so pausing any other row does nothing.
                    if (isServicePlaylist && isCurrentIndex) {
                        pauseThisPlaylist = true;
                    }
                    if (pauseThisPlaylist) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean stopThisPlaylist = false;
                    boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentIndex = playlist.isCurrentIndex(index);
                    // Same guard as pause: only the service's current track of this playlist can
                    // be stopped from its row.
                    if (isServicePlaylist && isCurrentIndex) {
                        stopThisPlaylist = true;
                    }
                    if (stopThisPlaylist) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // clear resume data; if this is the current item,
                // clear the service's resume position first
                boolean changed = false;
                if (audioService != null && playlist != null) {
                    boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentIndex = playlist.isCurrentIndex(index);
                    if (isServicePlaylist && isCurrentIndex) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        audioService.clearResumePosition();
                        if (cacheService != null) {
                            cacheService.putInt(playlist.getResumeKey(index), 0);
                        }
                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.putInt(playlist.getResumeKey(index), 0);
                        changed = true;
                    }
                }
                if (changed) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", 
                                                       null, 
                                                       this,
                                                       AudioCacheService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
			}
			// Every recognised group reports handled, even when its guard made it do nothing.
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub controllerStub = (ViewStub)findViewById(R.id.music_controls);
		if (controllerStub != null) {
			controllerStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controllerStub.setInflatedId(-1);
			if (controllerStub.inflate() == null) {
				// no area for controller
				controllerStub.setVisibility(View.GONE);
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getAccentColor(this);
        }
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    // don't show a left action button on this screen
		    ActionBarHelper.setHomeEnabled(actionBar, false);
		    ActionBarHelper.applyAccentColor(actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean hasInfo = false;
		// The keys read here are the ones onSaveInstanceState writes.
		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            hasInfo = (trackInfoItem != null);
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		
        if (!Radio30915_PlaylistManager.isLoading(this)) {
            // see if the playlist is expandable
            playlistIsExpandable = Playlist.isExpandable(this, 
                                                         R.array.Radio30915_track_types, 
                                                         R.array.Radio30915_track_files);
           
            if (playlistIsExpandable) {
                // playlist is expandable, so start the service in case
                // we have to load or expand it
            	needRefreshAction = true;
                // 24*3600*1000 is 86,400,000 ms, one day, and fits in an int. The limit becomes 0
                // while a track-info dialog is showing or its item was restored.
                long maxAge = (!showingTrackInfo && !hasInfo) ? 24*3600*1000 : 0;
                loadPlaylist(maxAge);
            }
            else {
                // just use static resources to build the list
            	playlist = new PlaylistBuilder(this)
                .withUri("Radio30915/radio_playlist_263172_271569_30915")
                .withResources(this,
                                     R.array.Radio30915_track_files,
                                     R.array.Radio30915_track_titles,
                                     R.array.Radio30915_track_descriptions,
                                     R.array.Radio30915_track_types)
                        .withExpandMode(ExpandMode.AUTOMATIC)
                .withShuffleMode(getPlaylistMode())
                        .withRepeatMode(RepeatMode.OFF)
                .withOwner(getClass().getName()).build();
                setupListAdapter(listView);
            }
            
        }
        else {
	       // Only on a fresh start, since a restored bundle already carries these flags.
	       if (savedInstanceState == null) {
	           // need to update activity list if expand request has completed
	           playlistIsExpandable = Playlist.isExpandable(this, 
                       R.array.Radio30915_track_types, 
                       R.array.Radio30915_track_files);
	           needRefreshAction = playlistIsExpandable;
	       }
           if (Radio30915_PlaylistManager.isExpanding(this)) {
            	// show activity progress
               showRefreshProgress();
               
            }
        }

	        // Volume keys on this screen adjust the music stream.
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        ActivityTracker.activityCreated(this);
	        EulaChecker.checkEula(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        // indicate which list item this is for
        // adjust for any earlier items that aren't in the list
        int index = info.position + listOffset;
        
        if (playlist != null)
        {
            if (playlist.isValidIndex(index)) {
                // get title and set it as menu header
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6,
                             info.position, 0, 
                             R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed) {
                    menu.add(1, 
                             info.position, 0, 
                             R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, 
                             info.position, 0, 
                             R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, 
                             info.position, 0, 
                             R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, 
                             info.position, 0, 
                             R.string.audio_context_menu_share);
                }
                
            }
                   
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new Radio30915TrackInfoOkListener(this))
            .setOnCancelListener(new Radio30915TrackInfoCancelListener(this))
            .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio30915TrackInfoProgressCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * Stores the text in statusText even when no view is found, so it is saved and can be shown
     * again. The view is looked up lazily because onStop and playTrack clear the reference.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);                      
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Sends the current playlist to the manager to be written under the same file name that
     * loadPlaylist and expandPlaylist use.
     */
    final void savePlaylist() {
        Intent intent = 
            new Intent("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.action.SAVE", 
                       null, 
                       this, 
                       Radio30915_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", 
                        "Radio30915_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * False when the service or the playlist is missing; otherwise the result of isSamePlaylist
     * against the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        result = playlist.isSamePlaylist(servicePlaylist);
        }
        return result;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for that URI.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedPath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the audio service and keeps the service's playing track selected. The
     * index is carried over when the service holds a playlist other than the playlist field that
     * is still the same list as newPlaylist. The service index is kept if it still points at the
     * playing item; otherwise the playing item is searched by item, then by URI. Example: service
     * index 3 names another item, indexOfItem gives -1, indexOfUri gives 5, so newPlaylist gets
     * index 5. A different list returns without handing over.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isShared();
                if (!servicePlaylist.sameAs((Object)playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // keep the service's current track selected in the new playlist
                    int newIndex = servicePlaylist.getIndex();
                    if (newIndex == -1 
                        || !AudioItem.isSame(servicePlaylist.getItem(newIndex),
                                             audioService.getCurrentItem())) {
                        // search by item first, then by URI
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            newIndex = newPlaylist.indexOfItem(playingItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(playingItem.getUri());
                            }
                        }
                        else {
                            newIndex = -1;
                        }
                    }
                    // set index if we found a valid one
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setIndex(newIndex);
                    }
                }
                // The playback state is copied even when index matching was skipped because the
                // service already held the playlist field.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }
    
    /**
     * Applies the mode to both the screen's playlist and the service's playlist and stores its
     * name under PLAYLIST_MODE, where getPlaylistMode looks first. A null or empty message, as the
     * options menu passes, shows no toast.
     */
    private void setPlaylistMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
        	audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setShuffleMode(mode);
        }
        SharedPreferences settings = 
            getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", 
                                 mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its name under
     * REPEAT_MODE in the same preference file; a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
        audioService.setRepeatMode(mode);
    	}
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences settings = 
            getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", 
                                 mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Creates the shared toast on first use and after that only changes its text and shows it
     * again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
	
	/**
	 * Hides play and shows pause only when the flag is set and the service plays this playlist.
	 * Every other case shows play and hides pause, so another screen's playback never shows a
	 * pause button here.
	 */
	void updatePlayButtons(boolean isPlaying) {
        boolean isPlayingHere = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingHere) {
            	playButton.setVisibility(View.GONE);
            }
            else {
            	playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingHere) {
            	pauseButton.setVisibility(View.VISIBLE);
            }
            else {
            	pauseButton.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Does nothing unless the service plays this playlist. The title is set only when the view
	 * reference was cleared, as onStop and playTrack do. Time text shows the service position, or
	 * 0:00 when the position is -1 or no track is loaded. A playing track schedules
	 * positionUpdater one second later.
	 */
	final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // set track title
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // track is playing, so update the current time periodically
                    if (timeCurrent != null) {
                        int delay = 1000;
                        timeCurrent.postDelayed(positionUpdater, delay);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            
            boolean isPlaying = audioService.isPlaying();
            // update the play buttons
            updatePlayButtons(isPlaying);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        // do the share item first so it's on the left
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = 
                    (ShareActionProvider)item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
            
		inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        // Stop the cancelable task
        if (trackTask != null) {
            trackTask.cancel(true);
            trackTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        progressUpdater.stop();
        if (albumArt != null) {
            albumArt.setImageDrawable(null);
            albumArt.setBackgroundDrawable(null);
            albumArt = null;
        }
    }
	
	/**
	 * Looks the time view up lazily and ignores the text when the layout has none.
	 */
	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.shuffle_mode_on:
			 setPlaylistMode(ShuffleMode.SHUFFLE, null);
			 break;
		case R.id.shuffle_mode_off:
			 setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			 break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		
		case R.id.goto_current_track: 
			// Scrolls only when the service plays a matching playlist with a loaded track; the
			// playlist index minus listOffset gives the row. Otherwise a toast says there is no
			// current track.
			if (playlist != null && audioService != null && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
				// Show the row of the track that the service plays.
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;	
			
		case R.id.refresh:
			// Saving first stores the scroll position that setupListAdapter restores when the
			// expanded playlist arrives.
			savePreferences();
			expandPlaylist();
			handled = true;
			break;	
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;	
			
		case R.id.stop:
			if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
			handled = true;
			break;	

		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		
		super.onPause();
		savePreferences();
        configChanging = false;    
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = 
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    }
                    else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // deal with artist
                View heading = 
                    trackInfoView.findViewById(R.id.artist_heading);
                View line = 
                    trackInfoView.findViewById(R.id.artist_line);
                TextView textView = 
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                }
                else {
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
                // deal with album
                heading = 
                    trackInfoView.findViewById(R.id.album_heading);
                line = 
                    trackInfoView.findViewById(R.id.album_line);
                textView = 
                    (TextView)trackInfoView.findViewById(R.id.album_text);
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
                }
                else {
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
                // deal with year
                heading = 
                    trackInfoView.findViewById(R.id.year_heading);
                line = 
                    trackInfoView.findViewById(R.id.year_line);
                textView = 
                    (TextView)trackInfoView.findViewById(R.id.year_text);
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
                }
                else {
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
                // deal with shoutcast
                heading = 
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                line = 
                    trackInfoView.findViewById(R.id.shoutcast_line);
                textView = 
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                }
                else {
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
                // deal with description
                heading = 
                    trackInfoView.findViewById(R.id.description_heading);
                line = 
                    trackInfoView.findViewById(R.id.description_line);
                textView = 
                    (TextView)trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scrollView = 
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the description
                            // has been laid out.
                            scrollView.post(new ScrollPositionRestorer(this, scrollView));
                        }
                            
                    }
                }
                else {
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
        }
        else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getLoadType().isLiveStream()) {
                    // async load the metadata and show it when available
                    trackInfoItem = item;
                    Radio30915StreamInfoCallback streamCommand = 
                        new Radio30915StreamInfoCallback(Radio30915.this, item);
                    UrlLoadTask urlTask = new UrlLoadTask(streamCommand);
                    trackTask = urlTask;
                    urlTask.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;
                    AudioItem trackItem = item;
                    Radio30915TrackInfoCallback callback = new Radio30915TrackInfoCallback(Radio30915.this, trackItem);
                    if (item.isAsset()) {
                        // read metadata from the asset file
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        trackTask = metadataTask;
                        try {
                            String fileName = item.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // Assets are under the playlist folder when it is non-empty: folder
                            // "audio" and URI "a.mp3" open "audio/a.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            metadataTask.execute(getAssets().openFd(fileName));
                        }
                        catch (IOException e) {
                            // On failure the lookup state is cleared and the error is reported
                            // through the handler.
                            e.printStackTrace();
                            trackTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorNotifier(Radio30915.this, trackItem));
                            }
                        }
                    }
                    else {
                        // read the track directly from a file
                        FileLoadTask fileTask = new FileLoadTask(callback);
                        trackTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            }
            else {
                // no item to look up
                if (handler != null) {
                    handler.post(new TrackInfoMissingNotifier(Radio30915.this));
                }
            }
        }
	}
	
	 @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }
	 
	 @Override
		protected void onRestart() {
			super.onRestart();
			// expand if it has expired
			if (playlistIsExpandable) {
		        ActivityTracker.restartSession();
		        PlaylistStatus statusInt = Radio30915_PlaylistManager.getStatusFromPrefs(this);
		        if (statusInt == PlaylistStatus.EXPANDED) {
		            // need to refresh the playlist if expanded
		            expandPlaylist();
		        }
		        else if (statusInt == PlaylistStatus.SAVED) {
		            long maxAge = 24*3600*1000; // one day in milliseconds
		            // load to check if the cached copy is recent enough
		            loadPlaylist(maxAge);
		        }
		    }
		}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
            ListView listView = getListView();
            // Cleared after use so a later resume keeps the user's current scroll.
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

		ActivityTracker.activityResumed(this);
	}
    
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Cleared again in onPause.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = 
            getListView().onSaveInstanceState();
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);

	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
		playerMode = PodcastPreferences.getPlayerMode(this);
		    
		
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", 
                       null, this, AudioService.class);
            i.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(i, 
                        audioConnection,
                        Context.BIND_AUTO_CREATE);
        }
        // Bound on each start until connected; onStop unbinds and clears the flag.
        if (!cacheServiceConnected) {
            // Bind the audio cache service; its connection sets cacheServiceConnected
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter iFilter = 
                new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio30915$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                AppReceivers.register(this, audioServiceReceiver, iFilter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter iFilter =
                new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio30915$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AppReceivers.register(this, ringtoneReceiver, iFilter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter iFilter = 
                new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_LOADED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio30915$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AppReceivers.register(this, playlistReceiver, iFilter);
            }
        }
        
        
        updatePlaybackUi();
	}

	

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Radio30915_PlaylistManager.isSaving(this)) {
            // save playlist for later, making sure current state is selected
            savePlaylist();
        }
		 if (loadTask != null) {
	            loadTask.cancel(true);
	            loadTask = null;
	        }
		
		
		// serviceBinding is reset as well, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheServiceConnected) {
			unbindService(cacheConnection);
			cacheServiceConnected = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
}

	@Override
	protected void onUserLeaveHint() {
	}

	private void savePreferences() {
		// Stores the first visible row and its top pixel offset, which setupListAdapter reads,
		// plus the playlist's player state and index. A list with no children saves an offset of
		// 0.
		int listIndex =getListView().getFirstVisiblePosition();
		View lastView = getListView().getChildAt(0);
		int listTop = (lastView == null) ? 0 : lastView.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", 
                                     playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getIndex());
				}
				editor.commit();
			}
			
		}		
	}

	
	/**
	 * Sets the playlist index, then takes the item at the same index from the adapter. With an
	 * item and a service, it hands the playlist to the service, turns off auto-resume and sends
	 * the play action with that index. If the service is not yet connected, the same intent is
	 * used to bind it; otherwise the UI is refreshed now.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
            playlist.setIndex(index);
        }
        
        AudioItem item = null;
        item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
        	
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();

            audioService.setAutoResume(false);

            Intent intent = 
            		new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
            startService(intent);

            // force the track title to be refreshed
            trackTitleView = null;

            // serviceBinding is set before binding, as in onStart.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                // check the state
                updatePlaybackUi();
            }
        }
	}

    /**
     * Returns null while the cache service is unbound.
     */
    public AudioCacheService getAudioCacheService() {
        return cacheService;
    }
}
