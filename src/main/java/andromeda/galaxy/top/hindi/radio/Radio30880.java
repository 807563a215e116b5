/*
 * Runs a radio playlist screen: it builds or loads a playlist, shows it in a list, and drives an
 * audio service and an audio cache service through bound connections and start-service intents.
 * Loading and expanding the playlist is handed to a playlist manager service, and
 * PlaylistManagerReceiver applies its result broadcasts to the list and, when the service plays
 * the same list, to the service too. Playback state flows back through AudioServiceReceiver
 * broadcasts, which update the title, time, seek bar and play/pause buttons. Services are bound
 * and receivers registered in onStart and released in onStop, so the broadcast-driven updates only
 * arrive between those two calls. Track details are fetched by background tasks started when the
 * progress dialog is prepared, and their text fields are kept across recreation through the saved
 * instance state.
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
import android.text.format.DateUtils;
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
 * Also serves as a CacheOwner: getAudioCacheService at the end returns the bound cache service, or
 * null while it is not bound.
 */
public class Radio30880 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
    /**
     * Keys for the saved instance state. onSaveInstanceState writes them all and onCreate reads
     * them back, except LIST_STATE_KEY, which onRestoreInstanceState reads so onResume can hand it
     * to the list view.
     */
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_VIEW_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String START_REFRESH_ON_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ON_READY = "NeedRefreshAction";
    private static final String IS_EXPANDABLE_PLAYLIST = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String LIST_STATE_KEY = "listState";
    
    /**
     * The metadata load started from onPrepareDialog for dialog 3. It is cancelled in onDestroy
     * and dropped when an asset cannot be opened.
     */
    Cancelable infoTask;
    /**
     * Decides whether onPrepareDialog fills the info dialog's fields and whether
     * onSaveInstanceState records its scroll offset. onCreate also uses it to choose the maximum
     * age passed to loadPlaylist.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog's scroll view, saved in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    CacheStore infoLoader;
    private boolean retainingConfig;
    private LegacyCacheStateUpdateTask backgroundTask;
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the options menu exists. onCreateOptionsMenu
     * replays the spinner once refreshMenuItem is found, and hideRefreshProgress clears the flag.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps its refresh item. It is true for expandable playlists, and
     * when it is false onCreateOptionsMenu removes the item and leaves refreshMenuItem null.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources need the playlist manager to load or expand them. It controls
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle. AudioServiceReceiver compares it with the no_track string
     * to decide whether a stale title should be blanked.
     */
    String statusText;
    private Parcelable listState;
    /**
     * The value -1 marks the accent colour as not yet read. onCreate replaces it with the colour
     * from ActionBarHelper.
     */
    int themeColor = -1;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * These flags decide which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them. Only sharing starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean timeHidden = false;
    /**
     * A single Toast that showToast creates lazily and reuses for shuffle and repeat messages.
     */
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView albumArtView;
    private TextView trackTitleView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private PlayerMode playbackSource = PlayerMode.STREAM;
    /**
     * Added to list positions to turn them into playlist indices, and subtracted again when a
     * playlist index is turned back into a list row in goto_current_track.
     */
    private int playlistOffset;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Binding state for the two services. bindRequested is set before bindService so that onStart
     * does not bind the audio service a second time before serviceBound is reported. onStop clears
     * both audio flags together.
     */
    boolean cacheBound;
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The track whose details were requested. It is kept in the saved state, so an interrupted
     * lookup is restarted when the activity is recreated.
     */
    AudioItem trackInfoItem;
    /**
     * Created with the activity, so runnables posted to it from onPrepareDialog run on the UI
     * thread after the current call returns.
     */
    private final Handler mainHandler = new Handler();
    private ServiceConnection audioConnection = new AudioServiceConnection4(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection11(this);
    
    Playlist playlist;
    
    /**
     * Repeats the blink runnable while playback is paused. startBlinking starts it, and
     * stopPositionUpdater and onDestroy stop it.
     */
    RepeatingTask stateController = new RepeatingTask(new BlinkIndicatorRunnable(this));
    /**
     * Posted on currentTimeView one second after updatePlaybackUi sees the service playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable5(this);
    
    
    /**
     * A BroadcastReceiver for broadcasts of the {@link AudioCacheService}.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio30880 radio;
        
        /**
         * Called when the {@link AudioCacheService} broadcasts a status change.
         * No action is taken here.
         */
        @Override
      public void onReceive(Context context, Intent intent)
      {
      }
    }
    
    
    /**
     * A BroadcastReceiver for the broadcasts of the {@link SetRingtoneService}.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio30880 radio;
        
        /**
         * Creates a new BroadcastReceiver to accept broadcasts from the
         * {@link SetRingtoneService} linked to this activity.
          */
        public SetRingtoneReceiver(Radio30880 radioActivity)
        {
            super();
            radio = radioActivity;
        }
        
        /**
         * Called when the {@link SetRingtoneService} broadcasts a status 
         * change (which may be to signal an error condition). Neither case
         * needs any handling here.
         */
        @Override
      public void onReceive(Context context, Intent intent)
      {
            String action = intent.getAction();
            
            if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action))
            {
            }
      }
    }
    
    
    /**
     * A Receiver for broadcasting messages from {@link AudioService} to update the
     * UI state of interface to match the state of the service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio30880 radio;
        
        /**
         * Creates a new AudioServiceReceiver to monitor the given activity.
         */
        public AudioServiceReceiver(Radio30880 radioActivity)
        {
            super();
            radio = radioActivity;
        }
        
        /**
         * Called when the {@link AudioService} broadcasts an update.
         */
        @Override
      public void onReceive(Context context, Intent intent)
      {
            String action = intent.getAction();
            // Every broadcast is ignored unless this activity's playlist is the one the service
            // plays, so another screen's playback cannot change these controls.
            if (radio.isCurrentPlaylistPlaying())
            {
                if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action))
                {
                    // The extra must name a PlaybackState constant. Enum.valueOf throws on a null
                    // or unknown name, and nothing here catches that.
                    String stateName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
                    
                    switch (Enum.valueOf(PlaybackState.class, stateName))
                    {
                        // While a track is being prepared, the title shows the service's
                        // now-playing text, pause is shown, blinking stops, and the time and seek
                        // bar go back to zero.
                        case Preparing:
                            if (radio.audioService != null)
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            radio.updatePlayPauseButtons(true);
                            radio.stopPositionUpdater();
                            // Clear progress bar and timer display
                            if (radio.seekBar != null)
                                radio.seekBar.setProgress(0);
                            radio.setCurrentTimeText("0:00");
                            break;
                        // On stop the title is cleared only when it holds real text. If statusText
                        // already equals no_track, that placeholder stays.
                        case Stopped:
                            // Clear progress bar and timer display
                            radio.resetSeekBar();
                            radio.updatePlayPauseButtons(false);
                            radio.stopPositionUpdater();
                            // Clear last shoutcast track
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                            {
                                radio.setTrackTitle("");
                            }
                            break;
                        // updatePlaybackUi may post the one-second position updater.
                        // stopPositionUpdater then stops only the blink task and makes the time
                        // view visible again, so the two steps do not cancel each other.
                        case Playing:
                            radio.updatePlaybackUi();
                            
                            radio.updatePlayPauseButtons(true);
                            // Cancel blinking playback symbol
                            radio.stopPositionUpdater();
                            break;
                        // On pause the play button comes back and the blink task starts, which
                        // stopPositionUpdater later undoes.
                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            // Start blinking indicator
                            radio.startBlinking();
                            break;
                        default:
                            break;
                    }
                    // Redraws the rows so any state shown per row follows the new playback state.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
                {
                    // Update time and progress bar
                    if (radio.seekBar == null)
                    {
                        // Without a seek bar only the time text changes. The extra defaults to 0,
                        // which shows the same time as a reset.
                        int currentPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                        radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
                    }
                    else
                    {
                        int currentPosition = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(currentPosition);
                        radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
                    }
                }
                else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    // Update the metadata display
                    String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows the no_track placeholder rather than a blank
                    // title.
                    if (text == null || text.length() == 0)
                        text = radio.getString(R.string.no_track);
                    else
                    {
                        // Late metadata that arrives after the service has stopped is replaced by
                        // an empty title, unless the title already shows no_track.
                        if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
                                radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            text = "";
                        }
                    }
                    radio.setTrackTitle(text);
                }
                else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action))
                {
                    // Nothing to do on a track change
                }
                else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
                {
                    // Display an error message
                    String error = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
                    // A null error message leaves the current title in place.
                    if (error != null)
                        radio.setTrackTitle(error);
                }
            }
        }
    }
    
    /**
     * A BroadcastReceiver for the {@link Radio30880_PlaylistManager} service.
     * <p/>
     * An instance with a reference to this activity is registered in
     * {@link #onStart()} and removed in {@link #onStop()}.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio30880 radio;
        
        /**
         * Creates a new BroadcastReceiver to listen to the PlaylistManager 
         * service for results and report updates.
         */
        public PlaylistManagerReceiver(Radio30880 radioActivity)
        {
            super();
            radio = radioActivity;
        }

        /**
         * In which the Playlist object returned by the service is applied to the
         * list view.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Get the Intent action
            String action = intent.getAction();
            
            // Handles LOADED and EXPANDED alike: the received list replaces the activity's
            // playlist and may replace the service's. A NOT_LOADED result falls through to
            // expandPlaylist, so a missing or too old saved file leads to a fresh expansion.
            if ("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Apply the playlist
                Playlist playlist;
                // Computed before radio.playlist is replaced, so it compares the service's list
                // with the old playlist. If the service has no list, or plays this one, the new
                // list is handed to it further down.
                boolean reattach = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameList(radio.playlist)));
                // Received lists always get repeat OFF and the shuffle mode from getShuffleMode,
                // so a saved shuffle preference overrides whatever the file held.
                RepeatMode mode = RepeatMode.OFF;
                ShuffleMode modeShuffle = radio.getShuffleMode();
                
                playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (playlist != null)
                {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(mode);
                    radio.playlist.setShuffleMode(modeShuffle);
                    // applyPlaylist syncs the current index with the service, restoreListState
                    // binds the adapter and scroll position, and savePlaylist writes the list back
                    // to Radio30880_playlist.json.
                    radio.applyPlaylist(radio.playlist);
                    radio.restoreListState(radio.getListView());
                    radio.savePlaylist();
                    
                    // Reattaching makes the service follow the new list object, so indices and
                    // track items come from the list shown on screen.
                    if (reattach)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                    
                    // Update the display
                    radio.updatePlaybackUi();
                    // The blink only restarts if the service is still paused on this same list
                    // once the new playlist is applied.
                    if (radio.audioService != null && radio.isCurrentPlaylistPlaying())
                    {
                        // Restart the blinking indicator, if necessary
                        if (radio.audioService.getState() == PlaybackState.Paused)
                            radio.startBlinking();
                    }
                }
            }
            else if ("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Expand the playlist
                radio.expandPlaylist();
            }
            else if ("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Apply the playlist
                Playlist playlist;
                // Same steps as LOADED except that nothing is saved here, because expandPlaylist
                // already asked the manager to save after expanding.
                boolean reattach = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameList(radio.playlist)));
                RepeatMode mode = RepeatMode.OFF;
                ShuffleMode modeShuffle = radio.getShuffleMode();
                
                playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (playlist != null)
                {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(mode);
                    radio.playlist.setShuffleMode(modeShuffle);
                    radio.applyPlaylist(radio.playlist);
                    radio.restoreListState(radio.getListView());
                    if (reattach)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                }
                
                // The spinner is hidden even when the broadcast held no playlist, so a failed
                // expansion does not leave it running.
                radio.hideRefreshProgress();
            }
            else if ("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
                
                if (message != null)
                {
                    // The status must name a PlaylistStatus constant. Only ERROR_EXPANDING has a
                    // reaction, which is stopping the refresh spinner.
                    PlaylistStatus status = Enum.valueOf(PlaylistStatus.class, message);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    
    /**
     * Returns a display description for the given track.
     */
    private String describeTrack(AudioItem track)
    {
        // Starts empty so that a null track still gives a valid string for R.string.listening_to.
        String trackName = "";
        
        if (track != null)
        {
            String trackTitle = track.getTitle();
            
            if (trackTitle != null && trackTitle.length() > 0)
            {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                
                trackName = trackTitle;   
                
                // Any present fields are joined with ", " inside parentheses. For example, title
                // "Song", artist "A", no album and year "1999" give "Song (A, 1999)".
                if (haveArtist || haveAlbum || haveYear)
                {
                    trackName += " (";
                    if (haveArtist)
                    {
                        trackName += artist;
                        if (haveAlbum)
                            trackName += ", " + album;
                        if (haveYear)
                            trackName += ", " + year;
                    }
                    else if (haveAlbum)
                    {
                        trackName += album;
                        if (haveYear)
                            trackName += ", " + year;
                    }
                    else if (haveYear)
                        trackName += year;
                    trackName += ")";
                }
                if (track.isUriShareable())
                {
                    if (trackName.length() > 0)
                        trackName += " ";
                    trackName += track.getUri();
                }
            }
            else
            {
                // Without a title the URI alone is used, and if that is empty too the name stays
                // "".
                String uri = track.getUri();
                
                if (uri != null && uri.length() > 0)
                    trackName = track.getUri();
            }
        }
        
        // Every branch ends up formatted into listening_to, so callers never see the bare track
        // name.
        trackName = getString(R.string.listening_to, trackName);
        return trackName;
    }
    
    /**
     * Sets the {@link AudioItem} selected in the {@link ListView} as the
     * ringtone for the associated media type.
     * 
     * @param listIndex  The index of the item selected from the list.
     * @param type       The ringtone type (i.e. ringtone, notification or alarm).
     */
    private void setAsRingtone(int listIndex, int type)
    {
        // External storage is required
        String externalStorage = Environment.getExternalStorageState();
        // The checks run in order: mounted storage, a valid selected item, not a live stream, and
        // telephony for the ringtone type. The first one that fails shows a toast and returns
        // before the service starts.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorage))
        {
            Toast.makeText(
                this, 
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
                Toast.LENGTH_LONG
            ).show();
            return;
        }
        
        // Get the selected item
        AudioItem selected = null;
        
        if (playlist != null)
        {
            // An invalid index leaves selected null, which gives the "could not get selected item"
            // toast.
            if (playlist.isValidIndex(listIndex))
                selected = playlist.getItem(listIndex);
            
            if (selected != null)
            {
                // Live streams cannot be used
                if (selected.getTrackType().isStream())
                {
                    // getRingtoneTypeName throws for any type other than the three RingtoneManager
                    // constants, so callers must pass one of those.
                    Toast.makeText(
                        this, 
                        getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
                        Toast.LENGTH_LONG
                    ).show();
                    return;
                }
                
                // Check for telephony support
                TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                // With no TelephonyManager the device is treated as having telephony. Only a phone
                // type of NONE blocks ringtones, while notification and alarm sounds stay allowed.
                boolean telephonyEnabled = (telephonyManager == null) ? true : (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                
                if (!telephonyEnabled && type == RingtoneManager.TYPE_RINGTONE)
                {
                    Toast.makeText(
                        this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG
                    ).show();
                    return;
                }
                
                // Hand the item to the ringtone service
                Intent i = new Intent(this, SetRingtoneService.class);
                // The playlist folder goes along with the item so SetRingtoneService can find the
                // track's file relative to it.
                i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", selected);
                i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                startService(i);
            }
            else
            {
                // Could not get selected item
                Toast.makeText(
                    this, 
                    R.string.error_could_not_get_selected_item, 
                    Toast.LENGTH_LONG
                ).show();
                return;
            }
        }
        else
        {
            // Could not get playlist
            Toast.makeText(
                this, 
                R.string.error_no_playlist, 
                Toast.LENGTH_LONG
            ).show();
            return;
        }
    }
    
    /**
     * Attempt to load the playlist from an existing playlist file.
     */
    private void loadPlaylist(long maxAge)
    {
        // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
        // PlaylistManagerReceiver handles. maxAge is passed on unchanged.
        Intent i = new Intent("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.action.LOAD", null, this, Radio30880_PlaylistManager.class);
        
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30880_playlist.json");
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(i);
    }

    /**
     * Attaches the playlist to the given {@link ListView} and restores its
     * scroll position from preferences.
     * 
     * @param list  The ListView to restore state to.
     */
    private void restoreListState(ListView list)
    {
        if (list != null)
        {
            // The adapter is created once and afterwards only given the new playlist, so the list
            // view keeps its adapter across reloads.
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30880));
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // Restore position and selection state
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // Reads the scroll position written by savePlaylistState. Index 0 with offset 0
                // puts the first row at the top when nothing was saved.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Changes the mode in three places: the local playlist, the list currently held by the audio
     * service (which may be a different list), and the PLAYLIST_MODE preference that
     * getShuffleMode reads first.
     */
    private void setShuffleMode(ShuffleMode mode, String toast)
    {
        if (playlist != null)
            playlist.setShuffleMode(mode);
        // And update the service, if present
        Playlist serviceList;
        
        if (audioService != null)
            serviceList = audioService.getPlaylist();
        else
            serviceList = null;
        
        if (serviceList != null)
            serviceList.setShuffleMode(mode);
        // Save the new state to preferences
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                // Stores the enum name so ShuffleMode.valueOf in getShuffleMode can read it back.
                // commit writes synchronously before the toast is shown.
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (toast != null && toast.length() > 0)
            showToast(toast);
    }

    /**
     * Changes the service, the local playlist and the REPEAT_MODE preference. A null or empty
     * toast text changes the mode without any message.
     */
    private void setRepeatMode(RepeatMode repeat, String toast)
    {
        // Update the service, if present
        if (audioService != null)
            audioService.setRepeatMode(repeat);
        
        // Save the new state to our playlist
        if (playlist != null)
            playlist.setRepeatMode(repeat);
        // Save the new state to preferences
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("REPEAT_MODE", repeat.name());
                ed.commit();
            }
        }
        
        if (toast != null && toast.length() > 0)
            showToast(toast);
    }

    /**
     * Reusing one Toast means repeated taps replace the message on screen rather than queueing
     * several toasts.
     */
    private void showToast(String toast)
    {
        if (toast != null && toast.length() > 0)
        {
            // Reuse a single toast
            if (this.toast == null)
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            
            if (this.toast != null)
            {
                this.toast.setText(toast);
                this.toast.show();
            }
        }
    }

    /**
     * Update the UI to reflect activity playing/stopped state.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        // Playing only counts when this screen's playlist is the service's, so exactly one of play
        // and pause is visible and play shows whenever another list is playing.
        boolean isPlaying = (playing && isCurrentPlaylistPlaying());
        
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether a cached copy of the given URI exists on storage.
     */
    boolean isCached(String uri)
    {
        // Needs the bound cache service to work out the cached path. While unbound, or for a null
        // or empty URI, it returns false without touching storage.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Plays the track at the given position in the current playlist.
     * 
     * @param index  The zero-based track index in this {@link Radio30880}'s
     *               playlist.
     */
    private void playTrack(int index)
    {
        // Update the playlist
        if (playlist != null)
            playlist.setCurrentIndex(index);
        
        // Reads the item through the adapter at the same index that was just made current in the
        // playlist.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        
        // Start playback through the audio service
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-advance is switched off before the play intent, so the service plays the chosen
            // track on request.
            audioService.setAutoAdvance(false);
           Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
            startService(i);
            // Clear track title
            trackTitleView = null;
            
            // Bind the audio service if necessary
            if (!serviceBound)
            {
                // The same play intent is used for binding, so the first tap also binds the
                // service. The screen refreshes later through the connection and broadcasts, not
                // here.
                bindRequested = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                // Because trackTitleView was just cleared, updatePlaybackUi sees it as null and
                // sets the title from the service's now-playing text.
                updatePlaybackUi();
            }
        }
    }
    
    /**
     * Hands a new playlist to the audio service while keeping its current track. Nothing happens
     * without a service or playlist. If the service plays a different list, the method returns
     * before handing anything over.
     */
    private void applyPlaylist(Playlist playlist)
    {
        Playlist serviceList;
        
        if (audioService != null && playlist != null)
        {
            serviceList = audioService.getPlaylist();
            if (serviceList != null)
            {
                Playlist.getActive();
                
                // The comparison uses the field this.playlist while the next check uses the
                // parameter. Every caller shown passes the field, so both refer to the same list.
                if (!serviceList.matches((Object) this.playlist))
                {
                    if (serviceList.isSameList(playlist))
                    {
                        int index = -1;
                        
                        index = serviceList.getCurrentIndex();
                        // The service's index is trusted only if the item at that index is the
                        // item the service plays. Otherwise the current item is looked up in the
                        // new list, first as an item and then by URI. For example, a track at
                        // index 4 that moved to 6 is found again at 6.
                        if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem()))
                        {
                            AudioItem item = audioService.getCurrentItem();
                            
                            if (item != null)
                            {
                                index = playlist.indexOf(item);
                                if (index == -1)
                                    index = playlist.indexOfUri(item.getUri());
                            }
                            else
                            {
                                index = -1;
                            }
                        }
                        // An index of -1, or one outside the new list, leaves the playlist's own
                        // current index alone.
                        if (playlist.isValidIndex(index))
                            playlist.setCurrentIndex(index);
                    }
                    else
                    {
                        return;
                    }
                }
                
                // Copies the service's playback state into the new list so its rows can show which
                // track is playing or paused.
                playlist.setPlaybackState(audioService.getState());
            }
            // Reached when the service has no list or its list matches this one. In both cases the
            // new list replaces the service's list and refresh applies it.
            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
        return;
    }

    /**
     * The TextView is looked up once and cached. Before the controls are inflated the lookup
     * returns null and the text is dropped.
     */
    void setCurrentTimeText(String time)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }
    
    /**
     * A utility to get a text name for a ringtone type.
     * 
     * @param type  The type constant for a ringtone type.
     * 
     * @return String  The text name of the ringtone type.
     */
    private String getRingtoneTypeName(int type)
    {
        // Maps the three RingtoneManager types to display names. Any other value throws
        // IllegalArgumentException, including when building an error toast.
        String name = null;
        
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return name;
    }
    
    
    /**
     * statusText is updated even when no title view exists yet, so the text survives to
     * onSaveInstanceState and is applied again in onCreate.
     */
    private void setTrackTitle(String title)
    {
        // Update the displayed status title
        statusText = title;
        
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }
    
    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and shows the
     * refresh spinner. The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    final void expandPlaylist()
    {
        Intent i = new Intent("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.action.EXPAND", null, this, Radio30880_PlaylistManager.class);
        // The built playlist is only a template carrying folder and modes. The manager fills in
        // the tracks from the four resource array ids added below.
        Playlist source = new PlaylistBuilder(this)
            .setFolder("Radio30880/radio_playlist_263172_271569_30880")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        
        if (source != null)
        {
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", source);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30880_track_files);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30880_track_titles);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30880_track_descriptions);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30880_track_types);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30880_playlist.json");
            // Saving after expansion is why the EXPANDED branch of PlaylistManagerReceiver does
            // not call savePlaylist itself.
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(i);
            
            // Show progress bar
            showRefreshProgress();
        }
        else
        {
            // If no template could be built, the list is rebound to whatever playlist is already
            // held, so the screen stays usable.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Returns the shuffle mode for new playlists, which is
     * {@link ShuffleMode#SEQUENTIAL}.
     * 
     * @return ShuffleMode
     */
    final ShuffleMode getShuffleMode()
    {
        // The mode comes from the first available source: the saved PLAYLIST_MODE preference, the
        // local playlist, the audio service, and SEQUENTIAL as the last fallback.
        String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // An unknown saved name makes ShuffleMode.valueOf throw rather than fall back.
        ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
        
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getShuffleMode();
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = ShuffleMode.SEQUENTIAL;
        }
        
        return mode;
    }
    
    private void savePlaylistState()
    {
        // Save the list state to the activity's preferences
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // listTop is the pixel offset of the first visible row. A row scrolled 12 pixels off the
        // top gives -12, which setSelectionFromTop restores exactly.
        int listTop = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                // Add the scroll state
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);
                // Add the player state
                if (playlist != null)
                {
                    // The player state and current track are stored next to the scroll position
                    // under playerState and currentTrack, only when a playlist exists.
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * Returns a flag that indicates if the current playlist for this
     * activity is the same as the audio service playlist.
     * 
     * @return boolean  <code>true</code> if the playlist is the one controlling
     *                  the audio service, <code>false</code> otherwise.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        // Compares lists with isSameList, so a different object holding the same list still counts
        // as playing.
        return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
    }
    
    /**
     * The share text follows a priority: the service's now-playing text plus a shareable URI, then
     * a description of the playlist's current item, then the app title in listening_to.
     */
    private Intent createShareIntent()
    {
        String share = "";
        
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackInfo = audioService.getNowPlayingText();
            // Text equal to the no_track placeholder is left out, so sharing never says "listening
            // to" that placeholder.
            if (trackInfo != null && trackInfo.length() > 0 && !trackInfo.equals(getString(R.string.no_track)))
                share = getString(R.string.listening_to, trackInfo);
            AudioItem episode = audioService.getCurrentItem();
            if (episode != null && episode.isUriShareable())
            {
                if (share.length() > 0)
                    share += " ";
                share += episode.getUri();
            }
        }
        else
        {
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                share = describeTrack(playlist.getCurrentItem());
            }
        }
        // Empty share text falls back to the app title tinted with themeColor, so ACTION_SEND
        // never carries an empty message.
        if (share.length() == 0)
            share = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share);
        return intent;
    }

    /**
     * Stops the blinking indicator and shows the current time again.
     */
    private void stopPositionUpdater()
    {
        // Does nothing until currentTimeView has been looked up, for example by
        // setCurrentTimeText, because it also has to make that view visible again.
        if (stateController != null && currentTimeView != null)
        {
            stateController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Starts the blinking indicator.
     */
    private void startBlinking()
    {
        if (stateController != null)
            stateController.start();
    }
    
    /**
     * Before the options menu exists there is no item to hold the spinner, so the request is kept
     * in refreshPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }
    
    /**
     * Also clears refreshPending, so a menu created later does not start a spinner that is no
     * longer wanted.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Resets the position indicator and seek bar to their zero positions.
     */
    private void resetSeekBar()
    {
        // Looks up the seek bar once and caches it. onStop clears it, so it is looked up again
        // after a restart.
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    final void updatePlaybackUi()
    {
        // Only runs while this screen's playlist is the one the service plays. Otherwise the
        // controls stay as they are.
        if (audioService != null && isCurrentPlaylistPlaying())
        {
            if (audioService.hasCurrentTrack())
            {
                // Update the track info text
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                
                // A position of -1 from the service shows as "0:00". Any other value goes through
                // TimeFormatter.
                int updateTime = audioService.getPosition();
                if (updateTime != -1)
                    setCurrentTimeText(TimeFormatter.format(updateTime));
                else
                    setCurrentTimeText("0:00");
                // The position updater is posted only while playing and only once the time view is
                // known. The buttons are then set from the service's isPlaying.
                if (audioService.isPlaying())
                {
                    if (currentTimeView != null)
                       currentTimeView.postDelayed(positionUpdater, 1000);
                }
            }
            else
            {
                // No track is playing
                setCurrentTimeText("0:00");
            }
            // Update play/pause buttons as necessary
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Sends the current playlist to the manager to write to the same file that loadPlaylist reads.
     * Completion comes back as PLAYLIST_SAVED, which needs no handling.
     */
    final void savePlaylist()
    {
        Intent i = new Intent("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.action.SAVE", null, this, Radio30880_PlaylistManager.class);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30880_playlist.json");
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(i);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        // The tracker is told about the back press before the framework handles it, which may
        // finish the activity.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v)
    {
        // All control taps arrive here by view id. Only play, pause and stop get their listener in
        // onCreate, and the other ids are handled if any view with them calls this method.
        if (v != null)
        {
            int id = v.getId();
            
            if (id == R.id.play)
                // Play
            {
                if (audioService != null)
                {
                    // Play always hands this screen's playlist to the service first, so pressing
                    // play takes over playback from another list.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    
                    // The current index is passed as the track to play. It is 0 without a playlist
                    // and -1 when the list has no current track.
                    i.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            }
            else if (id == R.id.pause)
                // Pause
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    
                    startService(i);
                }
            }
            else if (id == R.id.stop)
                // Stop
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    
                    startService(i);
                }
            }
            else if (id == R.id.prev)
                // Previous track
            {
                // While the service plays this list, prev and next go to the service. Otherwise
                // they only move the local cursor and redraw the rows without starting playback.
                if (isCurrentPlaylistPlaying())
                {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
                // Next track
            {
                if (isCurrentPlaylistPlaying())
                {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
                // Shuffle
            {
                // Toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL counts as
                // on and switches to SEQUENTIAL.
                ShuffleMode current = getShuffleMode();
                
                if (current == ShuffleMode.SEQUENTIAL)
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                else
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
            }
            else if (id == R.id.indicator_repeat_box)
                // Repeat
            {
                // Each tap moves to the next mode: OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
                // and ALL_TRACKS back to OFF. Without a playlist it starts from OFF.
                RepeatMode current = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                
                switch (current)
                {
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
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result;
        // Context menu items use the list position as their id and the action as their group, so
        // the id gives the row and the group gives the action.
        int index = item.getItemId();
        
        if (index != -1)
        {
            // For example, row 2 with playlistOffset 5 becomes playlist index 7.
            index += playlistOffset;
            
            switch (item.getGroupId())
            {
                case 1:
                    // Set as ringtone
                    if (ringtoneEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    result = true;
                    break;
                case 2:
                    // Set as notification sound
                    if (notificationEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    result = true;
                    break;
                case 3:
                    // Set as alarm sound
                    if (alarmEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    result = true;
                    break;
                case 4:
                    // Share
                    if (shareEnabled)
                    {
                        Intent share = null;
                        
                        // Get the selected item
                        AudioItem selected = null;
                        if (playlist != null)
                        {
                            selected = playlist.getItem(index);
                            
                            if (selected != null)
                            {
                                String description = describeTrack(selected);
                                if (description.length() == 0)
                                    description = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
                                
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, description);
                            }
                            else
                            {
                                // Could not get selected item
                                Toast.makeText(
                                    this, 
                                    R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                        else
                        {
                            // Could not get playlist
                            Toast.makeText(
                                this, 
                                R.string.error_no_playlist, 
                                Toast.LENGTH_LONG
                            ).show();
                        }
                        if (share != null)
                            startActivity(share);
                    }
                    result = true;
                    break;
                case 6:
                    // Track info
                    if (playlist != null)
                    {
                        // Get the selected item
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            selected.getTrackType().isStream();
                            // Stores the item for onPrepareDialog and shows dialog 3, the progress
                            // dialog. Preparing that dialog starts the metadata load.
                            trackInfoItem = selected;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                case 11:
                    // Download now (and play)
                    if (playlist != null)
                    {
                        // Get the selected item
                        AudioItem selected = playlist.getItem(index);
                        // Only cacheable tracks that are not streams are downloaded. When the
                        // cache service is bound it is called directly, otherwise an intent starts
                        // it. Group 11 autoplays the download and group 12 does not.
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isStream())
                        {   
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(selected.getUri(), false, true);
                            }
                            else
                            {
                                Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                
                                i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selected.getUri());
                                i.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    result = true;
                    break;
                case 12:
                    // Download in background
                    if (playlist != null)
                    {
                        // Get the selected item
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isStream())
                        {   
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(selected.getUri(), false, false);
                            }
                            else
                            {
                                Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                
                                i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selected.getUri());
                                i.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    result = true;
                    break;
                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null)
                    {
                        // Get the selected item
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {   
                            // Cancelling needs the bound cache service. While unbound this entry
                            // does nothing.
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    result = true;
                    break;
                case 14:
                    playTrack(index);
                    result = true;
                    break;
                case 15:
                    playTrack(index);
                    result = true;
                    break;
                case 16:
                    // Pause and stop apply only to the row that is the current track of the list
                    // the service plays. Other rows are ignored.
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    result = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.refresh();
                            audioService.setAutoAdvance(false); 
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    result = true;
                    break;
                case 18:
                    // Reset status
                    if (audioService != null && playlist != null)
                    {
                        boolean updated;
                        
                        // For the track now playing, the service also resets its current item. For
                        // any other row only the value stored for its URI in the cache service is
                        // set to 0. The rows are redrawn only when something was changed.
                        if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.refresh();
                            audioService.setAutoAdvance(false); 
                            audioService.resetCurrentItem();
                            
                            if (audioCacheService != null)
                                audioCacheService.putInt(playlist.getItemUri(index), 0);
                            updated = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.putInt(playlist.getItemUri(index), 0);
                            updated = true;
                        }
                        else
                        {
                            updated = false;
                        }
                        // Update playlist display
                        if (updated)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    result = true;
                    break;
                case 19:
                    // Remove from cache
                    if (playlist != null)
                    {
                        // Get the selected item
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            if (audioCacheService != null)
                            {
                                // Like the downloads, deletion uses the bound service when
                                // possible and otherwise starts the cache service with a DELETE
                                // action.
                                audioCacheService.deleteItem(selected.getUri());
                            }
                            else
                            {
                                Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                
                                i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selected.getUri());
                                startService(i);
                            }
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before the ViewStub and buttons can be found below.
        setContentView(R.layout.audio_list);
        boolean restoringTrackInfo = false;
        
        // Inflate the controls layout
        ViewStub vsStub = (ViewStub)findViewById(R.id.music_controls);
        if (vsStub != null)
        {
            // The stub is filled with the radio controls layout. NO_ID keeps the inflated view's
            // own id, so the buttons are found by their layout ids.
            vsStub.setLayoutResource(R.layout.radio_controls);
            vsStub.setInflatedId(View.NO_ID);
            View inflated = vsStub.inflate();
            
            if (inflated == null)
                vsStub.setVisibility(View.GONE);
        }
        // Only play, pause and stop get this activity as their click listener here.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        // Reads the accent colour once. onStart applies it to the action bar again on every start.
        if (themeColor == -1)
            themeColor = ActionBarHelper.getAccentColor(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ActionBarHelper.setHomeEnabled(ab, false);
            ActionBarHelper.applyAccentColor(ab, themeColor);
        }
        
        ListView list = getListView();
        // Long presses on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        
        View view = findViewById(R.id.background_frosting);
        if (view != null)
            view.setBackgroundColor(0x7F333333);
        
        // Restore saved state, if any
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // Either an item whose lookup was in progress or an info dialog on screen counts as
            // restoring, which changes the maximum age used for loading below.
            restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_VIEW_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // The title view is found through setTrackTitle, so the restored status text reappears
            // right after recreation.
            if (statusText != null)
                setTrackTitle(statusText);
            
            // The refresh flags come back from the saved state. The branch below may overwrite
            // playlistExpandable and needRefreshAction.
            refreshPending = savedInstanceState.getBoolean(START_REFRESH_ON_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ON_READY);
            playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE_PLAYLIST);
        }
        
        // Create or load the playlist
        if (!Radio30880_PlaylistManager.isLoadingOrExpanding(this))
        {
            // When the manager is idle, the resource arrays decide the path: an expandable
            // playlist is loaded from the saved file through the manager, and a plain one is built
            // here directly.
            playlistExpandable = Playlist.isExpandable(this, 
                R.array.Radio30880_track_types,
                R.array.Radio30880_track_files
            );
            if (playlistExpandable)
            {
                // The refresh action is offered only for expandable playlists.
                needRefreshAction = true;
                
                // Accept any saved playlist while track info is being restored
                loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? 
                    DateUtils.DAY_IN_MILLIS : 0);
            }
            else
            {
                // Non-expandable tracks are built right away from the four resource arrays. The
                // list is then bound without any service round trip.
                playlist = new PlaylistBuilder(this)
                    .setFolder("Radio30880/radio_playlist_263172_271569_30880")
                    .setTracks(this, R.array.Radio30880_track_files, 
                        R.array.Radio30880_track_titles, 
                        R.array.Radio30880_track_descriptions, 
                        R.array.Radio30880_track_types
                    )
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                this.restoreListState(list);
            }
        }
        else
        {
            // While the manager is busy no new request is started, because the pending result will
            // arrive as a broadcast. Only a fresh start works out expandability again, since
            // restored state already holds it.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Radio30880_track_types,
                    R.array.Radio30880_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            // The spinner is shown only for an expansion in progress, not for a plain load.
            if (Radio30880_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        
        // The volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The menu info is cast to AdapterContextMenuInfo, which holds as long as only the list
        // view is registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position;
        // Shifted by playlistOffset like the selection handler. Item ids keep the raw position,
        // because onContextItemSelected adds the offset itself.
        index += playlistOffset;
        
        // Get the selected item for context
        AudioItem listItem = null;
        String name;
        
        if (playlist != null && playlist.isValidIndex(index))
        {
            listItem = playlist.getItem(index);
            // A null item still gets a generic header, and the ringtone, notification, alarm and
            // share entries are still added for the index.
            if (listItem != null)
            {
                name = listItem.getTitle();
                menu.setHeaderTitle(name);
                // Create a menu item
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            // Group numbers must match the cases in onContextItemSelected: 1 for ringtone, 2 for
            // notification, 3 for alarm, 4 for share and 6 for track info.
            if (ringtoneEnabled)
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
        switch (id)
        {
            case 0:
                // Show the about dialog box
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2:
                // Get the layout for the dialog
                LayoutInflater factory = LayoutInflater.from(this);            
                // trackInfoView is captured during inflation so that onPrepareDialog and
                // onSaveInstanceState can reach the dialog's fields.
                dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView((trackInfoView = factory.inflate(R.layout.audio_track_info, null)))
                    .setPositiveButton(android.R.string.ok, new LegacyDismissFlagOnClick(this))
                    .setOnCancelListener(new LegacyDismissFlagOnCancel(this))
                    .create();
                break;
            case 3:
                // Create the progress indicator dialog for getting metadata
                ProgressDialog loading = new ProgressDialog(this);
                
                // Cancelling the progress dialog uses LegacyCancelTaskOnDismiss with this
                // activity.
                dialog = loading;
                loading.setMessage(getString(R.string.getting_track_info));
                loading.setIndeterminate(true);
                loading.setOnCancelListener(new LegacyCancelTaskOnDismiss(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // With the share provider, the intent is built once while the menu is created. Otherwise
        // the share item is removed from the menu.
        if (shareProviderEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
    
            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
          
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is set only here. A spinner requested earlier is replayed now that the
        // item exists.
        if (needRefreshAction)
        {
            // Keep the refresh item for the progress indicator
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy()
    {
        // The tracker is told before the framework tears the activity down.
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        
        // Stop the info load task
        if (infoTask != null)
        {
            // Cancelling with true allows the running load to be interrupted, and clearing the
            // field keeps later code from touching a dead task.
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Stops the blink repeat so it does not run after the activity is destroyed.
        stateController.stop();
        
        // Clean up contained elements
        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Turns the clicked row into a playlist index. Negative results are skipped, but the
        // framework callback still runs.
        int index = position + playlistOffset;
        if (index >= 0)
            playTrack(index);
        
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        
        switch (item.getItemId()) 
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    
                    startService(i);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so restoreListState can put the
                // list back where it was once the new list arrives.
                savePlaylistState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            // The shuffle items return false, so the final expression also offers them to
            // ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                // The repeat items are handled only with a playlist. Without one, result stays
                // false and the item falls through to the helpers.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                    // Jumps only when the service plays this list and has a track loaded. The row
                    // is the playlist index minus playlistOffset, so index 7 with offset 5 selects
                    // row 2. Every other case shows the no_current_track toast.
                    if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        
        // An item not handled above goes to ActionBarHelper first and then to the superclass.
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause()
    {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Scroll and player state are saved on every pause, so restoreListState can use them even
        // if the activity is later killed.
        savePlaylistState();
        retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        // Dialog 2 is the track info view filled from the trackInfo fields. Dialog 3 is the
        // progress dialog whose preparation starts the metadata load.
        if (id == 2)
        {
            // The fields are filled only when showingTrackInfo is set and the view was inflated by
            // onCreateDialog.
            if (showingTrackInfo && trackInfoView != null)
            {
                // Update contents if there is current track info
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                        
                if (titleView != null)
                {
                    // A missing or empty title shows the track_has_no_title text instead of a
                    // blank line.
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0)
                        titleView.setText(getString(R.string.track_has_no_title));
                    else
                        titleView.setText(trackInfoTitle);
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View separator = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each of artist, album, year, shoutcast and description has a heading, a
                // separator line and a text view. All three are shown when the value is non-empty
                // and hidden otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                separator = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                separator = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                separator = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);
                    if (separator != null)
                        separator.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted rather than done now, so it runs on a later turn of
                        // the UI thread after the description text is set.
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null)
                            scroller.post(new LegacyScrollToPositionRunnable(this, scroller));
                    }
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.GONE);
                    if (separator != null)
                        separator.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Without a stored item, an error toast runnable is posted through mainHandler instead
            // of starting any task.
            if (trackInfoItem != null)
            {
                AudioItem selected = trackInfoItem;
                
                // Streams are read from their URI by UrlLoadTask through TrackMetadataCallback.
                // Local items use LegacyTrackInfoLoadedCallback with an asset or file task.
                if (selected.getTrackType().isStream())
                {
                    // Start the metadata retriever for streams
                    trackInfoItem = selected;
                    TrackMetadataCallback callback = new TrackMetadataCallback(this, selected);
                    UrlLoadTask urlTask = new UrlLoadTask(callback);
                    
                    infoTask = urlTask;
                    urlTask.execute(selected.getUri());
                }
                else
                {
                    // Read the metadata of a local audio item
                    trackInfoItem = selected;
                    LegacyTrackInfoLoadedCallback callback = new LegacyTrackInfoLoadedCallback(this, selected);
                    
                    // Asset items are opened from the app's assets, with the playlist folder in
                    // front when it is non-empty.
                    if (selected.isAsset())
                    {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        
                        infoTask = task;
                        try
                        {
                            String path = selected.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            
                            // For example, uri "a.mp3" in folder
                            // "Radio30880/radio_playlist_263172_271569_30880" opens
                            // "Radio30880/radio_playlist_263172_271569_30880/a.mp3".
                            if (folder != null && !"".equals(folder))
                                path = folder + "/" + path;
                            task.execute(getAssets().openFd(path));
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the task and item are dropped and a
                            // runnable is posted that shows the item's plain info.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new LegacyPlainTrackInfoRunnable(this, selected));
                        }
                    }
                    else
                    {
                        // Other local items are loaded by FileLoadTask from their URI.
                        FileLoadTask fileTask = new FileLoadTask(callback);
                        
                        infoTask = fileTask;
                        fileTask.execute(selected.getUri());
                    }
                }
            }
            else
            {
                // No item to get info for
                if (mainHandler != null)
                    mainHandler.post(new LegacyTrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status expands again and
        // a SAVED status reloads with a one-day maximum age. Any other status leaves the list as
        // it is.
        if (playlistExpandable)
        {
            ActivityTracker.restartSession();
            
            PlaylistStatus status = Radio30880_PlaylistManager.getStatus(this);
            
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here. onResume applies it once the list view is ready,
        // then clears it so it is not applied twice.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Set here whenever the framework keeps objects across a configuration change, and cleared
        // again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list view's own state is saved alongside the scroll preferences that
        // savePlaylistState writes.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        // trackInfoItem is written only when set. onCreate treats its presence as a lookup to
        // resume.
        if (trackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The info dialog's scroll offset is read only while the dialog is showing. Otherwise the
        // last value stays in the field without being written.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_VIEW_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        // The refresh and expandability flags are saved so that onCreate can restore the spinner
        // and menu state after recreation.
        outState.putBoolean(START_REFRESH_ON_READY, refreshPending);
        outState.putBoolean(NEED_REFRESH_ON_READY, needRefreshAction);
        outState.putBoolean(IS_EXPANDABLE_PLAYLIST, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);
        playbackSource = PodcastPreferences.getPlayerMode(this);
        
        // Bind the audio service if necessary
        if (!serviceBound && !bindRequested)
        {
            // Binding uses a START action intent with the player type extra, so the service also
            // receives those values.
            bindRequested = true;
            
            Intent i = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
            i.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) // Bind the audio cache service; its connection sets cacheBound
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        
        // Register for broadcasts of the audio service
        if (audioReceiver == null)
        {
            // Each receiver is registered only if it is not already set. onStop unregisters it and
            // clears the field, so every onStart/onStop pair registers and releases it once.
            IntentFilter filter = new IntentFilter();
            
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null)
                AppReceivers.register(this, audioReceiver, filter);
        }
        
        // Register for broadcasts of the SetRingtoneService
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        
        // Register for broadcasts of the PlaylistManager
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist receiver must be in place before any load or expand results arrive.
            // onStart then calls updatePlaybackUi, so the controls match a service that is already
            // bound.
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                AppReceivers.register(this, playlistReceiver, filter);
        }
        
        // Ensure player state properly reflects the current playback state
        updatePlaybackUi();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding, which avoids a second write to the same file.
        if (playlistExpandable && !Radio30880_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        
        // Stop the background task
        if (backgroundTask != null)
        {
            // Cancelling with true allows the running background task to be interrupted, and
            // clearing the field stops it being cancelled twice.
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        
        // Unbind from the audio service
        if (serviceBound)
        {
            // Unbinding clears both flags, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound)
        {
            unbindService(audioCacheConnection);
            cacheBound = false;
        }
        
        // Unregister from the audio service
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        // Unregister from the ringtone service
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        // Unregister from the PlaylistManager
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Clean up contained elements
        trackTitleView = null;
        // The cached seek bar, and the title view just above it, are dropped so they are looked up
        // again after restart. hideRefreshProgress clears any pending spinner.
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Returns the cache service held by this activity. It is null until the cache connection sets
     * it and may stay set after onStop unbinds.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
