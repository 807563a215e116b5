/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, and
 * reports each outcome by broadcast. Progress is kept as a PlaylistStatus name in private shared
 * preferences, so the static query methods can read it without binding to the service.
 * onHandleIntent picks a path by action. A load reads a serialized file and rejects it if too old,
 * an expand builds a new playlist from four string-array resources and may save it, and a save
 * writes a playlist to a file. Cancel requests are caught in onStartCommand on the main thread,
 * which sets flags on the running serializer and builder that the worker thread checks afterwards.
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
 * An {@link IntentService} subclass for handling Playlist requests in a service on a
 * separate handler thread.
 */
public class Radio30875_PlaylistManager extends IntentService {
    //region Constant Fields >-------------------------------------------------------------------->
    public static final String PLAYLIST_MANAGER_PREFS =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager";
    /**
     * Key under which setStatus stores the enum name; getStatus turns it back with
     * PlaylistStatus.valueOf, so the stored string must be an exact constant name.
     */
    public static final String PREF_STATUS = "STATUS";
    // Actions
    public static final String ACTION_LOAD =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.action.LOAD";
    /**
     * An expand request carries the original playlist, four string-array resource ids and,
     * optionally, a filename and the save-after-expanding flag.
     */
    public static final String ACTION_EXPAND =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.action.CANCEL";
    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.broadcast" +
                    ".PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist; its EXTRA_STATUS holds the status at that moment,
     * for example STALE or NOT_FOUND.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.broadcast" +
                    ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.broadcast" +
                    ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.broadcast" +
                    ".PLAYLIST_SAVED";
    /**
     * Carries EXTRA_STATUS taken from the status field, plus the filename or playlist id when the
     * caller knows them.
     */
    public static final String BROADCAST_ERROR =
            "andromeda.galaxy.top.hindi.de" + ".Radio30875" + ".PlaylistManager.broadcast.ERROR";
    // Extras
    public static final String EXTRA_FILENAME =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; when absent the load uses 86400000 ms (24 hours), and a value of zero or
     * less turns the age check off.
     */
    public static final String EXTRA_MAX_PLAYLIST_AGE_MILLIS =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Although named RES_NAME, this and the three extras below are read with getIntExtra, so
     * senders must put int resource ids; an absent extra reads as 0.
     */
    public static final String EXTRA_TRACK_FILES_RES_NAME =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TITLES_RES_NAME =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_DESCRIPTIONS_RES_NAME =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_NAME =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "andromeda.galaxy.top.hindi.de" + ".PlaylistManager.extra.STATUS";
    private static final boolean DEBUG = true;
    /**
     * Log tag.
     */
    private static final String TAG = "PlaylistManager";
    //endregion  //<--------------------------------------------------------------------------------

