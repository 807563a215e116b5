/*
 * Shows one radio playlist in a list and controls its playback through a bound AudioService and
 * its downloads through a bound AudioCacheService. onStart binds both services and registers three
 * receivers, and onStop undoes each of these, so service fields are only usable between those
 * calls. Commands go to the service as startService intents using the service's own action names,
 * while state returns as broadcasts that the receiver classes apply to this activity's
 * package-visible fields. Shuffle and repeat modes are written to the playlist, the service queue
 * and a shared preferences file together. List scroll position and player state go to activity
 * preferences on pause and before a refresh.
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

import java.io.IOException;

public class Radio30911 extends SherlockListActivity implements android.view.View.OnClickListener, CacheOwner {

    /**
     * Whether the playlist comes from the playlist manager rather than directly from resources. It
     * decides whether onStop saves the playlist and whether onRestart reloads it, and it survives
     * rotation through the PlaylistIsExpandable key.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; it is true only for expandable playlists.
     */
    private boolean refreshNeeded;
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner is requested before the options menu exists.
     * onCreateOptionsMenu replays it once refreshMenuItem is found.
     */
    private boolean progressPending;
    private PlayerMode playerType = PlayerMode.STREAM;
    /**
     * ListView state handed from onRestoreInstanceState to onResume, then cleared so it is applied
     * once.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to turn them into playlist indices in click and context-menu
     * handling.
     */
    private int listOffset;
    /**
     * Track-info values saved across rotation and shown by onPrepareDialog for dialog 2; empty or
     * null ones hide their section.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * The activity's copy of the playlist; the playlist receiver replaces it, and it may be null
     * until a load or expansion finishes.
     */
    Playlist playlist;

    /**
     * Every use either null-checks this or follows isPlayingThisPlaylist(), which is false when it
     * is null; onDestroy clears it.
     */
    AudioService audioService;
    /**
     * Cleared in onStop after unbinding; while false, playTrack binds with its play intent instead
     * of refreshing the UI.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart and playTrack from issuing a second bindService while one is outstanding;
     * onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    private Radio30911$AudioServiceReceiver audioReceiver;
    /**
     * When null, the context menu falls back to sending DOWNLOAD or DELETE intents to
     * AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Receivers
     * compare it with the no_track placeholder, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Looked up lazily and nulled in onStop, so code must tolerate null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    boolean showingTrackInfo;
    /**
     * Item whose track info is loading or shown. It is saved as GettingTrackInfo, and a non-null
     * restored value makes onCreate load the playlist with maxAge 0.
     */
    AudioItem pendingItem;
    CacheStore trackInfoLoader;
    private Radio30911$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Current track-info load task, kept so onDestroy can cancel it; onPrepareDialog replaces it
     * on each load.
     */
    Cancelable ringtoneTask;
    private RadioCacheStatusTask2 playlistLoadTask;
    private Radio30911$PlaylistManagerReceiver playlistReceiver;
    /**
     * These four flags gate both which context menu entries are added and whether the matching
     * group is acted on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean hasShareAction = false;
    boolean forceRefresh = false;
    private View trackInfoView;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getAccentColor and onStart
     * reapplies it to the action bar.
     */
    int themeId = -1;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * One toast reused by showToast, so a quick series of mode toggles replaces its text instead
     * of queuing several toasts.
     */
    private Toast statusToast = null;
    /**
     * Gates the cache bind in onStart and the unbind in onStop; cacheConnection is expected to set
     * it once connected.
     */
    boolean cacheReady;
    /**
     * Created during construction on the main thread, so posted fallbacks and error toasts run
     * there.
     */
    private final Handler uiHandler = new Handler();
    private ServiceConnection audioConnection = new RadioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    private ImageView albumArtView;
    
    /**
     * Started only when playback is paused and stopped in every other state and in onDestroy.
     */
    RepeatingTask progressIndicator = new RepeatingTask(new IndicatorBlinkRunnable(this));

    public Radio30911() {
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flag overload is used; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, and older platforms take the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Builds share text for an item: the title followed by the non-empty parts among artist, album
     * and year in parentheses, then the uri when includesUri() is true, all formatted through
     * listening_to. For example, title "Song", artist "A", album "B" gives "Song (A, B)", and
     * title "Song" with only year "Y" gives "Song (Y)". An item without a title uses its uri, or
     * "" when that is empty. A null item still yields listening_to with an empty argument.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem != null) {
            nowPlaying = audioItem.getTitle();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (audioItem.includesUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += audioItem.getUri();
                }
            } else {
                nowPlaying = audioItem.getUri();
                if ((nowPlaying == null) || (nowPlaying.length() <= 0)) {
                    nowPlaying = "";
                } else {
                    nowPlaying = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid index, that the item is not
     * a live stream and, for TYPE_RINGTONE only, that the device has a phone radio; the first
     * failure shows a toast. On success the work is handed to SetRingtoneService. ringtoneType
     * must be one of the three RingtoneManager types, since getRingtoneTypeName throws for
     * anything else.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        boolean canSetRingtone = true;
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            // Only the ringtone type is refused on devices with no phone type;
                            // notification and alarm sounds are still allowed there.
                            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                canSetRingtone = false;
                            }
                        }
                        if (!canSetRingtone && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtone = new Intent(this, SetRingtoneService.class);
                            setRingtone.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtone.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            setRingtone.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtone);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAge) {
        // Asks the playlist manager to load Radio30911_playlist.json with the given age limit in
        // milliseconds; the playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
        // replies.
        Intent loadIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.LOAD", null, this,
                Radio30911_PlaylistManager.class);
        loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30911_playlist.json");
        loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The first call creates a PlaylistAdapter, and later calls only swap in the current playlist
     * so the adapter instance is kept. Scroll position is then restored from the listIndex and
     * listTop preferences that savePlaybackState writes, defaulting to the top (0, 0). A null
     * listView skips everything.
     */
    void setupListAdapter(ListView listView) {
        if (listView != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30911));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences savedState = getPreferences(Context.MODE_PRIVATE);
            if (savedState != null) {
                int listIndex = savedState.getInt("listIndex", 0);
                int listTop = savedState.getInt("listTop", 0);
                ListView listview = getListView();
                listview.setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Applies the mode to both the local playlist and the service queue, since they can be
     * separate objects, then stores it under PLAYLIST_MODE, which getShuffleMode reads first.
     * commit() writes synchronously, and a null or empty message shows no toast.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }
        Playlist audioQueue = null;
        if (audioService != null) {
            audioQueue = audioService.getPlaylist();
        }
        if (audioQueue != null) {
            audioQueue.setShuffleMode(shuffleMode);
        }
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if(prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Unlike shuffle, the repeat mode goes to the service through its own setter rather than to
     * its queue, and is stored as REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if(prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Empty or null text is ignored. Otherwise the single shared toast is created on first use and
     * its text replaced.
     */
    private void showToast(String text) {
        if((text != null) && (text.length() > 0)) {
            if(statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Pause is shown and play hidden only when isPlaying is true and the service queue is this
     * playlist; for example, if another playlist is playing, this screen keeps showing play. Both
     * buttons are found lazily because the controls come from an inflated stub.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean activePlaylist = (isPlaying && isPlayingThisPlaylist());
        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            if(activePlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(activePlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the local current index, hands the playlist to the service, syncs it and disables
     * auto-play, then starts the play action with TRACK_INDEX. trackTitleView is nulled because
     * updatePlaybackUi only rewrites the title when that view is null. If not yet bound, it binds
     * using the play intent and marks bindRequested. It assumes the list adapter is already set.
     */
    private void playTrack(int index) {
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.sync();
            audioService.setAutoPlay(false);
            Intent play = new Intent(audioService.getPlayAction(), null, Radio30911.this, audioService.getClass());
            play.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
            startService(play);
            trackTitleView = null;
            if(serviceBound) {
                updatePlaybackUi();
            } else {
                bindRequested = true;
                bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Reconciles audioPlaylist with the service queue before handing it over. If the queue matches
     * the current playlist field, the index is left alone. If the queue is a different playlist,
     * the method returns without touching the service. Otherwise the queue's current index is kept
     * unless it is -1 or no longer points at the service's current item, in which case the item is
     * looked up by identity and then by uri. For example, if the playing item now sits at index 7,
     * index becomes 7. An index that is not valid is not applied.
     */
    void syncPlaylist(Playlist audioPlaylist) {
        int index = -1;
        if((audioService != null) && (audioPlaylist != null)) {
            Playlist audioQueue = audioService.getPlaylist();
            if(audioQueue != null) {
            	Playlist.logState();
                if(!audioQueue.matches(playlist)) {
                    if(audioQueue.isSamePlaylist(audioPlaylist)) {
                        index = audioQueue.getCurrentIndex();
                        if ((index == -1) || (!AudioItem.isSameTrack(audioQueue.getItem(index), audioService.getCurrentItem()))) {
                            AudioItem audioItem = audioService.getCurrentItem();
                            if (audioItem != null) {
                                index = audioPlaylist.indexOf(audioItem);
                                if (index == -1) {
                                    index = audioPlaylist.indexOfUri(audioItem.getUri());
                                }
                            } else {
                                index = -1;
                            }
                        }
                    } else {
                        return;
                    }
                    if(audioPlaylist.isValidIndex(index)) {
                        audioPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied even when the queue matched, so the list
                // can show what is playing.
                audioPlaylist.setPlayerState(audioService.getState());
            }
            // With no service queue at all, the playlist is handed over unchanged.
            audioService.setPlaylist(audioPlaylist);
            audioService.sync();
        }
    }

    // Whether the given uri has already been downloaded into the audio cache.
    boolean isCached(String uri) {
        // No bound cache service, or a null or empty uri, counts as not cached; otherwise the path
        // from getCachedPath is checked on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new java.io.File(audioCacheService.getCachedPath(uri)).exists();
    }

    void setElapsedTime(String text) {
        // The view is looked up lazily and the text is dropped if the layout has no time_current
        // view.
        if(currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = null;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text can still be compared,
        // saved and restored later.
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist() {
        // Builds a playlist template with repeat OFF and the stored shuffle mode, then sends it
        // with the resource array ids to the manager's EXPAND action, asking it to save the
        // result. The refresh spinner shows until the receiver gets PLAYLIST_EXPANDED or
        // ERROR_EXPANDING. If the builder returns null, a toast is shown and the current playlist
        // is rebound.
        Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.EXPAND", null, this,
            Radio30911_PlaylistManager.class);
        Playlist audioPlaylist = new PlaylistBuilder(this)
            .setName("Radio30911/radio_playlist_263172_271569_30911")
            .setType(ExpandMode.AUTOMATIC)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(this.getClass().getName())
            .build();
        if(audioPlaylist != null) {
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", audioPlaylist);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30911_track_files);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30911_track_titles);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio30911_track_descriptions);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30911_track_types);
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30911_playlist.json");
            expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(this.getListView());
        }
    }

    /**
     * Resolves shuffle in order: stored PLAYLIST_MODE, then the local playlist, then the service,
     * then SEQUENTIAL. A stored name that ShuffleMode does not define makes valueOf throw.
     */
    final ShuffleMode getShuffleMode() {
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        ShuffleMode shuffleMode = modeName != null ? ShuffleMode.valueOf(modeName) : null;
        if(shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void savePlaybackState() {
        // Saves the first visible row and how far it is scrolled. For example, row 12 scrolled 30
        // px out of view stores listIndex 12 and listTop -30, which setupListAdapter replays
        // through setSelectionFromTop. Player state and current index are stored only when a
        // playlist exists.
        int listIndex = getListView().getFirstVisiblePosition();
        View listView = getListView().getChildAt(0);
        int listTop = (listView == null ? 0 : listView.getTop());
        SharedPreferences savedState = getPreferences(MODE_PRIVATE);
        if(savedState != null) {
            SharedPreferences.Editor editor = savedState.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is null; otherwise it depends on
     * isSamePlaylist against the service queue.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isThisPlaylist = false;
        if((audioService != null) && (playlist != null)) {
            isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isThisPlaylist;
    }

    /**
     * Prefers the service's now-playing text, unless it is the no_track placeholder, followed by
     * the current item's uri. Without a current service track it describes the playlist's current
     * item. If nothing produces text, it falls back to listening_to with the app title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem currentTrack = audioService.getCurrentItem();
            if ((currentTrack != null) && (currentTrack.includesUri())) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentTrack.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if(nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return sendIntent;
    }

    /**
     * If the options menu has not been built yet, the request is remembered in progressPending for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a later menu rebuild does not show a spinner for finished
     * work.
     */
    final void hideRefreshProgress() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Only acts when the service plays this playlist. With a current track, a position of -1 shows
     * "0:00". While playing, timeUpdater is posted 1000 ms later on the time view, so ticks depend
     * on currentTimeView having been found.
     */
    final void updatePlaybackUi() {
        if((audioService != null) && (isPlayingThisPlaylist())) {
            if (audioService.hasCurrentTrack()) {
                if(trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentTime = audioService.getPosition();
                if(currentTime != -1) {
                    setElapsedTime(TimeFormatter.format(currentTime));
                } else {
                    setElapsedTime("0:00");
                }
                if((audioService.isPlaying()) && (currentTimeView != null)) {
                    currentTimeView.postDelayed(timeUpdater, 1000);
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // Sends the current playlist to the manager's SAVE action under the same file name that
        // loadPlaylist and expandPlaylist use.
        Intent saveIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.SAVE", null, this, Radio30911_PlaylistManager.class);
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30911_playlist.json");
        saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }

    /**
     * Posted by updatePlaybackUi once a second while playing.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays its current index, or 0 without a playlist.
     * Prev and next go to the service when it plays this playlist; otherwise they only move the
     * local selection and redraw rows, without starting playback.
     */
    @Override public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.sync();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if(audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if(playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if(playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so this click turns it off.
                if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the current
                // mode reads as OFF, so the first click selects ONE_TRACK.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode) {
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
     * Menu item ids are adapter positions, set in onCreateContextMenu, and listOffset turns them
     * into playlist indices; the group id chooses the action. An id of -1 and unknown groups are
     * passed to super.
     */
    @Override public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if(id != -1) {
            handled = true;
            int position = listOffset + id;
            int group = item.getGroupId();
            switch (group) {
                case 1: //Context Menu -> Ringtone.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: //Context Menu -> Notification sound.
                    if (notificationSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: //Context Menu -> Alarm sound.
                    if (alarmSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: //Context Menu -> Share.
                    if (shareEnabled) {
                        Intent nowPlaying = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                nowPlaying = new Intent(Intent.ACTION_SEND);
                                nowPlaying.setType("text/plain");
                                nowPlaying.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (nowPlaying != null) {
                            startActivity(nowPlaying);
                        }
                    }
                    break;
                case 6: //Context Menu -> Get track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.getSource().isLiveStream()) {
                                //Streaming audio
                            } else {
                                //Local audio
                            }
                            // Showing dialog 3 creates the progress dialog, and onPrepareDialog
                            // then starts loading info for pendingItem.
                            pendingItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Downloads the item with the third argument true, or, without a bound cache
                // service, sends a DOWNLOAD intent with AUTOPLAY true. Live streams and items that
                // are not cacheable are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && (audioItem.isCacheable())
                                && (!audioItem.getSource().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent addToCache = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                        this, AudioCacheService.class);
                                addToCache.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                addToCache.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
                                startService(addToCache);
                            }
                        }
                    }
                    break;
                // Same as group 11 but with AUTOPLAY false.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && (audioItem.isCacheable())
                                && (!audioItem.getSource().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent addToCache = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
                                        this, AudioCacheService.class);
                                addToCache.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                addToCache.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
                                startService(addToCache);
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; there is no intent fallback here.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: //Context Menu -> Play.
                    playTrack(position);
                    break;
                // Behaves exactly like group 14.
                case 15:
                    playTrack(position);
                    break;
                case 16: //Context Menu -> Pause.
                    // Only pauses when the chosen row is the current item of the queue the service
                    // is playing.
                    if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            (playlist.isCurrent(position))) {
                        audioService.sync();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17: //Context Menu -> Stop.
                    if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            (playlist.isCurrent(position))) {
                        audioService.sync();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18: //Context Menu -> Refresh stream.
                    boolean refresh = false;
                    // For the current item of the playing queue, the service stream is reset and 0
                    // is written under the item's key in the cache service. For any other row,
                    // only the 0 is written, and only with a bound cache service. Rows are redrawn
                    // only if something was written or reset.
                    if ((audioService != null) && (playlist != null)) {
                        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrent(position))) {
                            audioService.sync();
                            audioService.setAutoPlay(false);
                            audioService.resetStream();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    // Deletes the item's cached file directly through the bound cache service, or
                    // else by sending a DELETE intent.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteTrack = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
                                        this, AudioCacheService.class);
                                deleteTrack.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
                                startService(deleteTrack);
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

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The playback controls come from a ViewStub, and inflate() replaces the stub.
        // setInflatedId(-1) (View.NO_ID) lets the inflated layout keep its own ids, which the
        // later findViewById calls depend on.
        ViewStub playbackControls = (ViewStub) findViewById(R.id.music_controls);
        if (playbackControls != null) {
            playbackControls.setLayoutResource(R.layout.radio_controls);
            playbackControls.setInflatedId(-1);
            if (playbackControls.inflate() == null) {
                playbackControls.setVisibility(View.GONE);
            }
        }
        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getAccentColor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyAccentColor(actionBar, themeId);
        }
        ListView listView = getListView();
        this.registerForContextMenu(listView);
        View background = findViewById(R.id.background_frosting);
        if(background != null) {
            background.setBackgroundColor(0x7F333333);
        }
        boolean currentTrackChanged = false;
        // Restores track-info state and flags after rotation. A saved pendingItem marks the
        // current track as changed, which later forces a fresh playlist load.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            currentTrackChanged = (pendingItem != null);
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
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // When the manager is idle, an expandable playlist is loaded from its saved file with a
        // maximum age of 86400000 ms (one day), or 0 when track info is showing or pending. A
        // non-expandable playlist is built directly from the resource arrays and bound at once.
        if(!Radio30911_PlaylistManager.isBusy(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio30911_track_types,
                    R.array.Radio30911_track_files);
            if(playlistExpandable) {
                refreshNeeded = true;
                long maxAge = 86400000;
                if((showingTrackInfo) || (currentTrackChanged)) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio30911/radio_playlist_263172_271569_30911")
                    .setTracks(this, R.array.Radio30911_track_files, R.array.Radio30911_track_titles,
                        R.array.Radio30911_track_descriptions, R.array.Radio30911_track_types)
                    .setType(ExpandMode.AUTOMATIC)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(this.getClass().getName())
                    .build();
                setupListAdapter(listView);
            }
        } else {
            // With the manager busy, its reply will come by broadcast. Expandability is recomputed
            // only on a fresh start, since a restored bundle already carries it, and the spinner
            // is shown if an expansion is running.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio30911_track_types,
                        R.array.Radio30911_track_files);
                refreshNeeded = playlistExpandable;
            }
            if(Radio30911_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }

    @Override public void onCreateContextMenu(
            ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem audioItem = null;
        int position = info.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            audioItem = playlist.getItem(position);
            if(audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                contextMenu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                contextMenu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                contextMenu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                contextMenu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track-info view and 3 an indeterminate progress shown while
     * info loads; trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
     * children.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: // About dialog
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2: // Track info dialog
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.track_info_dialog_title);
                alertDialogBuilder.setView(trackInfoView);
                alertDialogBuilder.setPositiveButton(android.R.string.ok,
                    new RadioDialogClickListener(this));
                alertDialogBuilder.setOnCancelListener(new RadioDialogCancelListener(this));
                dialog = alertDialogBuilder.create();
                break;
            case 3: // Progress while getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioCancelLoadDialogListener2(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track at menu
     * creation. The refresh item is kept only when refreshNeeded, and a spinner requested earlier
     * is shown once the item exists.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(hasShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent sendIntent = createShareIntent();
                provider.setShareIntent(sendIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if(refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops image drawables so the destroyed activity is
     * not held through them.
     */
    @Override protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        if(ringtoneTask != null) {
            ringtoneTask.cancel(true);
            ringtoneTask = null;
        }
        pendingItem = null;
        audioService = null;
        progressIndicator.stop();
        if(albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored; other taps start playback of that track.
        int index = listOffset + position;
        if(index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share, the repeat items with a playlist, and goto_current_track are marked
     * handled. The shuffle items leave handled false, so they also reach
     * ActionBarHelper.handleOptionsItem and super.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved first so the list can return to it once the expanded
            // playlist is rebound.
            savePlaybackState();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService currentService = audioService;
                // Only when the service queue matches this playlist and a track is loaded;
                // otherwise the no_current_track toast is shown.
                if ((currentService != null) && playlist.matches(currentService.getPlaylist()) && currentService.isTrackLoaded()) {
                    // Show the row of the track that the service plays.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Scroll position and player state are written every time the activity leaves the
        // foreground.
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills each section from the trackInfo fields, hiding the heading, divider and text
     * for any empty value; the scroll restore is posted so it runs after layout. Dialog 3 starts
     * the loader for pendingItem, and a null item posts an error toast instead.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new RadioScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // Live streams read metadata from their uri through UrlLoadTask. Assets are opened
                // with the playlist's audio folder as a prefix, for example folder "audio" and uri
                // "a.mp3" open "audio/a.mp3". Other items load through FileLoadTask.
                if (audioItem.getSource().isLiveStream()) {
                    pendingItem = audioItem;
                    RadioMetadataUpdater metadataUpdater =
                            new RadioMetadataUpdater(this, audioItem);
                    UrlLoadTask webLoader = new UrlLoadTask(metadataUpdater);
                    ringtoneTask = webLoader;
                    webLoader.execute(audioItem.getUri());
                } else {
                    pendingItem = audioItem;
                    RadioTrackInfoUpdater2 trackInfoUpdater = new RadioTrackInfoUpdater2(this, audioItem);
                    if(audioItem.isAsset()) {
                        MetadataLoadTask audioLoader = new MetadataLoadTask(trackInfoUpdater);
                        ringtoneTask = audioLoader;
                        try {
                            String path = audioItem.getUri();
                            String audioFolder = (playlist != null) ? playlist.getAudioFolder() : null;
                            if ((audioFolder != null) && (!"".equals(audioFolder))) {
                                path = audioFolder + "/" + path;
                            }
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
                            audioLoader.execute(fileDescriptor);
                        } catch(IOException e) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and a fallback updater is posted with the item.
                            e.printStackTrace();
                            ringtoneTask = null;
                            pendingItem = null;
                            if((uiHandler != null) && (audioItem != null)) {
                                uiHandler.post(new RadioTrackFallbackUpdater2(this, audioItem));
                            }
                        }
                    } else {
                        FileLoadTask fileLoader = new FileLoadTask(trackInfoUpdater);
                        ringtoneTask = fileLoader;
                        fileLoader.execute(audioItem.getUri());
                    }
                }
            } else {
                if(uiHandler != null) {
                    uiHandler.post(new RadioTrackInfoErrorToast2(this));
                }
            }
        }
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. An EXPANDED manager status starts a new expansion, and
        // SAVED reloads the file with the one-day age limit.
        if(playlistExpandable) {
            ActivityTracker.restartSession();
            PlaylistStatus status = Radio30911_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list view is ready to take it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once, then cleared so a later resume without a restore keeps the current
            // scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining the instance; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, besides the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if(pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                // The current scroll offset of the open track-info dialog is saved so the restored
                // dialog can scroll back to it.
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
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerMode(this);
        // Binds with the START action unless already bound or a bind is pending. Each receiver is
        // registered only when its field is null, so a repeated onStart does not register twice.
        // updatePlaybackUi runs last, but does nothing until the service connection has set
        // audioService.
        if(!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection,
                Context.BIND_AUTO_CREATE);
        }
        // Bind the audio cache service; its connection sets cacheReady
        if(!cacheReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio30911$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerAppReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio30911$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio30911$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerAppReceiver(playlistReceiver, playlistFilter);
            }
        }
        updatePlaybackUi();
    }

    @Override protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving. Unbinding happens
        // only for connections that were made, and every receiver is unregistered and nulled so
        // onStart can register fresh ones. Cached views are cleared so the next start looks them
        // up again.
        if(playlistExpandable) {
            if(!Radio30911_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if(playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if(serviceBound) {
            this.unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if(cacheReady) {
            this.unbindService(cacheConnection);
            cacheReady = false;
        }
        if(audioReceiver != null) {
            this.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.stopSession();
    }

    @Override protected void onUserLeaveHint() {
    }

    /**
     * Exposes the bound cache service, which is null before the cache connection sets it or while
     * unbound.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
