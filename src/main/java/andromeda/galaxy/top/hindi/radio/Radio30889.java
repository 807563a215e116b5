/*
 * Shows one radio playlist, defined by resource arrays, with play, pause and stop controls and a
 * context menu for ringtones, sharing, cache downloads and track info. onStart binds AudioService
 * and AudioCacheService and registers three receivers; onStop unbinds and unregisters them. The
 * receivers call back into this class's package-private fields and methods to refresh the screen.
 * The playlist is either built directly from the arrays or, when it is expandable, loaded or
 * expanded by Radio30889_PlaylistManager and delivered by broadcast. Shuffle and repeat modes
 * persist in the shared AudioActivity preferences, and the scroll position persists in this
 * activity's own preferences. Track info takes two dialogs: dialog 3 shows progress while a load
 * task runs, and dialog 2 shows the result.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio30889 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
    /**
     * -1 means the accent colour has not been resolved; onCreate fills it once, and onStart and
     * the share fallback reuse it.
     */
    int theme = -1;

    /**
     * Null until the service connection supplies it and again after onDestroy, so nearly every use
     * is guarded by a null check.
     */
    AudioService audioService = null;
    /**
     * Null while the cache service is not bound. Context-menu actions then fall back to sending
     * intents to AudioCacheService.
     */
    AudioCacheService cacheService = null;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds only while it
     * is true and then clears it.
     */
    boolean cacheServiceBound;
    /**
     * Null while the manager is still loading. PlaylistManagerReceiver replaces it with each
     * loaded or expanded list.
     */
    Playlist playlist = null;
    
    /**
     * Holds the list view state between onRestoreInstanceState and onResume, which applies it once
     * and clears it.
     */
    private Parcelable listState;
    private View trackInfoView;
    /**
     * True while the track-info dialog is up. It is saved in the bundle and makes onCreate reload
     * the playlist with a zero maximum age.
     */
    boolean showingTrackInfo;
    /**
     * The row whose info is being loaded. It is set by the track-info menu entry and read by
     * onPrepareDialog for dialog 3.
     */
    AudioItem trackInfoItem;
    /**
     * The running info load task, cancelled in onDestroy.
     */
    Cancelable infoTask;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings feed onPrepareDialog for dialog 2; an empty or null value hides that
     * section's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private TextView trackTitleView;
    /**
     * Looked up lazily by the service receiver and cleared in onStop, so it is never used across a
     * stop and start.
     */
    SeekBar seekBar;
    /**
     * Cached by setTimeText; the receiver and updateProgress check it for null before use.
     */
    TextView timeCurrentView;
    private ImageView frosting;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerMode playerMode = PlayerMode.STREAM;
    
    /**
     * Each receiver is created in onStart only when null and is unregistered and nulled in onStop,
     * so one instance exists per started period.
     */
    private Radio30889$AudioServiceReceiver audioServiceReceiver;
    private Radio30889$SetRingtoneReceiver ringtoneReceiver;
    private Radio30889$PlaylistManagerReceiver playlistManagerReceiver;
    
    private CacheSyncTaskAlt2 syncTask;
    private MenuItem refreshItem;
    
    /**
     * True when the resource arrays describe an expandable playlist. It decides whether onRestart
     * reloads and whether onStop saves through the manager.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefresh;
    /**
     * Records a request to show the refresh spinner that arrived before the options menu existed;
     * onCreateOptionsMenu honours it.
     */
    private boolean refreshPending;
    
    /**
     * Added to every list position to get a playlist index. No code in this class assigns it, so
     * it stays 0 and positions equal indices.
     */
    private int listOffset;
    
    /**
     * Set true in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    /**
     * Stops onStart from issuing a second bindService before the connection reports back. onStop
     * resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    boolean serviceBound = false;
    
    /**
     * These three flags start false, so onCreateContextMenu adds no ringtone, notification or
     * alarm entries and their handlers do nothing.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    
    /**
     * shareAllowed gates the per-row share entry. shareAvailable gates the action-bar share
     * provider; while it is false, the share item is removed from the menu.
     */
    private boolean shareAllowed = true;
    private boolean shareAvailable = false;
    
    boolean timeHidden;
    /**
     * A single Toast is reused, so a new message replaces the old one instead of queueing behind
     * it.
     */
    private Toast toast = null;
    /**
     * The last text given to setTrackTitle. It is saved in the bundle, and the receivers compare
     * it with the no_track string.
     */
    String statusText;
    boolean pendingFlag = false;
    
    /**
     * Created with the activity, on its thread. It defers the error and reset runnables from
     * onPrepareDialog until that call has returned.
     */
    private final Handler handler = new Handler();
    
    private ServiceConnection audioConnection = new PlaybackServiceConnection5(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection14(this);

    /**
     * Started while the service is paused and stopped on other states and in onDestroy.
     */
    RepeatingTask progressIndicator = new RepeatingTask(new BlinkRunnable7(this));
    
    /**
     * Posted with a 1000 ms delay from updateProgress while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater8(this);

    /**
     * Builds the share text "title (album, artist, year)", leaving out empty parts. For example,
     * title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". The URI is
     * appended after a space only when the title is non-empty and includeUriInText is set. An
     * untitled item uses its URI alone, or an empty string, and a null item gives an empty string.
     * The result is always wrapped in the listening_to resource.
     */
    private String buildListeningText(AudioItem item)
    {
        String itemTitle = "";
        if (item != null)
        {
            itemTitle = item.getTitle();
            if (itemTitle != null && itemTitle.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear)
                {
                    itemTitle += " (";
                    if (hasAlbum)
                    {
                        itemTitle += album;
                        if (hasArtist)
                        {
                            itemTitle += ", " + artist;
                        }
                        if (hasYear)
                        {
                            itemTitle += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        itemTitle += artist;
                        if (hasYear)
                        {
                            itemTitle += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        itemTitle += year;
                    }
                    itemTitle += ")";
                }
                if (item.includeUriInText())
                {
                    if (itemTitle.length() > 0)
                    {
                        itemTitle += " ";
                    }
                    itemTitle += item.getUri();
                }
            }
            else
            {
                String title = item.getUri();
                if (title != null && title.length() > 0)
                {
                    itemTitle = item.getUri();
                }
                else
                {
                    itemTitle = "";
                }
            }
        }
        return getString(R.string.listening_to, itemTitle);
    }

    /**
     * Asks the manager service to read Radio30889_playlist.json, accepting a saved copy no older
     * than maxAge milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.LOAD", null,
                this, Radio30889_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30889_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
     * then restores the scroll position saved by savePlayerState under listIndex and listTop,
     * where 0 and 0 mean the top. Nothing happens when listView is null.
     */
    void bindList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30889);
                setListAdapter(listAdapter);
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null)
            {
                int index = pref.getInt("listIndex", 0);
                int offset = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, offset);
            }
        }
    }

    /**
     * The local playlist and the service's playlist can be separate objects, so both are updated.
     * The mode is stored by enum name under PLAYLIST_MODE, where getShuffleMode reads it back with
     * valueOf; commit writes it before returning.
     */
    private void setShuffleMode(ShuffleMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setShuffleMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setShuffleMode(mode);
        }
        SharedPreferences pref = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity",
                MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * The service gets the mode through its own setRepeatMode rather than through its playlist.
     * The enum name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences pref = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity",
                MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * The parameter means the player is playing; the buttons switch to pause only when the service
     * also plays this playlist. For example, true while another playlist plays gives disable
     * false, so play is shown and pause is hidden. Missing buttons are looked up on each call.
     */
    void updatePlayButtons(boolean forceDisable)
    {
        boolean disable = forceDisable && isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (disable)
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
            if (disable)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null or empty URI or when the cache service is unbound. Otherwise true only when
     * the path cacheService reports for the URI exists on disk.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachedPath(uri)).exists();
    }
    
    /**
     * Makes position the current index, hands the playlist to the service and sends a play intent
     * with TRACK_INDEX. trackTitleView is cleared so that updateProgress fetches the new
     * now-playing title. When the service is not yet bound, the same intent is used to bind it,
     * and the progress refresh is left to the connection.
     */
    private void playTrackAt(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncState();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateProgress();
            }
        }
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist list)
    {
        if (audioService != null && list != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // When the service's list already matches the local playlist, its current index is
                // kept. Otherwise the service's current item is located in the new list. Callers
                // pass the playlist field itself, so list and playlist are the same object here.
                Playlist.prepareComparison();
                if (!servicePlaylist.matches(playlist))
                {
                    // A different list altogether means the service plays another playlist, and it
                    // is left untouched.
                    if (!servicePlaylist.isSameList(list))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when it points at the item the service
                    // is actually playing. Otherwise the item is searched for in list, first as an
                    // item and then by its URI. Example: the index is 4 but the item has moved to
                    // row 2, so the search gives 2.
                    if (index == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = list.indexOf(item);
                            if (index == -1)
                            {
                                index = list.indexOf(item.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1, from no current item or no match, leaves list's own current
                    // index as it was.
                    if (list.isValidIndex(index))
                    {
                        list.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so that rows draw the right state. This
                // runs whenever the service has a playlist, even when that list matched.
                list.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(list);
            audioService.syncState();
        }
    }
    
    /**
     * The view is looked up lazily, and the text is dropped when the layout has no time view.
     */
    void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException. The context-menu handlers pass only these three.
     */
    private String getTypeName(int type)
    {
        String typeName;
        switch (type)
        {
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
     * Checks run in order: external storage must be mounted, a playlist must exist, the position
     * must be valid, and the item must not be a live stream. The item, the playlist folder and the
     * type then go to SetRingtoneService, whose result arrives as a broadcast for
     * SetRingtoneReceiver. Each failed check shows a long toast instead.
     */
    private void setRingtone(int position, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null)
                {
                    if (item.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeName(type)), 
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    else
                    {
                        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having telephony. Only
                        // TYPE_RINGTONE is refused on a device whose phone type is NONE;
                        // notification and alarm sounds are still allowed there.
                        boolean hasTelephony = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (hasTelephony || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi, 
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
            else
            {
                Toast.makeText(this,
                        R.string.error_no_playlist, 
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
        else
        {
            // External storage is not mounted.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState and the
     * receivers still see the latest title.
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
    
    /**
     * Sends an unfilled playlist (folder, modes and owner) plus the resource array IDs, so the
     * manager fills the tracks and saves the result after expanding. The repeat mode here is OFF,
     * but PlaylistManagerReceiver copies the previous mode back when the expanded list arrives.
     * The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
     */
    final void expandPlaylist()
    {
        // Start service to expand playlist.
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.EXPAND", 
                null, this, Radio30889_PlaylistManager.class);

        Playlist list = new PlaylistBuilder(this).setFolder("Radio30889/radio_playlist_263172_271569_30889")
                .setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();
        
        if (list != null)
        {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", list);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio30889_track_files);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio30889_track_titles);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30889_track_descriptions);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio30889_track_types);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                    "Radio30889_playlist.json");
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // Could not load list.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            // The builder gave nothing, so whatever playlist already exists is bound, possibly
            // none.
            bindList(getListView());
        }
    }

    /**
     * The mode comes from the first source that has one: the saved PLAYLIST_MODE preference, then
     * the local playlist, then the service, and otherwise SEQUENTIAL. valueOf throws
     * IllegalArgumentException when the saved name is not a ShuffleMode constant.
     */
    final ShuffleMode getShuffleMode()
    {
        SharedPreferences pref = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String savedMode = (pref != null) ? pref.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode shuffleMode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.getShuffleMode();
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the first visible row and its child's top offset in pixels, 0 when the list has no
     * children. bindList reads these back with setSelectionFromTop. The playback state name and
     * current index are stored only when a playlist exists.
     */
    private void savePlayerState()
    {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares lists with isSameList, not by identity. It is false whenever either side is
     * missing.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null
                && playlist != null
                && playlist.isSameList(audioService
                        .getPlaylist());
    }

    /**
     * While the service has a current track, its now-playing text is used, but not when it equals
     * the no_track placeholder, and the URI is appended for items that ask for it. Otherwise the
     * local playlist's current item is described with buildListeningText. An empty result falls
     * back to listening_to with the app title.
     */
    private Intent createShareIntent()
    {
        String song = "";
        if (audioService != null 
                && audioService.hasCurrentTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
            {
                song = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.includeUriInText())
            {
                if (song.length() > 0)
                {
                    song += " ";
                }
                song += current.getUri();
            }
        }
        else
        {
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                song = buildListeningText(playlist.getCurrentItem());
            }
        }
        if (song.length() == 0)
        {
            song = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, theme));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, song);
        return intent;
    }
    
    /**
     * refreshItem exists only after onCreateOptionsMenu has kept the refresh item. Before that,
     * the request is remembered in refreshPending and applied when the menu is built.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }
    
    /**
     * Clearing refreshPending as well stops a later menu creation from showing the spinner again.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Runs only while the service plays this playlist. The title is fetched only when no title
     * view is cached yet, which is how playTrackAt forces a new title. A position of -1 shows
     * 0:00. progressUpdater is posted one second later only while playing and only when the time
     * view exists.
     */
    final void updateProgress()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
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
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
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
     * Sends the current playlist, which may be null, to the manager for writing to
     * Radio30889_playlist.json. Only the manager touches the file.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.SAVE", null, this,
                Radio30889_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30889_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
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

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int itemId = v.getId();
            if (itemId == R.id.play)
            {
                // The service gets this playlist before the play intent, so play always starts
                // this list. The index is the playlist's current one, or 0 without a playlist.
                if (audioService != null)
                {
                    // Start the player.
                    audioService.setPlaylist(playlist);
                    audioService.syncState();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (itemId == R.id.pause)
            {
                if (audioService != null)
                {
                    // Pause the player.
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (itemId == R.id.stop)
            {
                if (audioService != null)
                {
                    // Stop the player.
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (itemId == R.id.prev)
            {
                // When the service is playing this list, it moves the track itself. Otherwise only
                // the local selection moves, and the rows are redrawn to show it.
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast
                            .makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                }
            }
            else if (itemId == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast
                            .makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                }
            }
            else if (itemId == R.id.indicator_shuffle_box)
            {
                // Toggles between the two modes: a stored SHUFFLE, or any mode other than
                // SEQUENTIAL, switches to SEQUENTIAL.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (itemId == R.id.indicator_repeat_box)
            {
                // The repeat mode cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing
                // playlist counts as OFF.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode)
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
                }
            }
        }
    }
    
    /**
     * The item ID carries the list position and the group ID selects the action;
     * onCreateContextMenu builds them that way. Each handled group returns true even when its
     * action did nothing, so the event is consumed. An ID of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;
        int position = item.getItemId();
        if (position != -1)
        {
            int index = position + listOffset;
            int groupId = item.getGroupId();
            switch (groupId)
            {
                case 1:
                    // With ringtoneAllowed false the selection is consumed without effect. Groups
                    // 2 and 3 follow the same pattern with their own flags.
                    if (ringtoneAllowed)
                    {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                    
                case 2:
                    if (notificationAllowed)
                    {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                    
                case 3:
                    if (alarmAllowed)
                    {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                    
                case 4:
                    if (shareAllowed)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem selection = playlist.getItem(index);
                            if (selection != null)
                            {
                                String song = buildListeningText(selection);
                                if (song.length() == 0)
                                {
                                    song = getString(R.string.listening_to, 
                                            ActionBarHelper.getAppTitle(this, theme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, song);
                            }
                            else
                            {
                                Toast
                                        .makeText(
                                                this,
                                                R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast
                                    .makeText(
                                            this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                    
                // Groups 11 and 12 differ only in the last argument to download and the AUTOPLAY
                // extra, true for 11 and false for 12. Non-downloadable items and live streams are
                // skipped without a message. Without a bound cache service, an intent to
                // AudioCacheService does the download instead.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null && selection.isDownloadable())
                        {
                            if (!selection.getTrackType().isLiveStream())
                            {
                                if (cacheService != null)
                                {
                                    cacheService.download(selection
                                            .getUri(), false, true);
                                }
                                else
                                {
                                    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                            null, this, AudioCacheService.class);
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selection.getUri());
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                    
                case 12:
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null && selection.isDownloadable())
                        {
                            if (!selection.getTrackType().isLiveStream())
                            {
                                if (cacheService != null)
                                {
                                    cacheService.download(selection
                                            .getUri(), false, false);
                                }
                                else
                                {
                                    Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
                                            null, this, AudioCacheService.class);
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selection.getUri());
                                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                 
                case 6:
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null)
                        {
                            if (selection.getTrackType().isLiveStream())
                            {
                            }
                            // The row is remembered and dialog 3 is shown; its onPrepareDialog
                            // starts the load task for this item.
                            trackInfoItem = selection;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                    
                case 14:
                    playTrackAt(index);
                    result = true;
                    break;

                case 15:
                    playTrackAt(index);
                    result = true;
                    break;
                    
                // Pause and stop act only when the row is the service's current track in this same
                // list; other rows are ignored.
                case 16:
                    boolean isPlayingthis = audioService != null 
                            && playlist != null
                            && playlist.isSameList(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isPlayingthis)
                    {
                        // Pause the player.
                        audioService.syncState();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    result = true;
                    break;
                    
                case 17:
                    isPlayingthis = audioService != null 
                            && playlist != null
                            && playlist.isSameList(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isPlayingthis)
                    {
                        // Stop the player.
                        audioService.syncState();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    result = true;
                    break;
                    
                // A playing row is stopped directly on the service. With the cache service bound,
                // the value it keeps for the row's URI is set to 0, and the rows are redrawn
                // whenever something changed.
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        isPlayingthis = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isPlayingthis)
                        {
                            // Stop the player.
                            audioService.syncState();
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                        }
                        boolean updatePosition = isPlayingthis;
                        if (cacheService != null)
                        {
                            cacheService.putInt(playlist.getUri(index), 0);
                            updatePosition = true;
                        }
                        if (updatePosition)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                    
                // The cached copy is removed through the bound service, or through a DELETE intent
                // when the service is unbound.
                case 19:
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteItem(selection
                                        .getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
                                        null, this, AudioCacheService.class);
                                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selection.getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                    
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null)
                    {
                        if (cacheService != null)
                        {
                            AudioItem selection = playlist.getItem(index);
                            if (selection != null)
                            {
                                cacheService.cancelDownload(selection
                                        .getUri());
                            }
                        }
                    }
                    result = true;
                    break;
                    
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the controls and wires the buttons, then restores saved dialog, title and refresh
     * state before choosing how the playlist arrives. When the manager is idle, an expandable list
     * is loaded through the manager and a plain list is built from the arrays and bound at once.
     * When the manager is busy, its pending broadcast delivers the list, and the spinner is shown
     * if it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated controls keep the ID given in their own layout.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        if (theme == -1)
        {
            theme = ActionBarHelper.getAccentColor(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, theme);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View background = findViewById(R.id.background_frosting);
        if (background != null)
        {
            background.setBackgroundColor(2134061875);
        }

        boolean setFromSaved = false;
        
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track-info load was running or the info dialog was open at save time.
            setFromSaved = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean isLoading = Radio30889_PlaylistManager.isLoading(this);
        if (!isLoading)
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30889_track_types,
                    R.array.Radio30889_track_files);
            if (playlistExpandable)
            {
                needRefresh = true;
                // A restored track-info state forces a maximum age of 0 ms. Otherwise a saved copy
                // up to 86,400,000 ms (24 hours) old is accepted.
                loadPlaylist(showingTrackInfo || setFromSaved ? 0L : 86400000L);
            }
            else
            {
                playlist = new PlaylistBuilder(this).setFolder("Radio30889/radio_playlist_263172_271569_30889")
                        .setTracks(this,
                        R.array.Radio30889_track_files, R.array.Radio30889_track_titles,
                        R.array.Radio30889_track_descriptions, R.array.Radio30889_track_types).setExpandMode(
                        ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                bindList(listView);
            }
        }
        else
        {
            // On a first launch during a load, expandability is computed here. After a restore,
            // the saved flags are kept.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30889_track_types,
                        R.array.Radio30889_track_files);
                needRefresh = playlistExpandable;
            }
            boolean isExpanding = Radio30889_PlaylistManager.isExpanding(this);
            if (isExpanding)
            {
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }
    
    /**
     * The row position, not the playlist index, is stored as each entry's item ID, and
     * onContextItemSelected adds listOffset back. An invalid index adds no entries and no header.
     * A null item gets the generic title and no track-info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        boolean hasIndex = playlist != null && playlist.isValidIndex(index);
        if (hasIndex)
        {
            AudioItem selection = playlist.getItem(index);
            if (selection != null)
            {
                menu.setHeaderTitle(selection.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed)
            {
                menu.add(1, info.position, 0, 
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed)
            {
                menu.add(2, info.position, 0, 
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed)
            {
                menu.add(3, info.position, 0, 
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed)
            {
                menu.add(4, info.position, 0, 
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 2 keeps its inflated view in trackInfoView so that onPrepareDialog can fill it.
     * Dialog 3 is an indeterminate progress dialog whose cancel listener handles stopping the
     * load.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
                
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(
                        android.R.string.ok, new ResetFlagOnClick(this))
                        .setOnCancelListener(new ResetFlagOnCancel(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadOnCancelPlayer(this));
                break;
                
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider receives an intent built now, so its text reflects the track at menu
     * creation. refreshItem is nulled when the refresh item is removed, which sends later spinner
     * requests into refreshPending.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider provider = 
                        (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefresh)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels the info task, drops the service reference and stops the indicator task. The
     * frosting image's drawables are released when the view is set.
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
        audioService = null;
        progressIndicator.stop();
        if (frosting != null)
        {
            frosting.setImageDrawable(null);
            frosting.setBackgroundDrawable(null);
            frosting = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + listOffset;
        // Negative indices are ignored, but the click still reaches the superclass.
        if (index >= 0)
        {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Items that set handled false, such as the shuffle entries, are still offered to
     * ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId)
        {
        case R.id.stop:
            handled = true;
            if (audioService != null)
            {
                // Stop the player.
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            break;
            
        case R.id.refresh:
            // The scroll position is saved first, so bindList can restore it when the expanded
            // list arrives.
            savePlayerState();
            expandPlaylist();
            handled = true;
            break;
            
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
            
        case R.id.shuffle_mode_on:
            setShuffleMode(ShuffleMode.SHUFFLE, null);
            break;
        
        case R.id.shuffle_mode_off:
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
            break;
            
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
            
        case R.id.goto_current_track:
            // Jumps to the service's current row only when the lists match and a track is loaded;
            // otherwise a toast says there is none.
            if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded())
            {
                // Show the row of the track that the service plays.
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                handled = true;
                break;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        if (!handled)
        {
            if (ActionBarHelper.handleOptionsItem(this, item))
            {
                handled = true;
            }
        }
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position and playback state on every pause and clears the
     * configuration-change flag set in onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        savePlayerState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Each section hides its heading, line and text together when its value is null or empty.
        // Only the title section always shows, with a placeholder when there is no title.
        if (id == 2)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0)
                        {
                            titleText.setText(trackInfoTitle);
                        }
                        else
                        {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeadingView = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0)
                    {
                        if (artistHeadingView != null)
                        {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null)
                        {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeadingView != null)
                        {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null)
                        {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeadingView = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView
                            .findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeadingView != null)
                        {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null)
                        {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeadingView != null)
                        {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null)
                        {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeadingView = trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView
                            .findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null
                            && trackInfoYear.length() > 0)
                    {
                        if (yearHeadingView != null)
                        {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null)
                        {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeadingView != null)
                        {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null)
                        {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeadingView = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeadingView != null)
                        {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null)
                        {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeadingView != null)
                        {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null)
                        {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeadingView = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeadingView != null)
                        {
                            descriptionHeadingView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null)
                        {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText
                                    .setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll offset is applied in a posted runnable, after layout
                                // has run.
                                scrollView
                                        .post(new ScrollToOffsetAlt(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeadingView != null)
                        {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null)
                        {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Starts the info load that matches the item. A non-stream asset is opened from the
            // APK assets, a non-stream file is loaded by its URI, and a live stream goes to
            // UrlLoadTask. Without an item, an error toast is posted instead.
            if (trackInfoItem != null)
            {
                boolean isStream = trackInfoItem.getTrackType().isLiveStream();
                if (!isStream)
                {
                    String url = null;
                    InfoLoadedCallback callback = new InfoLoadedCallback(this, trackInfoItem);
                    if (trackInfoItem.isAsset())
                    {   
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        try
                        {
                            url = trackInfoItem.getUri();
                            // The asset path is the folder, a slash and the item URI; for example,
                            // folder F and URI x.mp3 give F/x.mp3. An empty folder leaves the URI
                            // unchanged.
                            String folder = playlist != null ? playlist.getFolder() : "Radio30889/radio_playlist_263172_271569_30889";
                            if (folder != null && !"".equals(folder))
                            {
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(url);
                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the task and item are cleared here,
                            // and the reset is posted so it runs after onPrepareDialog returns.
                            e.printStackTrace();
                            infoTask = null;
                            AudioItem item = trackInfoItem;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new ResetInfoRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        FileLoadTask task = new FileLoadTask(callback);
                        infoTask = task;
                        url = trackInfoItem.getUri();
                        task.execute(url);
                    }
                }
                else
                {
                    AudioItem item = trackInfoItem;
                    MetadataLoadedCallback2 callback = new MetadataLoadedCallback2(this, item);
                    UrlLoadTask task = new UrlLoadTask(callback);
                    infoTask = task;
                    task.execute(trackInfoItem.getUri());
                }
            }
            else
            {
                if (handler != null)
                {
                    handler.post(new PlayerErrorToast(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist reacts. An EXPANDED status triggers a new expansion, SAVED
     * reloads with the 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30889_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it.
     */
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
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys mirror what onCreate and onRestoreInstanceState read back. The dialog's scroll
     * offset is captured only while the track-info dialog is showing; otherwise the last captured
     * value is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View child = trackInfoView
                        .findViewById(R.id.scrollview);
                if (child != null)
                {
                    trackInfoScrollY = child.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent at most once per bind cycle, and the cache
     * service whenever it is unbound. It creates and registers the three receivers. The final
     * updateProgress call refreshes the screen when the service connection already exists.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.applyAccentColor(getSupportActionBar(), theme);
        playerMode = PodcastPreferences.getPlayerMode(this);
        if (!serviceBound)
        {
            if (!bindRequested)
            {
                bindRequested = true;
                Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null)
        {
            final IntentFilter filter = 
                    new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            filter
                    .addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = 
                    new Radio30889$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                AppReceivers.register(this, audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            final IntentFilter filter = 
                    new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = 
                    new Radio30889$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                AppReceivers.register(this, ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            final IntentFilter filter = 
                    new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = 
                    new Radio30889$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                AppReceivers.register(this, playlistManagerReceiver, filter);
            }
        }
        updateProgress();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving. It cancels the sync task,
     * unbinds both services and unregisters the receivers, then clears the cached views so the
     * next start looks them up again. hideRefreshProgress also drops any pending spinner request.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable)
        {
            if (!Radio30889_PlaylistManager.isSaving(this))
            {
                savePlaylist();
            }
        }
        if (syncTask != null)
        {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Returns null while the cache service is unbound.
     */
    public AudioCacheService getAudioCacheService() {
        return cacheService;
    }
}
