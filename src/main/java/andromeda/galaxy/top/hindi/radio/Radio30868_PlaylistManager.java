/*
 * Runs playlist work for the radio player as an IntentService: loading a saved playlist from a
 * file, expanding a playlist stub into full tracks from string-array resources, and saving a
 * playlist to a file. Requests arrive as intents, and onHandleIntent handles them one at a time on
 * the service's worker thread. Results go back to other components only as broadcasts. Every step
 * records a PlaylistStatus in shared preferences, which the static helpers at the bottom read
 * back. A CANCEL intent is handled at once in onStartCommand on the main thread, so the fields the
 * worker reads are volatile.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio30868_PlaylistManager extends IntentService {

    private static final String LOG_TAG = "PlaylistManager";

    /**
     * Action strings that onHandleIntent and onStartCommand compare against incoming intents; an
     * intent with any other action is ignored.
     */
    private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.action.CANCEL";

    /**
     * Extra keys for request intents. The four resource-ID extras must each name a string-array
     * resource for an EXPAND request.
     */
    private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Extra keys that appear only on outgoing broadcasts; STATUS carries a PlaylistStatus name()
     * string.
     */
    private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Broadcast actions sent on completion; each is sent with CATEGORY_DEFAULT added, so
     * receivers' filters must accept that category.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.ERROR";

    /**
     * Preference file and key holding the last status name, shared between setStatus and the
     * static getStatus readers.
     */
    private static final String PREFS_FILENAME = "andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Set by a CANCEL intent on the main thread and read by the worker thread. Nothing in this
     * class sets it back to false, so later LOAD and EXPAND requests handled by the same instance
     * report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; setStatus also writes it to preferences, and the
     * broadcasts report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The serializer and builder for the current task; each LOAD, SAVE or EXPAND replaces the
     * reference, so cancel and destroy act on the most recent task only.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;

    /**
     * The name passed to super is the name IntentService gives its worker thread.
     */
    public Radio30868_PlaylistManager() {
        super("Radio30868_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is allowed to finish; other pending work is cancelled.
        if (status != PlaylistStatus.SAVING && playlistSerializer != null
                && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
            playlistSerializer.state = TaskState.CANCELLED;
        }
        // Unlike the serializer, the builder is stopped through its own cancel() method, and the
        // SAVING status does not exempt it.
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL reach a task that the
     * worker thread is still running.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (BuildConfig.DEBUG) Log.v(LOG_TAG, "onStartCommand() - action: " + action);
            // Cancel marks both current tasks and asks the service to stop; the CANCEL intent is
            // still passed to super and queued, but onHandleIntent matches no branch for it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistSerializer != null) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent and supplies the return value that
        // controls restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the worker thread for each queued intent in turn, so a LOAD, EXPAND and SAVE never
     * overlap within one instance.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (BuildConfig.DEBUG) Log.v(LOG_TAG, "onHandleIntent() - action: " + action);
            if (ACTION_LOAD.equals(action)) {  // LOAD
                // LOADING is written before any work so that isLoadingOrExpanding sees it from
                // other components during the load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age is 86400 * 1000 = 86,400,000 ms, one day; the product fits
                // in an int before widening to long.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (86400 * 1000));
                Playlist playlist = null;
                // A null or empty filename skips loading and goes to ERROR_LOADING, with the given
                // filename (possibly null) in the error broadcast.
                if (filename != null && !"".equals(filename)) {
                    if (BuildConfig.DEBUG) {
                        Log.v(
                                LOG_TAG,
                                "handleLoading: \"" + filename + "\", "
                                        + maxAgeMillisecs + ", mCancelled: " + cancelled);
                    }
                    playlist = loadSavedPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after the load returns and outranks its result, so a
                    // playlist read just before a cancel is dropped and reported as
                    // CANCELLED_LOADING.
                    if (cancelled
                            || (playlistSerializer != null && playlistSerializer.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastLoaded(playlist, filename);
                        } else {
                            // The not-loaded broadcast carries the status that loadSavedPlaylist
                            // left: STALE, NOT_FOUND or ERROR_LOADING. If the serializer failed
                            // without an exception, the status is still LOADING.
                            broadcastNotLoaded(filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {  // EXPAND
                // EXPANDING is written first; isExpanding and the other readers report it until a
                // final status replaces it.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Each resource ID defaults to 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only the empty string blocks the save here; a null filename passes this
                    // test, and savePlaylist then rejects it and broadcasts ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (BuildConfig.DEBUG) {
                        Log.v(
                                LOG_TAG,
                                "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);
                    }
                    // A cancel that arrived before expansion started ends the request at once,
                    // with the original playlist's ID in the error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the stub's ID and activity class name, so the
                            // expanded playlist can be matched to the request by ID.
                            playlistBuilder = new PlaylistBuilder(
                                    playlist.getId(), playlist.getActivityClassName());
                            if (playlistBuilder != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The four arrays are passed to addTracks as parallel lists; the
                                // stub's name, shuffle mode, repeat mode and start index carry
                                // over to the result.
                                expandedPlaylist = playlistBuilder
                                        .setName(playlist.getName())
                                        .setShuffleMode(playlist.getShuffleMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setStartIndex(playlist.getStartIndex())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                                if (BuildConfig.DEBUG) {
                                    Log.v(LOG_TAG, "playlist ID = " + playlist.getId()
                                            + ", activityClassName = " + playlist.getActivityClassName());
                                    Log.v(LOG_TAG, "mPlaylistBuilder ID = " + playlistBuilder.getId());
                                    Log.v(LOG_TAG, "expandedPlaylist ID = " + expandedPlaylist.getId()
                                            + ", activityClassName = " + playlist.getActivityClassName());
                                }
                            }
                        }
                    }
                    // Builder cancellation is checked before the result, so a cancel during build
                    // reports CANCELLED_EXPANDING even if a playlist came back.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        // The expanded broadcast goes out before the optional save, so listeners
                        // get the playlist even when the save then fails.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {  // SAVE
                // SAVING is set before savePlaylist runs, which lets onDestroy leave this save
                // running rather than cancel it.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Null playlist or filename is handled inside savePlaylist as ERROR_SAVING.
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Handle action LOAD in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadSavedPlaylist(
            final String filename,
            final long maxAgeMillisecs) {
        if (BuildConfig.DEBUG) {
            Log.v(LOG_TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillisecs);
        }
        // Returns null unless a fresh playlist was read; on every exit path except a cancelled or
        // failed serializer, the outcome is recorded through setStatus.
        Playlist playlist = null;
        if (BuildConfig.DEBUG) Log.v(LOG_TAG, "Checking for playlist: " + filename);
        // A new serializer replaces the field so that a CANCEL or onDestroy arriving during the
        // read can reach it.
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // The time is taken before open, so the age measures from the start of the
                // request, not from the end of the file read.
                final long currMillis = System.currentTimeMillis();
                playlistSerializer.open(this, filename);
                if (!playlistSerializer.isCancelled()
                        && !playlistSerializer.isFailed()) {
                    if (BuildConfig.DEBUG) {
                        Log.v(
                                LOG_TAG,
                                "mPlaylistSerializer ID = "
                                        + playlistSerializer.playlistId);
                    }
                    // The serializer's timestamp is only available after open has read the file.
                    final long age = (currMillis - playlistSerializer.timestamp);
                    // A max age of 0 or less turns the age check off. Otherwise a negative age (a
                    // timestamp in the future) or one above the limit is stale: with max 500 ms, a
                    // file saved 1000 ms earlier gives age 1000 and is rejected.
                    if (maxAgeMillisecs > 0
                            && (age < 0 || age > maxAgeMillisecs)) {
                        if (BuildConfig.DEBUG)
                            Log.v(LOG_TAG, "Playlist deemed stale, age: "
                                    + age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistSerializer.readPlaylist(this);
                        if (BuildConfig.DEBUG) {
                            Log.v(
                                    LOG_TAG, "playlist ID = "
                                            + playlist.getId());
                            Log.v(LOG_TAG, "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);
                        }
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is an expected case and is reported as NOT_FOUND rather than
                // ERROR_LOADING, so receivers of the not-loaded broadcast can tell the two apart.
                Log.w(LOG_TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Any other read error leaves playlist null and reports ERROR_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Handle action SAVE in the provided background thread with the provided
     * parameters.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (BuildConfig.DEBUG) {
            Log.v(LOG_TAG, "savePlaylist(), filename: " + filename);
            Log.v(LOG_TAG, "playlist: " + playlist);
        }
        // isError starts true so that a null playlist or a null or empty filename falls straight
        // through to the error report below.
        boolean isError = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            isError = false;
            setStatus(PlaylistStatus.SAVING);
            if (BuildConfig.DEBUG) Log.v(LOG_TAG, "Saving playlist to: \"" + filename + "\"");
            // The serializer is built around the playlist to be written and stored in the field,
            // so onDestroy can see it while the save runs.
            playlistSerializer = new PlaylistSerializer(playlist);
            if (BuildConfig.DEBUG) {
                Log.v(LOG_TAG, "playlist ID = " + playlist.getId());
                Log.v(LOG_TAG, "mPlaylistSerializer ID = " + playlistSerializer.playlistId);
            }
            if (playlistSerializer != null) {
                try {
                    if (false) throw new IOException();
                    playlistSerializer.save(this, filename);
                    // SAVED is recorded before the broadcast, so a receiver that calls getStatus
                    // sees the final state.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    isError = true;
                }
            }
        }
        // Both invalid arguments and a failed write end here with ERROR_SAVING and the filename in
        // the error broadcast.
        if (isError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Nothing is sent for a null playlist; the playlist travels as a Parcelable extra together
     * with the filename it came from.
     */
    private void broadcastLoaded(final Playlist playlist, final String filename) {
        if (BuildConfig.DEBUG) Log.v(LOG_TAG, "broadcastLoaded(), status: " + status);
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        if (BuildConfig.DEBUG) Log.v(LOG_TAG, "broadcastNotLoaded(), status: " + status);
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a stale file from a missing or unreadable one.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist playlist) {
        if (BuildConfig.DEBUG) Log.v(LOG_TAG, "broadcastExpanded(), status: " + status);
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // The ID is sent alongside the playlist so receivers can match the result without
            // unparceling it.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void broadcastSaved(final String filename) {
        if (BuildConfig.DEBUG) Log.v(LOG_TAG, "broadcastSaved(), status: " + status);
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        if (BuildConfig.DEBUG) Log.v(LOG_TAG, "broadcastError(), status: " + status);
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Filename and playlist ID are added only when non-null, so receivers must allow either
        // extra to be absent.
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
     * Stores the status in memory and persists it to the shared preferences.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        // The field is updated first, so broadcasts built after this call report the new status.
        status = newStatus;
        final SharedPreferences prefs =
                getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                // commit() writes synchronously on the calling thread, normally the worker thread,
                // so the value is on disk before the next step or broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Reads the last persisted status, or UNKNOWN if none was stored.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored; the stored value survives the
        // service being destroyed.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
                context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // The stored string is always an enum name() from setStatus, so valueOf can map it
                // back.
                status = PlaylistStatus.valueOf(
                        prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
                if (BuildConfig.DEBUG) Log.v(LOG_TAG, "got Status from prefs: " + status);
            }
        }
        return status;
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component without a
     * reference to the running service.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only while the last recorded status is LOADING or EXPANDING; final statuses such as
     * FRESH or EXPANDED make it false.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for SAVING or EXPANDING; an expand with saveAfterExpanding moves through
     * EXPANDING, EXPANDED and then SAVING, so this is false while the status is EXPANDED.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