    //region Class Fields >----------------------------------------------------------------------->
    private volatile boolean cancelled;
    /**
     * The builder and serializer are written on the worker thread and read from the main thread in
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistBuilder builder;
    private volatile PlaylistSerializer serializer;
    /**
     * In-memory copy of the last value passed to setStatus, used for broadcast extras and in
     * onDestroy; the preferences hold the copy other components read.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    //endregion  //<--------------------------------------------------------------------------------

    //region Constructors >----------------------------------------------------------------------->
    public Radio30875_PlaylistManager() {
        // Name given to the worker thread.
        super("Radio30875_PlaylistManager");
    }
    //endregion  //<--------------------------------------------------------------------------------

    //region Static Status Methods >-------------------------------------------------------------->

    /**
     * Get the current PlaylistManager status
     *
     * @param ctx A {@link ContextWrapper} used for {@link SharedPreferences}
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        // Stays UNKNOWN when nothing has been stored yet.
        PlaylistStatus requestedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                ctx.getSharedPreferences(PLAYLIST_MANAGER_PREFS
                        , Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // The default given here never applies, because contains was checked first; a
                // stored string that is no constant name makes valueOf throw
                // IllegalArgumentException.
                requestedStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS
                        , PlaylistStatus.UNKNOWN.name()));
            }
        }
        return requestedStatus;
    }

    /**
     * Check if PlaylistManager is currently expanding
     *
     * @return true if PlaylistManager is currently EXPANDING; otherwise, false.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the status from preferences each time, so it reflects the last setStatus of any
        // service instance.
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if PlaylistManager is currently loading or expanding
     *
     * @return true if PlaylistManager is currently LOADING or EXPANDING; otherwise, false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        // Reads preferences once, so both comparisons test the same value.
        PlaylistStatus requestedStatus = getStatus(ctx);
        return ((requestedStatus == PlaylistStatus.LOADING)
                || (requestedStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Check if PlaylistManager is currently saving or expanding
     *
     * @return true if PlaylistManager is currently SAVING or EXPANDING; otherwise, false.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        // As above, one read serves both comparisons.
        PlaylistStatus requestedStatus = getStatus(ctx);
        return ((requestedStatus == PlaylistStatus.SAVING)
                || (requestedStatus == PlaylistStatus.EXPANDING));
    }
    //endregion  //<--------------------------------------------------------------------------------

    //region Private Methods >-------------------------------------------------------------------->

    /**
     * Retrieve a previously saved {@link Playlist} from a file in the app's local storage.
     * A Playlist older than maxPlaylistAgeMillis (when that is &gt; 0) is rejected as stale.
     *
     * @return the loaded Playlist, or null if none was loaded
     */
    private Playlist loadSavedPlaylist(String filename, long maxPlaylistAgeMillis) {
        // Stays null for a stale, missing, unreadable, failed or cancelled file; the caller tells
        // these apart by the status and the serializer state.
        Playlist playlist = null;
        // Stored in the field rather than a local so a cancel arriving in onStartCommand can mark
        // this serializer.
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The time is taken before the file is opened, so the age is measured from when
                // the load started.
                long startTime = System.currentTimeMillis();
                serializer.open(this, filename);
                // If the serializer was cancelled or failed, no status is set here and the status
                // stays LOADING; onHandleIntent reports the cancelled case itself.
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    // Example: max age 86400000 and a timestamp 90000000 ms before startTime gives
                    // age 90000000, which is over the limit, so the result is STALE and no
                    // playlist is read; a timestamp later than startTime gives a negative age and
                    // is also treated as stale.
                    long age = startTime - serializer.timestamp;
                    if (maxPlaylistAgeMillis > 0 && (age < 0 || age > maxPlaylistAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                // This catch must stay before the IOException one, since FileNotFoundException is
                // a subclass and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Sets the PlaylistManager status to SAVING and saves the given {@link Playlist}
     * to the given file, then broadcasts either the saved result or an error.
     *
     * @param playlistToSave the Playlist to save
     * @param filename       the filename to save the playlist to
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        // A null or empty filename, or a missing playlist, ends here with ERROR_SAVING and an
        // error broadcast that has no playlist id.
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces any serializer left by an earlier load; while the status is SAVING, onDestroy
        // does not cancel it.
        serializer =
                new PlaylistSerializer(playlistToSave);
        if (serializer == null) {
            return;
        }
        try {
            serializer.save(this, filename);
            // SAVED is stored before the broadcast, so a receiver that calls getStatus sees it.
            setStatus(PlaylistStatus.SAVED);
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both copies of the status; commit finishes writing before it returns, unlike apply,
     * so later broadcasts always follow the stored value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        final SharedPreferences prefs =
                getSharedPreferences(PLAYLIST_MANAGER_PREFS
                        , MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers must call setStatus before calling this.
     */
    private void broadcastError(final String filename
            , String originalPlaylistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (originalPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, originalPlaylistId);
        }
        sendBroadcast(intent);
    }
    //endregion  //<--------------------------------------------------------------------------------

    //region Service Methods >-------------------------------------------------------------------->
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A serializer in the middle of a save is left to finish, but the builder is cancelled
     * whatever the status.
     */
    @Override
    public void onDestroy() {
        // cancel any running tasks
        if (status != PlaylistStatus.SAVING) {
            if (serializer != null) {
                if (serializer.isPending() || serializer.isRunning()) {
                    serializer.state = TaskState.CANCELLED;
                }
            }
        }
        if (builder != null) {
            if (builder.isPending() || builder.isRunning()) {
                builder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread for one queued intent at a time, so the
        // jobs never overlap.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so the status shows a load
                // even when it fails at once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default: 24 hrs
                long maxPlaylistAgeMillis =
                        intent.getLongExtra(
                                EXTRA_MAX_PLAYLIST_AGE_MILLIS, 86400000);

                // An empty or missing filename fails without touching the serializer.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist =
                        loadSavedPlaylist(filename, maxPlaylistAgeMillis);
                // A cancelled flag, a cancelled serializer, or a cancelled builder still held from
                // an earlier expand in this service instance all end the load as
                // CANCELLED_LOADING.
                if (cancelled || ((serializer != null) && (serializer.isCancelled()))
                        || (builder != null && (builder.isCancelled()))
                ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The status is FRESH when the playlist was read; it travels to receivers as a
                // parcelable together with the filename.
                if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadedIntent);
                    }
                } else {
                    // Unlike the loaded broadcast, this one includes the status so receivers can
                    // tell a stale file from a missing or unreadable one.
                    final Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding and the combined checks report true
                // for the whole build.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist originalPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String originalPlaylistId;
                Playlist expandedPlaylist = null;
                if (originalPlaylist != null) {
                    originalPlaylistId = originalPlaylist.getId();

                    // Resource ids default to 0 when an extra is missing.
                    int filesResStringArrayId = intent.getIntExtra(EXTRA_TRACK_FILES_RES_NAME, 0);
                    int titlesResStringArrayId = intent.getIntExtra(EXTRA_TRACK_TITLES_RES_NAME, 0);
                    int descriptionsResStringArrayId =
                            intent.getIntExtra(
                                    EXTRA_TRACK_DESCRIPTIONS_RES_NAME, 0);
                    int trackTypesResStringArrayId =
                            intent.getIntExtra(
                                    EXTRA_TRACK_TYPES_RES_NAME, 0);

                    // A missing filename gives null, which still passes the empty-string test
                    // below.
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename passes this test, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The cancel flag is checked once here before building; a cancel that arrives
                    // during the build is seen through builder.isCancelled further down.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        return;
                    } else if (originalPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before the build so that onStartCommand or
                            // onDestroy can cancel it while it runs.
                            builder = new PlaylistBuilder(originalPlaylist.getId(),
                                    originalPlaylist.getActivityClassName());
                            if (builder != null) {
                                String[] trackFiles =
                                        resources.getStringArray(
                                                filesResStringArrayId);
                                String[] trackTitles =
                                        resources.getStringArray(
                                                titlesResStringArrayId);
                                String[] trackDescriptions =
                                        resources.
                                                getStringArray(
                                                        descriptionsResStringArrayId);
                                String[] trackTypes =
                                        resources.getStringArray(
                                                trackTypesResStringArrayId);
                                // Name, description, category and image URL are copied from the
                                // original; only the tracks come from the four resource arrays.
                                expandedPlaylist = builder.setName(originalPlaylist.getName())
                                        .setDescription(originalPlaylist.getDescription())
                                        .setCategory(originalPlaylist.getCategory())
                                        .setImageUrl(originalPlaylist.getImageUrl())
                                        .setTracks(
                                                trackFiles, trackTitles,
                                                trackDescriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel that reached the builder takes precedence over any playlist it
                    // returned.
                    if ((builder != null) && (builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // The expanded broadcast goes out before any save, so listeners get the
                        // playlist even if the save then fails.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            expandedIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // savePlaylist sets its own SAVING, SAVED or ERROR_SAVING status and sends
                        // its own broadcast after EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename
                            );
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                } else {
                    // With no original playlist there is no id to report, so both extras are left
                    // out.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the extras are checked. savePlaylist replaces it with
                // ERROR_SAVING if they are missing.
                setStatus(PlaylistStatus.SAVING);
                // Either extra may be missing; savePlaylist does the null checks.
                Playlist playlistToSave = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while an
        // earlier job is still running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            // cancel right away instead of waiting in the work queue
            if (ACTION_CANCEL.equals(action)) {
                // Read by the expand path before it builds and by the load path after loading.
                cancelled = true;
                if (serializer != null) {
                    // The serializer state is set directly instead of through a method; the load
                    // path checks it through isCancelled.
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels the builder again if it
                // is still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
    //endregion  //<--------------------------------------------------------------------------------

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isBusy(ContextWrapper contextWrapper)
    {
        // Uses PlaylistStatus.isBusy on the stored value, so it reports UNKNOWN, or a status left
        // by an instance that stopped, in the same way as any other value.
        return getStatus(contextWrapper).isBusy();
    }

    /** True while a save is under way, as kept in the preferences. */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        // Compares only against SAVING; an expand that will save afterwards reports false until
        // its save starts.
        return getStatus(contextWrapper) == PlaylistStatus.SAVING;
    }
}
