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
 * Loads, saves and expands {@link Playlist}s, reporting the results as broadcasts.
 * <p>
 * The most recent status is kept in the shared preferences, so it can be read even when the
 * service is not running.
 */
public class Radio30904_PlaylistManager extends IntentService {

    /**
     * Receivers and callers match on these action, broadcast and extra strings exactly, so
     * changing a value breaks every sender and intent filter that uses it.
     */
    public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager.action.EXPAND";

    public static final String BROADCAST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.FILENAME";
   public static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.STATUS";
    /**
     * The playlist passed to and from the service
     */
    public static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.PLAYLIST";

    public static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de" +
            ".PlaylistManager" +
            ".extra.TRACK_TYPES_RES_ID";
    /**
     * the tag of this class, for logging {@link android.util.Log#w(String, String)}
     */
    private static final String LOGTAG = "PlaylistManager";
    /**
     * This is package-private so that loadStatus and the is...() checks can read the same
     * preferences file from outside the service.
     */
    static final String PREFS_FILENAME = "andromeda.galaxy.top.hindi.de.Radio30904" +
            ".PlaylistManager";
    /**
     * Renaming this key or PREFS_FILENAME drops any status already saved, and loadStatus then
     * returns UNKNOWN.
     */
    private static final String STATUS = "STATUS";
    /**
     * These fields are written on the worker thread and read on the main thread in onStartCommand
     * and onDestroy, so they must stay volatile.
     */
    private volatile boolean mCancelled;

    private volatile PlaylistBuilder mPlaylistBuilder;
    private volatile PlaylistSerializer mPlaylistSerializer;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio30904_PlaylistManager() {
        // The name given to super is used for the worker thread that runs onHandleIntent.
        super("Radio30904_PlaylistManager");
    }

