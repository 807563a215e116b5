/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a broadcast. A LOAD reads a saved playlist through
 * PlaylistSerializer and rejects it when it is older than a maximum age. An EXPAND builds a full
 * playlist from string-array resources with PlaylistBuilder and can then save it, and a SAVE
 * writes a given playlist to a file. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static helpers can check progress from other components, and
 * error broadcasts carry that status. A CANCEL is acted on in onStartCommand on the main thread,
 * which sets a flag, cancels the current serializer and builder, and stops the service.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Requests arrive as intents carrying one of the four request actions below. Results go out as
 * broadcasts in CATEGORY_DEFAULT with the matching result action, so receivers must register for
 * those exact action strings.
 */
public class Radio30906_PlaylistManager extends IntentService {
    /**
     * Request actions: CANCEL is acted on in onStartCommand, and LOAD, EXPAND and SAVE are handled
     * in onHandleIntent.
     */
    public static final String ACTION_LOAD =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.action.CANCEL";

    /**
     * Result actions: LOADED and EXPANDED carry the playlist in EXTRA_PLAYLIST, while NOT_LOADED
     * and ERROR carry EXTRA_STATUS holding a PlaylistStatus name.
     */
    public static final String ACTION_PLAYLIST_LOADED =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String ACTION_ERROR =
        "andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_PLAYLIST =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    /**
     * The four RES_ID extras name the string-array resources that EXPAND reads into tracks.
     */
    public static final String EXTRA_FILES_RES_ID =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    private static final String TAG = "PlaylistManager";
    /**
     * The preferences file and key that hold the last status name; readStatus and updateStatus
     * must use the same pair.
     */
    private static final String STATUS_PREFS_NAME =
    		"andromeda.galaxy.top.hindi.de.Radio30906.PlaylistManager";
    private static final String STATUS_PREFS_KEY = "STATUS";


    /**
     * Written on the worker thread and read from onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand and never cleared, so once set it affects every later
     * request this instance handles.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each load or save, and the builder on each expand, so onStartCommand and
     * onDestroy can cancel whichever task is current.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;

    
    /**
     * The name is passed to IntentService for its worker thread.
     */
    public Radio30906_PlaylistManager() {
        super("Radio30906_PlaylistManager");
    }

