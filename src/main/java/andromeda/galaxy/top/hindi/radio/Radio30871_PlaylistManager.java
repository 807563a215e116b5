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
 * An {@link android.app.IntentService} subclass.
 * A IntentService has a queue of requests which it handles one after another.
 * IntentService is started when it's needed, terminates once all pending work is done!
 * This particular worker is responsible for async loading/expanding/storing of media playlists.
 * Results are reported through broadcasts, the current status is kept in SharedPreferences.
 */
public class Radio30871_PlaylistManager extends IntentService {

    /**
     * These fields are written on the worker thread in onHandleIntent and read on the main thread
     * in onStartCommand and onDestroy. volatile makes each write visible across threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * Once a CANCEL sets this, nothing shown resets it for this service instance. Every later LOAD
     * or EXPAND handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    public Radio30871_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio30871_PlaylistManager");
    }

    /**
     * Returns the stored playlist only if it is fresh; otherwise it returns null. When the
     * serializer reports cancelled or failed, no status is set here, so the status stays LOADING
     * and the caller sends PLAYLIST_NOT_LOADED with that status.
     */
    private Playlist loadSavedPlaylist(final String fileName, long maxAgeInMillis) {
        Playlist loadedPlaylist = null;
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The time is taken before the load, so the age is measured from the start of
                // reading.
                long now = System.currentTimeMillis();
                serializer.open(this, fileName);
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    long age = now - serializer.timestamp;
                    // A negative age means the saved timestamp lies in the future, and such a file
                    // is treated as stale too. With the default of 86,400,000 ms (24 h), an age of
                    // 90,000,000 ms is rejected and an age of 3,600,000 ms is accepted.
                    if (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
                        /* a playlist older than 'maxAgeInMillis' is rejected as stale;
                         * if maxAgeInMillis is <= 0, the check is omitted.
                         */
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        /* playlist file found and not too old */
                        loadedPlaylist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + fileName);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Read Playlist Manager Service status from SharedPreferences.
     *
     * @param context the Activity, Fragment or Service that wants to get this status
     * @return status one of the PlaylistStatus values, which defaults to 'UNKNOWN'
     * and is also returned if retrieving the SharedPreferences fails
     */

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // The stored string must be a PlaylistStatus constant name. valueOf throws
                // IllegalArgumentException for any other string.
                ps = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ps;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is not written. The result is ERROR_SAVING
        // with an error broadcast, whose filename extra is omitted when the filename is null.
        if (playlist == null ||
                filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before writing, so isSavingOrExpanding reports it and onDestroy leaves
            // the serializer running.
            setStatus(PlaylistStatus.SAVING);
            serializer = new PlaylistSerializer(playlist);

            if (serializer != null) {
                try {
                    serializer.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }


    /**
     * Setting PlaylistManager status in Preferences, so other components and/or threads
     * can safely read an up-to-date status at any time.
     */

    private void setStatus(PlaylistStatus status) {
        // The field feeds the STATUS extra of broadcasts, and the preference feeds readStatus for
        // other components. Both must be updated together.
        this.status = status;
        // This preference name and the "STATUS" key must match those in readStatus.
        SharedPreferences prefs = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so a receiver that calls readStatus after the
                // following broadcast sees this status.
                editor.commit();
            }
        }
    }

    /**
     * Each optional extra is added only when its value is non-null. The STATUS extra carries
     * whatever status was last set, so callers set the final status before broadcasting.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
                "andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(
                "andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Nothing is broadcast for a null playlist.
     */
    private void broadcastLoaded(final Playlist playlist, final String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(
                    "andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(
                "andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra(
                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Nothing is broadcast for a null playlist.
     */
    private void broadcastExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(
                    "andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra(
                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * This reads the persisted status, so it works from any component without a reference to the
     * service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = readStatus(context);
        return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = readStatus(context);
        return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        /*
         * While a playlist is being saved, the serializer is left to finish its work.
         */
        if (status != PlaylistStatus.SAVING
                && serializer != null && (serializer.isPending() || serializer.isRunning())) {
            /* if still running in background, cancel its work instantly by setting the state */
            serializer.state = TaskState.CANCELLED;
        }
        // The builder is cancelled on destroy whatever the current status is, unlike the
        // serializer above.
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            /* if still running in background, cancel its work */
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(
                                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // If the caller gives no max age, it defaults to 24 hours, 1000 * 60 * 60 * 24 =
                // 86,400,000 ms. A value of zero or less disables the staleness check.
                final long maxAgeMillis =
                        intent.getLongExtra(
                                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                1000 * 60 * 60 * 24);
                // Without a filename there is nothing to load. The request ends in ERROR_LOADING,
                // and the error broadcast carries no filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillis);
                    // A CANCEL may have arrived during the load, so the flag and the serializer's
                    // state are checked here. The builder may be left over from an earlier EXPAND
                    // in this instance, and its cancelled state counts as well.
                    if (!cancelled &&
                            !(serializer != null && serializer.isCancelled()) &&
                            !(builder != null && builder.isCancelled())) {
                        if (loadedPlaylist != null) {
                            broadcastLoaded(loadedPlaylist, filename);
                        } else {
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.EXPAND".equals(
                    action)) {
                setStatus(PlaylistStatus.EXPANDING);
                /* handle the intent:
                 * get Resource IDs and associated resources to expand to a playlist; they're
                 * passed to this Intent as extras
                 */
                final Playlist playlist =
                        intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    // The id is kept for the cancel broadcast below, which reports the playlist
                    // the caller sent rather than the rebuilt one.
                    final String oldPlaylistId = playlist.getId();
                    // Each missing resource id defaults to 0. Resources.getStringArray throws
                    // Resources.NotFoundException for an id it cannot find, so callers must supply
                    // all four.
                    final int filesId =
                            intent.getIntExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId =
                            intent.getIntExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId =
                            intent.getIntExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId =
                            intent.getIntExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String targetFilename =
                            intent.getStringExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME extra is null, which passes this check. savePlaylist then
                    // rejects it with ERROR_SAVING after the EXPANDED broadcast.
                    final boolean saveAfterExpanding =
                            (!"".equals(targetFilename) &&
                                    intent.getBooleanExtra(
                                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                            false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        /* we got the playlist, now expand it.
                         * for that, we create a playlist builder
                         * ('PlaylistBuilder') from the playlist's ID and activity classname
                         * and pass the playlist's parameters and the stations' resources to it
                         */
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The builder is kept in the field so that a CANCEL arriving through
                            // onStartCommand can reach it while build() runs.
                            builder =
                                    new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (builder != null) {
                                final String[] filenames = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);
                                expandedPlaylist = builder
                                        .withName(playlist.getName())
                                        .withDescription(playlist.getDescription())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setCategory(playlist.getCategory())
                                        .withTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // The builder's cancelled state is checked before the result. A playlist built
                    // after a cancel is discarded and reported as CANCELLED_EXPANDING.
                    if (builder != null && builder.isCancelled()) {
                        /* if playlist expanding was cancelled in background,
                         * set final state and send cancelled broadcast
                         */
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (expandedPlaylist != null) {
                        /* expanding to a playlist succeeded, broadcast
                         * 'playlist expanded' and save the playlist if requested
                         */
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, targetFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                } else {
                    // An EXPAND without a playlist extra ends in ERROR_EXPANDING, and the error
                    // broadcast carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.SAVE".equals(
                    action)) {
                // The status is set before reading the extras. savePlaylist replaces it with SAVED
                // or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist =
                        intent.getParcelableExtra(
                                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                final String filename =
                        intent.getStringExtra(
                                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.CANCEL".equals(
                    action)) {
                /* cancelling is handled in onStartCommand(), doing nothing here */
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.CANCEL".equals(
                    action)) {
                /* to cancel, set flag "cancelled", cancel the running tasks
                 * and stop the service
                 */
                cancelled = true;
                if (serializer != null) {
                    /* if still running in background, cancel its work instantly by setting the state */
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    /* if still running in background, cancel its work */
                    builder.cancel();
                }
                // stopSelf() without a start id stops the service even if further intents are
                // still queued.
                stopSelf();
            }
        }
        // The super call queues the intent for onHandleIntent, CANCEL included, where it falls
        // into the empty branch.
        return super.onStartCommand(intent, flags, startId);
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isBusy(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper).isBusy();
    }
}
