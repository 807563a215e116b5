package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving radio station Playlists in a background task.
 */
public class Radio30909_PlaylistManager extends IntentService {
    private static final boolean debug = false;

    /**
     * The action, broadcast and extra strings form the contract with callers and receivers.
     * Changing one breaks matching on the other side.
     */
    private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.action.CANCEL";

    private static final String ACTION_ERROR = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * setStatus() and getSavedStatus() must use this same file name and key.
     */
    private static final String PREFERENCES_FILE_KEY = "andromeda.galaxy.top.hindi.de.Radio30909.PlaylistManager";
    private static final String PREFERENCE_STATUS = "STATUS";

    /**
     * These fields are volatile because onStartCommand() and onDestroy() run on the main thread,
     * while onHandleIntent() runs on the IntentService worker thread.
     */
    private volatile PlaylistBuilder builder;        // expands playlists
    private volatile boolean cancelled;              // whether the service has been cancelled
    private volatile PlaylistSerializer mPlaylistSerializer;  // loads and saves playlists
    private volatile PlaylistStatus status;          // the status of the service instance

    /**
     * Until the first action runs, the status is UNKNOWN in memory only. Nothing is written to
     * preferences until setStatus() is called.
     */
    public Radio30909_PlaylistManager() {
        super("Radio30909_PlaylistManager");

        // init the member fields

        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Attempt to load a saved Playlist, deemed valid if within a specified age.
     *
     * @param filename the path and file name of the file to load
     * @param maxAgeMillis the maximum Playlist age in milliseconds
     * @return the loaded Playlist, or null on error or loaded but deemed stale
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        if (debug) Log.d("PlaylistManager", "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis);

        long now;
        long age;
        Playlist playlist = null;

        if (debug) Log.d("PlaylistManager", "Checking for playlist: " + filename);

        // A new serializer is created for each load and replaces the previous one, so cancel and
        // onDestroy() act on the current task.
        mPlaylistSerializer = new PlaylistSerializer();

        if (mPlaylistSerializer != null) {
            try {
                // The clock is read before the load so that time spent reading the file does not
                // count toward the playlist's age.
                now = System.currentTimeMillis();   // set now before loading the file

                mPlaylistSerializer.open(this, filename);

                // On cancel or failure this returns null without setting a status. The status
                // stays as the caller last set it, which is LOADING for ACTION_LOAD.
                if (mPlaylistSerializer.isCancelled() || mPlaylistSerializer.isFailed()) {
                    return playlist;
                }

                if (debug) Log.d("PlaylistManager", "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId);

                age = now - mPlaylistSerializer.timestamp;  // now minus the serializer's timestamp

                // A maxAgeMillis of zero or less turns the age check off. A negative age means the
                // saved timestamp is later than now, and that is also treated as stale. With the
                // default 86,400,000 ms, a playlist saved 90,000,000 ms ago is rejected.
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    if (debug) Log.d("PlaylistManager", "Playlist deemed stale, age: " + age + "ms, rejected: " + filename);

                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = mPlaylistSerializer.readPlaylist(this);

                    if (debug) Log.d("PlaylistManager", "playlist ID = " + (playlist == null ? "???" : playlist.getId()));
                    if (debug) Log.d("PlaylistManager", "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);

                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);

                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Save a Playlist to a file.
     *
     * @param playlist the Playlist to save
     * @param filename the path and file name of the file to write
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (debug) Log.d("PlaylistManager", "savePlaylist(), filename: " + filename);
        if (debug) Log.d("PlaylistManager", "playlist: " + playlist);

        // Invalid arguments are rejected before SAVING is set, so onDestroy() never treats a
        // rejected request as a save in progress.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

            return;
        }

        // SAVING must be set before the serializer starts, because onDestroy() relies on it to
        // spare a running save.
        setStatus(PlaylistStatus.SAVING);

        if (debug) Log.d("PlaylistManager", "Saving playlist to: \"" + filename + "\"");

        mPlaylistSerializer = new PlaylistSerializer(playlist);

        if (debug) Log.d("PlaylistManager", "playlist ID = " + playlist.getId());
        if (debug) Log.d("PlaylistManager", "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId);

        if (mPlaylistSerializer == null) { return; }

        try {
            mPlaylistSerializer.save(this, filename);

            // SAVED is set only when save() returns without an IOException.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Broadcast a message indicating that an error occurred, along with the current status.
     *
     * @param filename an optional Playlist file name, can be null
     * @param playlistId an optional Playlist ID, can be null
     */
    private void broadcastError(String filename, String playlistId) {
        if (debug) Log.d("PlaylistManager", "broadcastError(), status: " + status);

        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        // For a broadcast, every category on the intent must appear in the receiver's filter.
        // Receivers must therefore declare CATEGORY_DEFAULT to get any of these broadcasts.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent by its enum name, so receivers can turn it back into a value with
        // PlaylistStatus.valueOf().
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }

    /**
     * Broadcast a message indicating that one Playlist was expanded, along with the Playlist.
     *
     * @param playlist the expanded Playlist, ignored if null
     */
    private void broadcastExpanded(Playlist playlist) {
        if (debug) Log.d("PlaylistManager", "broadcastExpanded(), status: " + status);

        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_PLAYLIST, playlist);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

            sendBroadcast(broadcast);
        }
    }

    /**
     * Broadcast a message indicating that one Playlist was loaded, along with the Playlist.
     *
     * @param filename the path and file name of the file to load
     * @param playlist the loaded Playlist, ignored if null
     */
    private void broadcastLoaded(String filename, Playlist playlist) {
        if (debug) Log.d("PlaylistManager", "broadcastLoaded(), status: " + status);

        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_PLAYLIST, playlist);
            broadcast.putExtra(EXTRA_FILENAME, filename);

            sendBroadcast(broadcast);
        }
    }

    /**
     * Broadcast a message indicating that one Playlist was not loaded, along with the current status.
     *
     * @param filename the path and file name of the file to load
     */
    private void broadcastNotLoaded(String filename) {
        if (debug) Log.d("PlaylistManager", "broadcastNotLoaded(), status: " + status);

        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(broadcast);
    }

    /**
     * Broadcast a message indicating that one Playlist was saved.
     *
     * @param filename the path and file name of the file to save
     */
    private void broadcastSaved(String filename) {
        if (debug) Log.d("PlaylistManager", "broadcastSaved(), status: " + status);

        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(broadcast);
    }

    /**
     * Set the status of the service and save it to shared preferences.
     *
     * @param status the status to store
     */
    private void setStatus(PlaylistStatus status) {
        // The status is kept in memory and also persisted. Other components can then query it
        // through the static methods without a reference to this instance.
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE_KEY, MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(PREFERENCE_STATUS, status.name());
                // commit() writes synchronously, so the static getters see the new status as soon
                // as this returns.
                editor.commit();
            }
        }
    }