    /**
     * Opens the file, compares its stored timestamp with the current time, and reads the playlist
     * only when it is fresh enough. Returns null when the file is stale, missing or unreadable,
     * leaving the reason in status. If open reports cancelled or failed, null is returned without
     * changing status, so the caller's LOADING stays.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;

        serializer = new PlaylistSerializer();

        if (serializer != null) {
            try {
                long now = System.currentTimeMillis();
                serializer.open(this, filename);
                if (serializer.isCancelled() || serializer.isFailed()) {
                    return result;
                }

                long age = now - serializer.timestamp;
                // With the default limit of 86400000 ms, a file stamped 90000000 ms ago exceeds it
                // and becomes STALE. A timestamp later than now gives a negative age and is also
                // stale, and a limit of zero or less skips the check entirely.
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    updateStatus(PlaylistStatus.STALE);
                    result = null;
                } else {
                    result = serializer.readPlaylist(this);

    	            updateStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                result = null;
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                result = null;
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. The stored string goes through valueOf,
     * which throws IllegalArgumentException if it is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                STATUS_PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(STATUS_PREFS_KEY)) {
            result = PlaylistStatus.valueOf(
                    prefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * A null or empty playlist or filename fails at once with ERROR_SAVING. Otherwise the status
     * goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING with an error
     * broadcast if the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);

            serializer = new PlaylistSerializer(playlist);

            if (serializer != null) {
                try {
                    serializer.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();

                    intent.setAction(ACTION_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the persisted copy in step. commit() writes synchronously, so a
     * readStatus call made after this returns sees the new value.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(STATUS_PREFS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Puts the current status field into the intent, so callers must set the failure status before
     * calling. The filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        sendBroadcast(intent);
    }

    /**
     * These checks read the persisted status rather than the service, so any component can call
     * them without a reference to a running instance. They reflect only the last status written.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running serializer unless a save is in progress, so a write is left to
     * finish. Any active builder is cancelled either way.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if ((serializer != null) && (serializer.isPending() || serializer.isRunning())) {
                serializer.state = TaskState.CANCELLED;
            }
        }

        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, and dispatches on the action
        // string.
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any work, so isLoadingOrExpanding reports true while
                // the file is read.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, files older than 86400000 ms, one day, count as stale.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename != null && !"".equals(filename)) {

                Playlist result = loadSavedPlaylist(filename, maxAgeMillis);

                // Cancellation takes precedence over a successful read, so even a loaded playlist
                // is dropped and reported as CANCELLED_LOADING. The builder checked here may be
                // left over from an earlier EXPAND on this instance.
                if (cancelled || (serializer != null && serializer.isCancelled()) ||
                        (builder != null && builder.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (result != null) {
                        if (result != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_PLAYLIST, result);
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // NOT_LOADED carries the status that loadSavedPlaylist left, such as
                        // STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
                        // loaded.
                        Intent i = new Intent();

                        i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                }

                } else {
                    // A missing or empty filename never reaches the serializer; it is reported as
                    // ERROR_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding and the other combined checks report
                // true while tracks are built.
                updateStatus(PlaylistStatus.EXPANDING);
                    Playlist playlist = null;
                Playlist playlistToExpand = intent.getParcelableExtra(
                        EXTRA_PLAYLIST);
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename;

                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.getId();

                    // Each resource id defaults to 0 when its extra is absent.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Only an empty filename turns saving off here. A null filename still reaches
                    // savePlaylist(), which then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!("".equals(filename))) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                    // The cancelled flag is checked only once, before building. A cancel that
                    // arrives later is detected after building through builder.isCancelled.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            builder = new PlaylistBuilder(playlistToExpand.getId(),
                                    playlistToExpand.getActivityClassName());

                            if (builder != null) {
                                String[] files = res.getStringArray(
                                        filesResId);
                                String[] titles = res.getStringArray(
                                        titlesResId);
                                String[] descriptions = res.getStringArray(
                                        descriptionsResId);
                                String[] trackTypes =
                                        res.getStringArray(trackTypesResId);
                                    // Title, image URL, category and description are copied from
                                    // the incoming playlist. The four string arrays are passed
                                    // together to addTracks to form the tracks.
                                    playlist = builder
                                        .setTitle(playlistToExpand.getTitle())
                                        .setImageUrl(playlistToExpand.getImageUrl())
                                        .setCategory(playlistToExpand.getCategory())
                                        .setDescription(playlistToExpand.getDescription())
                                        .addTracks(files, titles, descriptions,
                                                trackTypes).build();
                            }

                        }
                        
                    }

                    // Three outcomes: the builder was cancelled, a playlist was built, or nothing
                    // was built, which is reported as ERROR_EXPANDING with the playlist id.
                    if (builder != null && builder.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_PLAYLIST, playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // Saving runs after the EXPANDED broadcast, so receivers get the playlist
                        // before it is on disk. The status then moves on to SAVING, followed by
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // An EXPAND without a playlist extra has no id to report, so the error
                    // broadcast carries neither a filename nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here before the extras are read, and savePlaylist sets it again
                // when the inputs are valid. While it holds, onDestroy leaves the serializer
                // running.
                updateStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. This is why a CANCEL
     * can take effect while an earlier request is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                // The volatile flag and the task states set here are what the worker thread checks
                // after loading or building.
                cancelled = true;

                if (serializer != null) {
                    serializer.state = TaskState.CANCELLED;
                }

                if (builder != null) {
                    builder.cancel();
                }

                // The CANCEL intent is still handed to super below, which queues it, and
                // onHandleIntent does nothing for that action.
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
}
