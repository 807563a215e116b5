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

public class Radio30891_PlaylistManager extends IntentService {

    private static final String TAG = "PlaylistManager";

    private static final String EXTENDED_ACTION = "andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager.";
    private static final String ACTION_LOAD = EXTENDED_ACTION + "action.LOAD";
    private static final String ACTION_SAVE = EXTENDED_ACTION + "action.SAVE";
    private static final String ACTION_CANCEL = EXTENDED_ACTION + "action.CANCEL";
    private static final String ACTION_EXPAND = EXTENDED_ACTION + "action.EXPAND";

    public static final String BROADCAST_PLAYLIST_LOADED = EXTENDED_ACTION + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = EXTENDED_ACTION + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = EXTENDED_ACTION + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = EXTENDED_ACTION + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = EXTENDED_ACTION + "broadcast.ERROR";
    
    private static final String EXTRA_ = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.";
    public static final String EXTRA_PLAYLIST = EXTRA_ + "PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_ + "PLAYLIST_ID";
    public static final String EXTRA_FILENAME = EXTRA_ + "FILENAME";
    public static final String EXTRA_STATUS = EXTRA_ + "STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_ + "MAX_AGE_MILLISECS";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_ + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_ + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_ + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_ + "FILES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_ + "SAVE_AFTER_EXPANDING";

    /**
     * This must equal SET_STATUS_PREFS_NAME, and the key must equal SET_STATUS_STATUS_KEY, or
     * getStatus never sees what setStatus writes.
     */
    private static final String GET_STATUS_PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager";
    private static final String GET_STATUS_STATUS_KEY = "STATUS";
    private static final String SET_STATUS_PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30891.PlaylistManager";
    private static final String SET_STATUS_STATUS_KEY = "STATUS";

    // 1 day
    public static final long PLAYLIST_MAX_AGE_DEFAULT = 1000L * 60L * 60L * 24L;
    /**
     * Any maximum age at or below this value disables the staleness check when loading.
     */
    public static final long PLAYLIST_MAX_AGE_IGNORE = 0L;
    
    // Status used for states of playlist building on PlaylistManager service
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    // Flag to cancel building of playlist
    private volatile boolean mCancelled;
    // playlist serializer used for loading, saving and when expanding
    private volatile PlaylistSerializer mPlaylistSerializer;
    // playlist builder used when expanding saved/loaded playlist source (array)
    private volatile PlaylistBuilder mPlaylistBuilder;