    /**
     * Loads an existing playlist file, checks its age, rejects it if older than allowed
     *
     * @param playlistFilename the filename of the file to load
     * @param maxAge           the maximum age the loaded playlist is allowed to be
     *
     * @return the Playlist, if loaded, or null if load failed, was cancelled, or file too old
     */
    private Playlist loadSavedPlaylist(String playlistFilename, long maxAge) {

        Playlist ret = null;

        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            // try to load the playlist
            try {
                long now = System.currentTimeMillis();

                // If the serializer ends up cancelled or failed, no status is set here and null is
                // returned, so the status stays whatever the caller set, such as LOADING.
                mPlaylistSerializer.open(this,
                        playlistFilename);

                // ensure loading hasn't been cancelled or failed
                if (!mPlaylistSerializer.isCancelled() &&
                        !mPlaylistSerializer.isFailed()) {
                    // now is taken before load(), so the time spent loading does not count toward
                    // the age. With the default maxAge of 86400000 ms (24 h), a file saved 25 h
                    // ago has an age of 90000000 ms and is rejected as STALE.
                    long age = now - mPlaylistSerializer.timestamp;
                    // A maxAge of zero or less turns off the age check. A negative age means the
                    // saved timestamp is later than now, and that is also treated as stale.
                    if ( // ensure not too old,
                            (maxAge > 0) && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        ret = mPlaylistSerializer.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }

                }
            } catch (FileNotFoundException fnfEx) {
                Log.w(LOGTAG, "File not found, VAVAVOOM: " + playlistFilename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return ret;
    }

    /**
     * retrieves the last set status, even if the service is dead
     *
     * @param c the context, used {@link Context#getSharedPreferences(String, int)}
     *
     * @return the last status, if its there, or UNKNOWN
     */
    static PlaylistStatus loadStatus(ContextWrapper c) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                c.getSharedPreferences(PREFS_FILENAME,
                        Context.MODE_PRIVATE);
        // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
        // constant, so renaming or removing a constant breaks reading a status saved earlier.
        if (prefs != null && prefs.contains(STATUS)) {
            // get the saved status, defaults to UNKNOWN
            ret = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return ret;
    }

    /**
     * Saves the playlist to the given file and reports the outcome as either BROADCAST_SAVED or
     * BROADCAST_ERROR. A null playlist or a null or empty filename gives ERROR_SAVING without
     * touching the serializer.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        // check incoming parameters
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        } else {

            // SAVING is set before the serializer exists, so onDestroy never cancels this save.
            setStatus(PlaylistStatus.SAVING);

            // save playlist to file
            // create a new serializer for the playlist, then use it to save
            mPlaylistSerializer =
                    new PlaylistSerializer(playlist);

            if (mPlaylistSerializer == null) {
                return;
            } else {

                try {
                    // save to file
                    mPlaylistSerializer.save(this, playlistFilename);

                    // The status is persisted before the broadcast, so a receiver that calls
                    // loadStatus already reads SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    // notify listeners that the playlist has been saved to file
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, playlistFilename);
                    sendBroadcast(intent);

                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFilename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the persisted copy in step; every status change must go through here for
     * the static checks to see it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // store the most recent status
                prefsEditor.putString(STATUS, status.name());
                // commit() writes synchronously, so loadStatus called from another component right
                // afterwards sees the new status.
                prefsEditor.commit();
            }
        }
    }

    /**
     * The error carries the current status name, so setStatus must be called before this. The
     * filename and ID are added only when they are non-null.
     */
    private void broadcastError(String playlistFilename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // send the status name
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(intent);
    }

    /**
     * This reads the persisted status, so it works without a running service and reports the last
     * status written, even one left by an earlier process.
     */
    static boolean isExpanding(ContextWrapper c) {
        return loadStatus(c) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}
     *
     * @param c the context required for
     *          {@link #getSharedPreferences(String, int)}
     *
     * @return true if isLoading or isExpanding(), else false
     *
     * @see #loadStatus(ContextWrapper)
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = loadStatus(c);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}
     *
     * @param c the context required for
     *          {@link #getSharedPreferences(String, int)}
     *
     * @return true if isSaving or isExpanding(), else false
     *
     * @see #loadStatus(ContextWrapper)
     */
    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = loadStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A serializer that is saving is left alone, so a save in progress can finish writing its
        // file; only a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (mPlaylistSerializer != null && (mPlaylistSerializer.isRunning() ||
                    mPlaylistSerializer.isPending())) {
                // cancel loading task
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }
        }