    /**
     * Obtain the status of this service from shared preferences.
     *
     * @param context the Context to use when obtaining the SharedPreferences
     * @return the stored status, or UNKNOWN if none was stored
     */
    static PlaylistStatus getSavedStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_KEY, MODE_PRIVATE);

        if (preferences != null && preferences.contains(PREFERENCE_STATUS)) {
            String statusName = preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());

            // valueOf() throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant. Renaming a constant therefore breaks reading a status stored under the old
            // name.
            status = PlaylistStatus.valueOf(statusName);

            if (debug) Log.d("PlaylistManager", "got Status from prefs: " + status);
        }

        return status;
    }

    /**
     * Is this service instance expanding Playlists?
     *
     * @param context the Context to use when obtaining the SharedPreferences
     * @return whether this is expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        return Radio30909_PlaylistManager.getSavedStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Is this service instance loading or expanding Playlists?
     *
     * @param context the Context to use when obtaining the SharedPreferences
     * @return whether this is loading or expanding
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus savedStatus = Radio30909_PlaylistManager.getSavedStatus(context);

        // EXPANDING counts as loading because an expand can be followed by a save.
        return savedStatus == PlaylistStatus.LOADING || savedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Is this service instance saving or expanding Playlists?
     *
     * @param context the Context to use when obtaining the SharedPreferences
     * @return whether this is saving or expanding
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus savedStatus = getSavedStatus(context);

        // EXPANDING counts as saving because an expand may end with savePlaylist().
        return savedStatus == PlaylistStatus.SAVING || savedStatus == PlaylistStatus.EXPANDING;
    }

    @Override   // Service
    public void onCreate() {
        super.onCreate();
    }

    @Override   // Service
    public void onDestroy() {
        // if no longer saving, cancel the serializer if running or elsewise active

        if (status != PlaylistStatus.SAVING) {
            // While a save is in progress the serializer is left running, so destroying the
            // service does not cut a write short.
            if (mPlaylistSerializer != null && (mPlaylistSerializer.isRunning() || mPlaylistSerializer.isPending())) {
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }
        }

        if (builder != null && (builder.isRunning() || builder.isPending())) { builder.cancel(); }

        super.onDestroy();
    }

    @Override   // IntentService
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) { return; }

        String action = intent.getAction();

        if (debug) Log.d("PlaylistManager", "onHandleIntent() - action: " + action);

        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted first so that isLoading() is true for the whole request.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

            if (debug) Log.d("PlaylistManager", "handleLoading: \"" + filename + "\", " + maxAgeMillis + ", mCancelled: " + cancelled);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }

            Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

            // Cancellation is checked after loading, because the flag or the serializer state may
            // have changed while the file was being read.
            if (cancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                || (builder != null && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else {
                if (playlist != null) {
                    broadcastLoaded(filename, playlist);
                } else {
                    broadcastNotLoaded(filename);
                }
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is persisted first so that isExpanding(), isLoading() and isSaving() are
            // all true while the playlist is built.
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            String playlistId = null;
            String filename = null;

            int filesResId = 0;
            int titlesResId = 0;
            int descriptionsResId = 0;
            int trackTypesResId = 0;

            String[] filenames = null;
            String[] titles = null;
            String[] descriptions = null;
            String[] types = null;

            boolean saveAfterExpanding = false;
            Playlist expandedPlaylist = null;

            // Without a playlist extra there is no ID to report, so the error broadcast carries
            // neither filename nor ID.
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

                return;
            }

            playlistId = playlist.getId();

            filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            filename = intent.getStringExtra(EXTRA_FILENAME);

            // A null filename passes this check. savePlaylist() then rejects it and reports
            // ERROR_SAVING.
            if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                saveAfterExpanding = true;
            }

            if (debug) Log.d("PlaylistManager", "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);

            // A cancel that arrived before expansion skips building, so no builder is created for
            // this intent.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());

                return;
            } else {
                if (playlist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

                        if (builder != null) {
                            // Each resource ID extra must name a string array. The default 0 is
                            // not a valid resource ID, and getStringArray() throws
                            // Resources.NotFoundException for it.
                            filenames = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(descriptionsResId);
                            types = resources.getStringArray(trackTypesResId);

                            // Title, description, current index and repeat mode are copied from
                            // the incoming playlist. The tracks come only from the four resource
                            // arrays.
                            expandedPlaylist = builder.setTitle(playlist.getTitle())
                                .setDescription(playlist.getDescription()).setCurrentIndex(playlist.getCurrentIndex())
                                .setRepeatMode(playlist.getRepeatMode())
                                .addTracks(filenames, titles, descriptions, types)
                                .build();

                            if (debug) Log.d("PlaylistManager", "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                            if (debug) Log.d("PlaylistManager", "mPlaylistBuilder ID = " + builder.getId());

                            if (debug) Log.d("PlaylistManager", "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                        }
                    }
                }
            }

            // If cancelled, tell the other side about it

            if (builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    broadcastExpanded(expandedPlaylist);

                    // Saving happens only after the expanded broadcast, so receivers get the
                    // playlist even if the save then fails.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            // SAVING is set before the arguments are checked. savePlaylist() then replaces it
            // with SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand()

            return;
        }
    }

    @Override   // IntentService
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed straight to IntentService, which queues it, and onHandleIntent()
        // then ignores it.
        if (intent == null) { return super.onStartCommand(intent, flags, startId); }

        String action = intent.getAction();

        if (debug) Log.d("PlaylistManager", "onStartCommand() - action: " + action);

        // Cancel is handled here because onStartCommand() runs right away on the main thread.
        // onHandleIntent() only sees intents one at a time, after the current one finishes. The
        // flags set here are read by the worker between steps.
        if (ACTION_CANCEL.equals(action)) {
            // This flag is never cleared within this instance, so later load and expand requests
            // on it report cancellation.
            cancelled = true;

            if (mPlaylistSerializer != null) {
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }

            if (builder != null) { builder.cancel(); }

            // stopSelf() ends the service, and intents still waiting in the IntentService queue
            // are not handled.
            stopSelf();

            // The cancel intent is still passed on to the queue, where onHandleIntent() ignores
            // it.
            return super.onStartCommand(intent, flags, startId);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