    /**
     * Create the playlist manager service. The class name is used as the name for the worker
     * thread of the background service.
     */
    public Radio30891_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio30891_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, while onHandleIntent runs on the worker thread behind any
        // queued intents, so a cancel request takes effect here at once instead of waiting its
        // turn. That is why the flags and fields it touches are volatile.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null) {
                    mPlaylistSerializer.state = TaskState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                // Stopping the service runs onDestroy, which cancels any serializer load or
                // builder work still in progress.
                stopSelf();
            }
        }
        // The cancel intent is still passed on, so IntentService queues it and tracks its startId;
        // onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // A save that is in progress is not cancelled when the service is destroyed. Loading by
        // the serializer and work by the builder are cancelled.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mPlaylistSerializer != null && ((mPlaylistSerializer.isRunning()) || mPlaylistSerializer.isRunning())) {
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }
        }
        if (mPlaylistBuilder != null && ((mPlaylistBuilder.isLoading() || mPlaylistBuilder.isSaving()))) {
            mPlaylistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_DEFAULT);
            handleLoading(filename, maxAgeMillis);
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            // A missing extra gives id 0, and getStringArray throws Resources.NotFoundException
            // for it, so callers must supply all four array ids.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename always disables saving. A null filename with the flag set still
            // reaches savePlaylist, which then reports ERROR_SAVING after the expanded broadcast.
            final boolean saveAfterExpanding = "".equals(filename) ? false :
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            handleExpanding(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId, filename, saveAfterExpanding);
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            handleSaving(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand()
        }
    }

    // ===========================================================
    // Methods for get/set Status in the shared preferences
    // ===========================================================
    /**
     * Get status from the shared preferences.
     *
     * @return the last stored playlist status, or UNKNOWN if none was stored
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(GET_STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(GET_STATUS_STATUS_KEY)) {
            String statusString = prefs.getString(GET_STATUS_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            // The stored string must be a PlaylistStatus name, as setStatus writes it. valueOf
            // throws IllegalArgumentException for any other value.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }
    
    /**
     * Set status and store it in the shared preferences.
     *
     * @param status the new playlist status
     */
    private void setStatus(PlaylistStatus status) {
        // The status is kept both in memory, for broadcasts, and in shared preferences, for the
        // static queries.
        mStatus = status;
        SharedPreferences prefs = getSharedPreferences(SET_STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(SET_STATUS_STATUS_KEY, status.name());
                // commit writes synchronously, so getStatus already returns the new status when
                // the broadcast that usually follows is received.
                editor.commit();
            }
        }
    }

    /**
     * Returns whether the PlaylistManager was in the process of expanding a playlist.
     * @return A value of true represents "expanding to playlist"
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the PlaylistManager was in the process of loading or expanding a playlist.
     * @return A value of true represents "loading or expanding to playlist"
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the PlaylistManager was in the process of saving or expanding a playlist.
     * @return A value of true represents "saving or expanding to playlist"
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // ===========================================================
    // Methods for loading, expanding and saving
    // ===========================================================
    /**
     * Load saved playlist file.
     * @param filename The filename of a saved playlist file
     * @param maxAgeMillis the longest age acceptable for playlist after loading
     */
    private void handleLoading(final String filename, final long maxAgeMillis) {
        // A missing or empty filename fails at once with ERROR_LOADING; the error broadcast then
        // carries no filename extra when it is null.
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }
        final Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillis);
        // Cancellation can arrive from onStartCommand while the load is running, so it is checked
        // only after the load. A cancelled run reports CANCELLED_LOADING through the error
        // broadcast, even if a playlist was read.
        if (!mCancelled && ((mPlaylistSerializer == null || !mPlaylistSerializer.isCancelled()) &&
            (mPlaylistBuilder == null || !mPlaylistBuilder.isCancelled()))) {
            if (loadedPlaylist != null) {
                broadcastLoaded(filename, loadedPlaylist);
            } else {
                broadcastNotLoaded(filename);
            }
        } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        }
    }

    /**
     * Expand values to a resulting playlist and save if filename is specified.
     *
     * @param source the source playlist
     * @param filesResId the Resource array id for files
     * @param titlesResId the Resource array id for titles
     * @param descriptionsResId the Resource array id for descriptions
     * @param trackTypesResId the Resource array id for track types
     * @param filename the name of the file to save the generated playlist to, if not empty
     * @param saveAfterExpanding save playlist after expanding to it flag
     */
    private void handleExpanding(final Playlist source, final int filesResId, final int titlesResId,
        final int descriptionsResId, final int trackTypesResId, final String filename, final boolean saveAfterExpanding) {
        // With no source there is no playlist id to report, so the error broadcast carries neither
        // id nor filename.
        if (source == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        Playlist expandedPlaylist = null;
        // mCancelled is never reset, so once a cancel arrives every later load or expand handled
        // by this service instance is reported as cancelled.
        if (mCancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.getId());
            return;
        } else if (source != null) {
            Resources resources = getResources();
            if (resources != null) {
                mPlaylistBuilder = new PlaylistBuilder(source.getId(), source.getActivityClassName());
                if (mPlaylistBuilder != null) {
                    String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] tracktypes = resources.getStringArray(trackTypesResId);
                    expandedPlaylist = mPlaylistBuilder.setName(source.getName())
                        .setPosition(source.getPosition())
                        .setDescription(source.getDescription())
                        .setShuffled(source.isShuffled())
                        .addTracks(files, titles, descriptions, tracktypes)
                        .build();
                }
            }
        }
        // A builder cancelled during build() wins over any result it returned.
        if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.getId());
        } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            broadcastExpanded(expandedPlaylist);
            // The expanded playlist is broadcast before it is written, so receivers get it even if
            // the save then fails. A separate saved or error broadcast follows.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, source.getId());
        }
    }

    /**
     * Handle saving of playlist passed as Parcelable extra, to specified filename.
     *
     * @param playlist The playlist as a parcelable
     * @param filename The filename where playlist will be saved
     */
    private void handleSaving(final Playlist playlist, final String filename) {
        savePlaylist(playlist, filename);
    }

    /**
     * Load a saved playlist file, rejecting it if it is older than the given maximum age.
     * 
     * @return the loaded playlist, or null if it was not found, stale or could not be loaded
     * 
     * @param playlistFile the filename of the saved playlist file to find and load
     * @param maxAgeMillis the longest age acceptable for playlist after loading; no limit if not positive
     */
    private Playlist loadSavedPlaylist(final String playlistFile, final long maxAgeMillis) {
        Playlist playlist = null;
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count toward the playlist's age.
                final long now = System.currentTimeMillis();
                mPlaylistSerializer.open(this, playlistFile);
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed()) {
                    final long age = now - mPlaylistSerializer.timestamp;
                    // A maxAgeMillis of 0 or less skips the age check. A negative age means the
                    // saved timestamp is later than now, and that is treated as stale. For
                    // example, with the default of 86,400,000 ms, a file saved 25 hours ago has an
                    // age of 90,000,000 ms. It is STALE, and the caller gets a not-loaded
                    // broadcast.
                    if (maxAgeMillis > PLAYLIST_MAX_AGE_IGNORE && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + playlistFile);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
      * Save the given playlist.
      * @param playlist the playlist to save
      * @param filename the filename to save the playlist to
      */    
    private void savePlaylist(final Playlist playlist, final String filename) {
        // An invalid playlist or filename falls through to the same ERROR_SAVING path as an
        // IOException.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            mPlaylistSerializer = new PlaylistSerializer(playlist);
            if (mPlaylistSerializer == null) {
                return;
            }
            try {
                mPlaylistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                // Returning here keeps a successful save from also reaching the error status and
                // broadcast below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // ===========================================================
    // Methods for broadcasting load, expand or save failure
    // ===========================================================
    /**
     * Broadcast a BROADCAST_ERROR intent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from mStatus, so setStatus must be called before this. Receivers use it
        // to tell apart errors from cancellations, such as ERROR_LOADING and CANCELLED_LOADING.
        // Null filename or id extras are left out instead of being sent as null.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }
    
    // ===========================================================
    // Methods for broadcasting when done loading or expanding
    // ===========================================================
    /**
     * Broadcast a BROADCAST_PLAYLIST_NOT_LOADED intent.
     */
    private void broadcastNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why nothing was loaded, for example NOT_FOUND, STALE or
        // ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }
    
    /**
     * Broadcast a BROADCAST_PLAYLIST_LOADED intent.
     */
    private void broadcastLoaded(final String filename, final Playlist loadedPlaylist) {
        if (loadedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }
    
    /**
     * Broadcast a BROADCAST_PLAYLIST_EXPANDED intent.
     */
    private void broadcastExpanded(final Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
            sendBroadcast(intent);
        }
    }
        
}