        if (mPlaylistBuilder != null && (mPlaylistBuilder.isRunning() || mPlaylistBuilder.isPending())) {
            mPlaylistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        boolean saveAfterExpanding = false;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // load specified file
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to 24 hours
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A missing or empty filename fails before any serializer is created, so the
                // cancellation check below does not apply here.
                if (playlistFilename == null || "".equals(playlistFilename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);

                } else {
                    // attempt loading if not cancelled
                    Playlist loadedPlaylist = loadSavedPlaylist(playlistFilename, maxAge);

                    // A cancel takes precedence over a successful load, and a builder cancelled
                    // during an earlier EXPAND in this instance counts as well.
                    if (mCancelled || mPlaylistSerializer != null && mPlaylistSerializer.isCancelled() ||
                            mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);

                    } else {
                        if (loadedPlaylist != null) {

                            // notify listeners that loading is finished and playlist loaded
                            if (loadedPlaylist != null) {
                                Intent intentBrd = new Intent();
                                intentBrd.setAction(BROADCAST_LOADED);
                                intentBrd.addCategory(Intent.CATEGORY_DEFAULT);
                                // send the playlist back too
                                intentBrd.putExtra(EXTRA_PLAYLIST, loadedPlaylist);

                                intentBrd.putExtra(EXTRA_FILENAME, playlistFilename);
                                sendBroadcast(intentBrd);
                            }
                        } else {
                            // The status extra lets listeners tell STALE, NOT_FOUND and
                            // ERROR_LOADING apart, because all of them end here with a null
                            // playlist.
                            Intent intentBrd = new Intent();
                            intentBrd.setAction(BROADCAST_NOT_LOADED);
                            intentBrd.addCategory(Intent.CATEGORY_DEFAULT);
                            // send the status name
                            intentBrd.putExtra(EXTRA_STATUS, status.name());
                            intentBrd.putExtra(EXTRA_FILENAME, playlistFilename);
                            sendBroadcast(intentBrd);
                        }
                    }
                }

            } else // expand playlist
            if (ACTION_EXPAND.equals(action)) {
                // isExpanding and the related static checks read this persisted value, so they
                // report EXPANDING until a later status replaces it.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist loadedPlaylist =
                        intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;
                if (loadedPlaylist != null) {

                    String playlistID = loadedPlaylist.getId();
                    // All four resource IDs must be supplied. The default of 0 is not a valid
                    // resource ID, and getStringArray throws Resources.NotFoundException for it.
                    int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns saving off here. A null filename still passes,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    saveAfterExpanding =
                            !"".equals(playlistFilename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // construct the expanded playlist

                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                        return;
                    } else if (loadedPlaylist != null) {

                        Resources res = getResources();
                        if (res != null) {
                            mPlaylistBuilder =
                                    new PlaylistBuilder(loadedPlaylist.getId(), loadedPlaylist.getActivityClassName());

                            if (mPlaylistBuilder != null) {
                                String[] files = res.getStringArray(filesRes);
                                String[] titles = res.getStringArray(titlesRes);
                                String[] descriptions = res.getStringArray(descriptionsRes);
                                String[] trackTypes = res.getStringArray(trackTypesRes);
                                // Title, start position, repeat mode and shuffle mode are copied
                                // from the incoming playlist. The tracks come only from the four
                                // string arrays.
                                expandedPlaylist = mPlaylistBuilder.setTitle(loadedPlaylist.getTitle())
                                        .setStartPosition(loadedPlaylist.getStartPosition())
                                        .setRepeatMode(loadedPlaylist.getRepeatMode())
                                        .setShuffleMode(loadedPlaylist.getShuffleMode())
                                        .setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // check for cancellation
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is broadcast before any save, so listeners get the expanded
                        // playlist even if saving fails. The status then moves on to SAVING and
                        // then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intentBrd = new Intent();
                            intentBrd.setAction(BROADCAST_EXPANDED);
                            intentBrd.addCategory(Intent.CATEGORY_DEFAULT);
                            // send the expanded playlist back too
                            intentBrd.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            // send the playlist ID too
                            intentBrd.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(intentBrd);
                        }
                        if (saveAfterExpanding) {
                            // save the playlist
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else // save playlist
            if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the extras are read, so onDestroy leaves this save alone. A
                // missing playlist or filename is handled inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else // cancel
                if (ACTION_CANCEL.equals(action)) {
                    // not needed, as processing is stopped with a flag
                }
        }// end if (intent != null)

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here, on the main thread, because onHandleIntent runs queued
            // intents one at a time on the worker thread, so a queued cancel would only be seen
            // after the work it is meant to stop had finished.
            if (ACTION_CANCEL.equals(action)) {
                // cancel
                mCancelled = true;

                // stop loading
                if (mPlaylistSerializer != null) {
                    // Marking the serializer CANCELLED is how a running load is told to stop;
                    // onHandleIntent then sees isCancelled() and broadcasts CANCELLED_LOADING.
                    mPlaylistSerializer.state = TaskState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                // stopSelf() ends the service once the queue drains, and onDestroy then cancels
                // any serializer or builder that is still pending or running.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, and it reaches the empty ACTION_CANCEL
        // branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);

    }

    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        return loadStatus(contextWrapper);
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isRunning(ContextWrapper contextWrapper)
    {
        return loadStatus(contextWrapper).isBusy();
    }

    /** True while a save is under way, as kept in the preferences. */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        return loadStatus(contextWrapper) == PlaylistStatus.SAVING;
    }
}
