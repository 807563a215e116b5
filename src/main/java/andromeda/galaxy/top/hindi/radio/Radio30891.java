/*
 * Shows a radio playlist as a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback by sending start-service intents to AudioService. onStart binds
 * AudioService and AudioCacheService and registers three receivers; onStop undoes all of this, and
 * the connection objects fill audioService and audioCacheService, which the receivers and handlers
 * read. The playlist is either built directly from resource arrays in onCreate, or loaded or
 * expanded by Radio30891_PlaylistManager, whose results arrive as broadcasts. Shuffle and repeat
 * modes persist in shared preferences; list scroll position, player state and current track
 * persist in the activity's own preferences.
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

public class Radio30891 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
    /**
     * The item whose details the track-info dialogs fetch and show. It is set from the context
     * menu, read when dialog 3 is prepared, saved as "GettingTrackInfo", and its presence in
     * onCreate forces a playlist load with max age 0.
     */
    AudioItem trackInfoItem;

    /**
     * The scroll offset and fetched fields (383 to 389) that dialog 2 displays;
     * onSaveInstanceState saves them and onCreate reads them back.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    /**
     * The metadata task started while dialog 3 is prepared; onDestroy cancels it.
     */
    Cancelable infoTask;
    boolean showingTrackInfo;
    private View trackInfoView;
    private PlaylistLoadTask2 loadTask;
    /**
     * True when the track arrays need expanding by the playlist manager. This decides between
     * loading and direct building in onCreate, and it gates the reload in onRestart and the save
     * in onStop.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers, and
     * subtracted again when scrolling to the current track.
     */
    private int listOffset;
    /**
     * List view state saved with the instance state; onResume applies it once and then clears it,
     * so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * shows it once the item is found.
     */
    private boolean progressPending;
    /**
     * Whether the refresh menu item is kept; it is true only when the playlist comes from the
     * manager.
     */
    private boolean refreshNeeded;
    private MenuItem refreshMenuItem;

    /**
     * The last text passed to setTrackTitle, kept even when the view is missing. The receivers
     * compare it with the no-track string, and it is saved as "StatusText".
     */
    String statusText;

    Playlist playlist; // songs are taken from there

    CacheStore expandTask;

    SeekBar seekBar; // now playing progress bar
    TextView currentTimeView;  // current position measured in time
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * 0xFFFFFFFF is -1 as an int, so the check in onCreate matches and replaces this with the
     * accent colour.
     */
    int themeColor = 0xFFFFFFFF;
    private PlayerMode playbackSource = PlayerMode.STREAM;
    /**
     * One reused toast, so quick mode changes replace its text instead of queuing several toasts.
     */
    private Toast toast = null;

    AudioService audioService;  // service that handles audio playback
    AudioCacheService audioCacheService;

    /**
     * Whether the AudioCacheService connection is bound: onStart binds while it is false, and
     * onStop unbinds and clears it while it is true.
     */
    boolean serviceRunning;

    /**
     * bindRequested stops onStart and playTrack from binding AudioService again while a bind is
     * pending; onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for context-menu entries: ringtone, notification and alarm are off, share
     * is on, and the share action provider in the options menu is off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;

    private Radio30891$AudioServiceReceiver audioServiceReceiver;
    private Radio30891$SetRingtoneReceiver setRingtoneReceiver;
    private Radio30891$PlaylistManagerReceiver playlistManagerReceiver;

    boolean timeHidden = false;

    /**
     * Posts error runnables from onPrepareDialog so they run after the dialog preparation has
     * returned.
     */
    private final Handler uiHandler = new Handler();
    private ServiceConnection audioConnection = new PlaylistServiceConnection2(this);
    private ServiceConnection playlistConnection = new Radio30891CacheConnection(this);

    /**
     * Started when playback pauses and stopped, with the time made visible, on stop, preparing and
     * playing.
     */
    RepeatingTask frostingHelper = new RepeatingTask(new FrostingCallback(this));
    /**
     * Posted on the time view one second ahead by updateProgress while the service reports
     * playing.
     */
    Runnable progressRunnable = new ProgressRunnable2(this);

    /**
     * Builds the share text for a track. Example: display name "Song", title "T", no album, artist
     * "A" gives "Song (T, A)". A link item then appends a space and its uri, and an empty display
     * name falls back to the uri or "". The result is always wrapped in the listening_to format
     * string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
            text = item.getDisplayName();

            if ((text != null) && (text.length() > 0))
            {
                String title = item.getTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();

                boolean hasTitle = ((title != null) && (title.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));

                if (hasTitle || hasAlbum || hasArtist)
                {
                    text += " (";

                    if (hasTitle)
                    {
                        text += title;

                        if (hasAlbum)
                        {
                            text += ", ";
                            text += album;
                        }

                        if (hasArtist)
                        {
                            text += ", ";
                            text += artist;
                        }
                    }

                    else if (hasAlbum)
                    {
                        text += album;

                        if (hasArtist)
                        {
                            text += ", ";
                            text += artist;
                        }
                    }

                    else if (hasArtist)
                    {
                        text += artist;
                    }

                    text += ")";
                }

                if (item.isLink())
                {
                    if (text.length() > 0)
                    {
                        text += " ";
                    }

                    text += item.getUri();
                }
            }

            else
            {
                text = item.getUri();

                if ((text != null) && (text.length() > 0))
                {
                    text = item.getUri();
                }

                else
                {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    private void setRingtone(int position, int type)
    {
        // Each check, in order (mounted storage, a playlist, a valid index, a non-stream item),
        // ends in its own toast when it fails.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                AudioItem item = null;

                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }

                if (item != null)
                {
                    if (item.getTrackType().isStream())
                    {
                        Toast.makeText(Radio30891.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }

                    else
                    {
                        /* make sure that we're not trying to set a ringtone over wifi */

                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A device reporting PHONE_TYPE_NONE cannot take a phone ringtone, but
                        // notification and alarm sounds are still allowed on it.
                        boolean phoneCapable = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

                        if (phoneCapable || (type != RingtoneManager.TYPE_RINGTONE))
                        {
                            // SetRingtoneService does the work; its result comes back as a
                            // broadcast to SetRingtoneReceiver.
                            Intent intent = new Intent(Radio30891.this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }

                        else
                        {
                            Toast.makeText(Radio30891.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                else
                {
                    Toast.makeText(Radio30891.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }

            else
            {
                Toast.makeText(Radio30891.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        else
        {
            Toast.makeText(Radio30891.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager for the saved JSON copy no older than maxAge milliseconds; the
     * reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.action.LOAD", null, this, Radio30891_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30891_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist.
     * Either way it restores the scroll position that savePlaylistState stored, which defaults to
     * the top row at offset 0.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30891);
                setListAdapter(playlistAdapter);
            }

            else
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // restore listbox position from settings

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null)
            {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Sets the mode on both the activity's playlist and the service's, as these may be separate
     * objects. The mode is stored as PLAYLIST_MODE for getPlaylistMode, and a toast is shown only
     * for non-empty text.
     */
    private void setPlaylistMode(ShuffleMode shuffleMode, String toastText)
    {
        if (playlist != null)
        {
            playlist.setShuffleMode(shuffleMode);
        }                               // update activity playlist

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

        if (servicePlaylist != null)
        {
            servicePlaylist.setShuffleMode(shuffleMode);
        }                         // update service playlist

        // save playlist mode in settings

        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();    // Save the changes
            }
        }

        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist and stores it as REPEAT_MODE;
     * the receivers carry it over when a new playlist arrives.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        // remember repeat mode in shared preferences

        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Ignores null or empty text; the single toast is created on first use and reused.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(Radio30891.this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    void updatePlayButtons(boolean playing)
    {
        // Pause shows only when playback is on and the service holds this playlist; otherwise play
        // shows. One of the two is always visible, and each view is looked up lazily because
        // onStop does not clear these.
        boolean playingPlaylist = playing && isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (playingPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }

            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (playingPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }

            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // whether a downloaded copy of the given track exists in the cache
    boolean isCachedLocally(String uri)
    {
        // False for a null or empty uri or an unbound cache service; otherwise checks for a file
        // at the path the cache service maps the uri to.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Does nothing when the service is not bound. Otherwise it hands the playlist over, reloads,
     * and starts the service with a play intent that carries the track index.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            // The current track is set before the playlist is handed to the service, so the
            // service sees the chosen index.
            playlist.setCurrentTrack(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.reload();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes the next updateProgress fetch the
                // now-playing text again.
                trackTitleView = null;

                if (!serviceBound)
                {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }

                else
                {
                    updateProgress();
                }
            }
        }
    }

    /**
     * Hands playlist to the bound service. If the service holds a different playlist that isSameAs
     * this one, the current track is carried over first: the service's index is kept when its item
     * matches the service's current item; otherwise the current item is looked up by equality,
     * then by uri. If the service's playlist is not isSameAs this one, nothing is handed over.
     */
    void syncServicePlaylist(Playlist playlist)
    {
        if (audioService != null)
        {
            if (playlist != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist != null)
                {
                    Playlist.checkConsistency();

                    if (!servicePlaylist.isEqualTo((Object) this.playlist))
                    {
                        if (!servicePlaylist.isSameAs(playlist))
                        {
                            return;
                        }

                        // carry the current track over to the new playlist

                        int newTrack = servicePlaylist.getCurrentTrackIndex();

                        // Example: the service's index 3 no longer holds its current item X, and
                        // playlist has X at 5, so indexOf gives 5 and that becomes the current
                        // track.
                        if (newTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(newTrack), audioService.getCurrentItem()))
                        {
                            AudioItem track = audioService.getCurrentItem();

                            if (track != null)
                            {
                                newTrack = playlist.indexOf(track);   // try matching by track

                                if (newTrack == -1)
                                {
                                    newTrack = playlist.indexOfUri(track.getUri());   // try just matching by filename
                                }
                            }

                            else
                            {
                                newTrack = -1;
                            }
                        }

                        // An index of -1, or one out of range, leaves the playlist's own current
                        // track as it is.
                        if (playlist.isValidIndex(newTrack))
                        {
                            playlist.setCurrentTrack(newTrack);
                        }
                    }

                    // The service's playback state is copied so rows show the right state right
                    // away.
                    playlist.setPlaybackState(audioService.getState());
                }

                audioService.setPlaylist(playlist);
                audioService.reload();
            }
        }
    }

    /**
     * Looks the view up on first use; onStop does not clear this view, so it is found once.
     */
    void setTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * The seek bar is cleared in onStop and looked up again here when needed.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    private String ringtoneTypeName(int ringtoneType)
    {
        /*

        TYPE_RINGTONE = 1
        TYPE_NOTIFICATION = 2
        TYPE_ALARM = 4

        */

        String name;

        // Throws for any other value; every caller passes one of the three RingtoneManager
        // constants.
        switch (ringtoneType)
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);

        }

        return name;
    }

    /**
     * Records the text before touching the view, so it survives recreation even when the view is
     * not found.
     */
    void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist()
    {
        // The request carries a playlist holding only name, modes and owner, plus the track
        // resource arrays. The manager expands it, saves it and replies with PLAYLIST_EXPANDED or
        // ERROR.
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.action.EXPAND", null, this, Radio30891_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio30891/radio_playlist_263172_271569_30891")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();

        if (playlist != null)
        {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30891_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30891_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30891_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30891_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30891_playlist.json");  // where to save loaded playlist
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives, or until
            // onStop.
            showRefreshProgress();
        }

        else
        {
            Toast.makeText(Radio30891.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    /**
     * Precedence: the saved PLAYLIST_MODE, then the activity's playlist, then the service, then
     * SEQUENTIAL.
     */
    final ShuffleMode getPlaylistMode()
    {
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode mode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getShuffleMode();
            }

            else
            {
                if (audioService != null)
                {
                    mode = audioService.getShuffleMode();
                }

                else
                {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel top, which is negative when that row is partly
     * scrolled off and 0 with no rows, plus the player state and current track. updateListAdapter
     * later restores the position.
     */
    private void savePlaylistState()
    {
        /* save listbox position in settings */

        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }

                editor.commit();    // Save the changes
            }
        }
    }

    /**
     * True only when the service is bound and its playlist isSameAs the activity's.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Prefers the service's now-playing text unless it is the no-track string, appending the uri
     * of a link item; otherwise it uses the current playlist item. When both give nothing, it
     * shares the app title.
     */
    private Intent createShareIntent()
    {
        String nowPlayingText = "";

        if (audioService != null && audioService.hasTrack())
        {
            String text = audioService.getNowPlayingText();

            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track)))
            {
                nowPlayingText = getString(R.string.listening_to, text);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.isLink())
            {
                if (nowPlayingText.length() > 0)
                {
                    nowPlayingText += " ";
                }

                nowPlayingText += item.getUri();
            }
        }

        else if (playlist != null && playlist.getCurrentTrackIndex() != -1)
        {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0)
        {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Radio30891.this, themeColor));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;
    }

    /**
     * Before the options menu exists there is no item to hold the spinner, so the request is
     * remembered in progressPending.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }

        else
        {
            progressPending = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Acts only when the service plays this playlist. It shows the position, or "0:00" for -1 or
     * when there is no track, and it re-posts progressRunnable one second later only while
     * playing, so the refresh stops by itself on pause.
     */
    final void updateProgress()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasTrack())
            {
                // The title is refreshed only when the title view is not cached, which happens
                // after playTrack or onStop.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();

                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }

                else
                {
                    setTimeText("0:00");
                }

                // post message to repeat this runnable

                if (audioService.isPlaying())
                {
                    if (currentTimeView != null)
                    {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }

            else
            {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager replies with PLAYLIST_SAVED, which the receiver ignores.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(this, Radio30891_PlaylistManager.class);
        intent.setAction("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.action.SAVE");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30891_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    void startFrosting()
    {
        if (frostingHelper != null)
        {
            frostingHelper.start();
        }
    }

    void stopFrostingShowTime()
    {
        // Without a bound time view the frosting keeps running, since nothing could be made
        // visible again.
        if (frostingHelper != null)
        {
            if (currentTimeView != null)
            {
                frostingHelper.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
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
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            // Sends the playlist's current index, or 0 with no playlist, plus the same player type
            // that onStart binds with.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.reload();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }

            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }

            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }

            else if (id == R.id.prev)
            {
                // When the service plays this playlist it moves the track; otherwise only the
                // selection inside the activity's playlist moves, and the rows are redrawn.
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }

                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                }

                else
                {
                    Toast.makeText(Radio30891.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }

                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                }

                else
                {
                    Toast.makeText(Radio30891.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles by the mode getPlaylistMode reports, so the saved preference wins over
                // the playlist's own mode.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL)
                {
                    setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                }

                else
                {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            }

            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, starting from OFF when
                // there is no playlist.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (repeatMode)
                {
                    case OFF:
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id is the list row, set in onCreateContextMenu,
     * so listOffset turns it into a playlist index. An id of -1 and unknown groups go to the
     * superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean result = false;
        int id = menuItem.getItemId();

        if (id != -1)
        {
            final int position = listOffset + id;
            final int type = menuItem.getGroupId();

            switch (type)
            {
                // Groups 1 to 3 still check their feature flag, so a disabled entry does nothing
                // even if selected.
                case 1: // set as ringtone

                    if (ringtoneEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // set as notification sound

                    if (notificationEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // set as alarm sound

                    if (alarmEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // share ...

                    if (shareEnabled)
                    {
                        Intent intent = null;

                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(position);

                            if (item != null)
                            {
                                String nowPlayingText = buildNowPlayingText(item);

                                if (nowPlayingText.length() == 0)
                                {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Radio30891.this, themeColor));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }

                            else
                            {
                                Toast.makeText(Radio30891.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }

                        else
                        {
                            Toast.makeText(Radio30891.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }

                    break;

                case 6: // track info

                    // Only records the item and opens the progress dialog; preparing dialog 3
                    // starts the actual load.
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);

                        if (item != null)
                        {
                            boolean streaming = item.getTrackType().isStream();

                            trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // Download
                {
                    // Downloads and pre-loads differ only in the last download argument and the
                    // AUTOPLAY extra, true here and false in group 12. When the cache service is
                    // not bound, an intent asks it to start instead.
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);

                        if (item != null)
                        {
                            if (item.isDownloadable() && !item.getTrackType().isStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(item.getUri(), false, true);
                                }

                                else
                                {
                                    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30891.this, AudioCacheService.class);
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }

                case 12: // Pre-Load
                {
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);

                        if (item != null)
                        {
                            if (item.isDownloadable() && !item.getTrackType().isStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(item.getUri(), false, false);
                                }

                                else
                                {
                                    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30891.this, AudioCacheService.class);
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }

                case 13: // Cancel

                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem item = playlist.getItem(position);

                        if (item != null)
                        {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;

                case 14: // Play Offline

                    playTrack(position);
                    break;

                case 15: // Play Now

                    playTrack(position);
                    break;

                case 16: // Pause

                    // Pause, stop and reset act on the service only when it plays this playlist
                    // and the chosen row is its current track.
                    if (audioService != null && playlist != null)
                    {
                        if (isPlayingPlaylist() && playlist.isCurrentTrack(position))
                        {
                            audioService.reload();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17: // Stop

                    if (audioService != null && playlist != null)
                    {
                        if (isPlayingPlaylist() && playlist.isCurrentTrack(position))
                        {
                            audioService.reload();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 18: // Reset

                {
                    if (audioService != null && playlist != null)
                    {
                        boolean updated = false;

                        if (isPlayingPlaylist() && playlist.isCurrentTrack(position))
                        {
                            audioService.reload();
                            audioService.setAutoResume(false);
                            audioService.resetTrack();

                            if (audioCacheService != null)
                            {
                                // The stored value for this track id is put back to 0, even when
                                // the track is not playing, and the rows are redrawn.
                                audioCacheService.putInt(playlist.getTrackId(position), 0);
                            }

                            updated = true;
                        }

                        else if (audioCacheService != null)
                        {
                            audioCacheService.putInt(playlist.getTrackId(position), 0);
                            updated = true;
                        }

                        if (updated)
                        {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }

                case 19: // Delete Offline

                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);

                        if (item != null)
                        {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // starts it.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(item.getUri());
                            }

                            else
                            {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, Radio30891.this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:

                    return super.onContextItemSelected(menuItem);
            }

            result = true;
        }

        else
        {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The control bar is inflated into a stub; when inflation yields nothing, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1); // keep the inflated layout's own id
            View inflated = stub.inflate();

            if (inflated == null)
            {
                stub.setVisibility(View.GONE);   // mustn't have been able to inflate it
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton) findViewById(R.id.stop);

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // Always true on first creation, because the field starts at 0xFFFFFFFF, which is -1.
        if (themeColor == -1)
        {
            themeColor = ActionBarHelper.getAccentColor(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setHomeEnabled(actionBar, false);  // don't display application name
            ActionBarHelper.applyAccentColor(actionBar, themeColor);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean haveTrackInfo = false;

        // Restores what onSaveInstanceState wrote, under the same keys, before deciding how to get
        // the playlist.
        if (savedInstanceState != null)
        {
            /* restore activity state */

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            haveTrackInfo = (trackInfoItem != null);
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is idle, the playlist is loaded or built here. When it is busy, its
        // pending result arrives as a broadcast once the receivers are registered in onStart.
        if (!Radio30891_PlaylistManager.isLoadingOrExpanding(this))
        {
            /* have any tracks requiring a playlist been defined for this activity? */

            playlistExpandable = Playlist.needsExpanding(this, R.array.Radio30891_track_types, R.array.Radio30891_track_files);

            if (playlistExpandable)
            {
                /* yes, so the playlist has to be loaded */

                refreshNeeded = true;
                // Pending or shown track info forces max age 0; otherwise a saved copy up to
                // 86,400,000 ms, one day, old is accepted.
                final long maxAge = (showingTrackInfo || haveTrackInfo) ? 0 : 86400000L;
                loadPlaylist(maxAge);
            }

            else
            {
                /* no, so take the simpler path ... */

                playlist = new PlaylistBuilder(this)
                        .setName("Radio30891/radio_playlist_263172_271569_30891")
                        .addTracks(this, R.array.Radio30891_track_files, R.array.Radio30891_track_titles, R.array.Radio30891_track_descriptions, R.array.Radio30891_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();

                // Tracks that need no expanding are built straight from the resource arrays and
                // shown at once.
                updateListAdapter(listView);
            }
        }

        else
        {
            // After recreation these flags come from the saved state; on a fresh start they are
            // worked out again.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.needsExpanding(this, R.array.Radio30891_track_types, R.array.Radio30891_track_files);
                refreshNeeded = playlistExpandable;
            }

            if (Radio30891_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The row position plus listOffset gives the playlist index. Each added item keeps the raw
        // row as its id, so onContextItemSelected adds the offset again.
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                menu.setHeaderTitle(item.getDisplayName());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }

            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // With the default flags only track info and share are offered.
            if (ringtoneEnabled)
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 is the about dialog, 2 shows track info and 3 is the indeterminate progress while the
     * info loads. trackInfoView is kept so onPrepareDialog and onSaveInstanceState can find its
     * child views.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;

        switch (id)
        {
            case 0: // About

                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case 2: // Track Info

                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setOnCancelListener(new InfoCancelListener2(this));
                dialog = builder.create();
                break;

            case 3: // Track Info in Progress

                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RefreshCancelListener(this));
                dialog = progressDialog;
                break;

            default:
            {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // With the action provider off by default, the share item is removed and sharing goes
        // through the context menu instead.
        if (shareActionEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }

        else
        {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when refreshNeeded, and a spinner requested earlier is
        // shown once the item exists.
        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending)
            {
                showRefreshProgress();
            }
        }

        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task, stops the frosting and drops the album-art drawables, so nothing
     * keeps running or holding images after the activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;
        this.audioService = null;
        frostingHelper.stop();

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
        // A negative index is ignored; otherwise a tap plays that track.
        int index = position + listOffset;

        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = false;

        switch (menuItem.getItemId())
        {

            case R.id.stop:

                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;

            // The list position is saved first because the expanded playlist rebuilds the adapter,
            // which restores the position from preferences.
            case R.id.refresh:

                savePlaylistState();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:

                startActivity(createShareIntent());
                result = true;
                break;

            // Shuffle items leave result false, so the ActionBarHelper and superclass handlers
            // still run after them.
            case R.id.shuffle_mode_on:

                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:

                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:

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
                    AudioService audioService = this.audioService;
                    // Scrolls only when the service holds a matching playlist with a track loaded;
                    // otherwise a toast says there is no current track.
                    if ((audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded())
                    {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        return true;
                    }
                }

                Toast.makeText(Radio30891.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

        return result || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Saving here lets the next updateListAdapter, after a load or rotation, restore the
        // scroll position.
        savePlaylistState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Id 2 fills the info dialog from the fetched fields; id 3 starts fetching them.
        if (id == 2)        // Track Info
        {
            /* show track info in dialog controls */

            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null)
                    {
                        // An empty title falls back to the no-title string. Each optional field
                        // (artist, album, year, shoutcast, description) shows or hides its
                        // heading, line and text together.
                        if (trackTitle != null && trackTitle.length() > 0)
                        {
                            titleText.setText(trackTitle);
                        }

                        else
                        {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackArtist != null && trackArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }

                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }

                        if (artistText != null)
                        {
                            artistText.setText(trackArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }

                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }

                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }

                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackAlbum != null && trackAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }

                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }

                        if (albumText != null)
                        {
                            albumText.setText(trackAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }

                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }

                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }

                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackYear != null && trackYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }

                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }

                        if (yearText != null)
                        {
                            yearText.setText(trackYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }

                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }

                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }

                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackShoutcast != null && trackShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }

                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }

                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }

                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackDescription != null && trackDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // restore the scroll position of the text

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null)
                            {
                                // Posted to the scroll view, so it runs after this method returns
                                // rather than during the preparation of the dialog.
                                scrollView.post(new ScrollToEndRunnable3(this, scrollView));
                            }
                        }
                    }

                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }

                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }

                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        else if (id == 3)       // Track Info in Progress
        {
            /* begin loading the data to show in the track info dialog */

            AudioItem item = trackInfoItem;

            if (item != null)
            {
                // Streams are read from their uri with UrlLoadTask; assets through an asset file
                // descriptor; anything else with FileLoadTask. The callback receives the item in
                // every case.
                if (item.getTrackType().isStream())
                {
                    trackInfoItem = item;

                    StreamInfoCallback2 metadataLoadCallback = new StreamInfoCallback2(Radio30891.this, item);
                    UrlLoadTask urlLoadTask = new UrlLoadTask(metadataLoadCallback);
                    infoTask = urlLoadTask;
                    urlLoadTask.execute(item.getUri());
                }

                else
                {
                    trackInfoItem = item;

                    TrackLoadCallback3 metadataLoadCallback = new TrackLoadCallback3(Radio30891.this, item);

                    if (item.isAsset())
                    {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(metadataLoadCallback);
                        infoTask = metadataLoadTask;

                        try
                        {
                            String filename = item.getUri();
                            // Example: folder "F" and uri "a.mp3" open "F/a.mp3". With no playlist
                            // a fixed folder name is used, and an empty folder leaves the uri as
                            // is.
                            String folder = playlist != null ? playlist.getFolder() : "Radio30891/radio_playlist_263172_271569_30891";

                            if (folder != null && !"".equals(folder))
                            {
                                filename = folder + "/" + filename;
                            }

                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filename);
                            metadataLoadTask.execute(assetFileDescriptor);
                        }

                        catch (IOException e)
                        {
                            // On failure both the task and the item are cleared, and the error
                            // runnable is posted instead of being run inside dialog preparation.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;

                            if (uiHandler != null)
                            {
                                uiHandler.post(new TrackErrorRunnable(Radio30891.this, item));
                            }
                        }
                    }

                    else
                    {
                        FileLoadTask fileLoadTask = new FileLoadTask(metadataLoadCallback);
                        infoTask = fileLoadTask;
                        fileLoadTask.execute(item.getUri());
                    }
                }
            }

            else if (uiHandler != null)
            {
                // With no item recorded, a runnable reports that there is no track.
                uiHandler.post(new NoTrackRunnable2(Radio30891.this));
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

        // For expandable playlists, an EXPANDED status expands again and a SAVED status loads the
        // saved copy with the one-day max age; other statuses do nothing.
        if (playlistExpandable)
        {
            ActivityTracker.restartSession();
            PlaylistStatus playlistStatus = Radio30891_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }

            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restored once and then cleared, so a later resume keeps the current scroll.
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
        // Records that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Every key written here is read back in onCreate or onRestoreInstanceState under the same
        // name.
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the info dialog shows; otherwise the old value
        // stays in the field and is not saved.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View view = trackInfoView.findViewById(R.id.scrollview);

                if (view != null)
                {
                    trackInfoScrollY = view.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.activityStarted(this);

        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

        playbackSource = PodcastPreferences.getPlayerMode(this);

        // bindRequested prevents a second bind while one is pending, and onStop clears both flags
        // after unbinding.
        if (!serviceBound && !bindRequested)
        {
            // start playback service

            bindRequested = true;
            Intent playbackIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
            playbackIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(playbackIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound whenever its connection is not marked as bound, and onStop
        // unbinds it.
        if (!serviceRunning)
        {
            bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
        }

        // register service broadcast receiver

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio30891$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                AppReceivers.register(this, audioServiceReceiver, filter);
            }
        }

        // register SetRingtoneService broadcast receiver

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio30891$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
            {
                AppReceivers.register(this, setRingtoneReceiver, filter);
            }
        }

        // register Playlist broadcast receiver

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio30891$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                AppReceivers.register(this, playlistManagerReceiver, filter);
            }
        }

        // Refreshes title, time and buttons from a service that may already be bound.
        updateProgress();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Radio30891_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceRunning)
        {
            unbindService(playlistConnection);
            serviceRunning = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are dropped here and looked up again on next use.
        trackTitleView = null;
        seekBar = null;

        // Hides any spinner, since the manager's reply may arrive while the receivers are
        // unregistered.
        hideRefreshProgress();

        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Returns the bound cache service, or null before the connection fills it.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
