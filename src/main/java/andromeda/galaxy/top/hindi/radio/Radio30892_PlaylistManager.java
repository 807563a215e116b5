/*
 * Runs playlist work on a background worker thread: loading a saved playlist from a file,
 * expanding a playlist from string-array resources, and saving a playlist to a file. Each step
 * records a PlaylistStatus both in a field and in private SharedPreferences, and reports its
 * outcome as a broadcast. Incoming intents pass through onStartCommand, which handles cancel at
 * once on the main thread by flagging the shared volatile fields. Every intent is then queued to
 * onHandleIntent, which dispatches to handleLoading, handleExpanding or savePlaylist. Other
 * components read progress through the static status getters without binding to the service.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Queued intents are handled one at a time by IntentService on its worker thread, while cancel and
 * onDestroy touch the same fields from the main thread, hence the volatile fields.
 */
public class Radio30892_PlaylistManager extends IntentService {

    // Broadcast action and intent extras
    protected static final String ACTION_BROADCAST_PLAYLIST_LOADED =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_LOADED";
    protected static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    protected static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    protected static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_SAVED";
    protected static final String ACTION_BROADCAST_ERROR =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_STATUS =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_FILENAME =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";

    // Intent actions and extras
    static final String ACTION_LOAD =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.action.CANCEL";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Preferences
    private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    // Working variables
    private volatile PlaylistBuilder builder;
    /**
     * Holds the serializer from the most recent load or save, so a cancel or onDestroy can mark it
     * cancelled; each load or save replaces it.
     */
    private volatile PlaylistSerializer serializer;
    /**
     * Set only by a cancel intent and never reset here, so after one cancel any later load or
     * expand handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status that setStatus also writes to preferences; the not-loaded and
     * error broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio30892_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio30892_PlaylistManager");
    }

    /**
     * Returns the current status from preferences. The initial {@link #status} value is ignored.
     *
     * @param context the current context
     * @return the current status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Stays UNKNOWN when no status has ever been written under KEY_STATUS.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null && prefs.contains(KEY_STATUS)) {
            // setStatus always stores status.name(), so the stored string maps back to the same
            // constant through valueOf.
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        }

        return status;
    }

    /**
     * Returns <code>true</code> if expansion was started but has not yet finished.
     *
     * @return <code>true</code> if expansion is underway, <code>false</code> otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        // These static checks read preferences rather than a service instance, so they report the
        // last status written, even after the service has stopped.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns <code>true</code> if loading or expansion was started but has not yet finished.
     *
     * @return <code>true</code> if loading or expansion is underway, <code>false</code> otherwise
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as both loading and saving, so isLoading and isSaving are each true
        // while an expansion runs.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns <code>true</code> if saving or expansion was started but has not yet finished.
     *
     * @return <code>true</code> if saving or expansion is underway, <code>false</code> otherwise
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent can be null when the system restarts the service, in which case nothing is
        // flagged.
        if (intent != null) {
            final String action = intent.getAction();

            // Cancel must be handled here, because onHandleIntent runs intents in order and would
            // only see this one after the current job finished.
            if (ACTION_CANCEL.equals(action)) {
                // Flag for cancellation
                cancelled = true;

                if (serializer != null) {
                    // The serializer is cancelled by writing its state field directly; the builder
                    // offers a cancel method instead.
                    serializer.state = TaskState.CANCELLED;
                }

                if (builder != null) {
                    builder.cancel();
                }

                // Stop the service
                this.stopSelf();
            }
        }

        // The superclass queues every intent, cancel included, for onHandleIntent, where cancel
        // does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The maximum age defaults to AlarmManager.INTERVAL_DAY, one day or 86,400,000 ms,
                // when the extra is absent.
                final long maxTrackAgeMilliSecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    handleLoading(filename, maxTrackAgeMilliSecs);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

                // Each resource id stays 0 when its extra is missing; handleExpanding passes them
                // straight to getStringArray.
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = "";
                boolean save = false;

                if (playlist != null) {
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag as well; with a null filename, "".equals(null) is
                    // false, so only the flag decides, and savePlaylist then rejects the null name
                    // with ERROR_SAVING.
                    save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final Playlist expandedPlaylist = handleExpanding(playlist, filesResId, titlesResId,
                        descriptionsResId, trackTypesResId, filename);
                // handleExpanding has already set this status and broadcast the error when
                // cancelled was set before it began, so returning avoids a second broadcast.
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    return;
                }

                // A builder cancelled while building is reported as a cancellation, whatever build
                // returned.
                if (builder != null && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());

                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    broadcastExpanded(expandedPlaylist);

                    if (save) {
                        // Saving follows the expanded broadcast, so status moves from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist.getId());
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // No null checks here; savePlaylist itself rejects a null playlist or a null or
                // empty filename.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing here as the work has already been performed
                // in onStartCommand() above
            }
        }
    }

    @Override
    public void onDestroy() {
        // A serializer is left alone while status is SAVING, so a save underway is not aborted
        // when the service is destroyed; a running or pending builder is always cancelled.
        if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isRunning() || serializer.isPending())) {
            serializer.state = TaskState.CANCELLED;
        }

        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Builds an expanded copy of a {@link Playlist} using resource string arrays.
     */
    private Playlist handleExpanding(Playlist playlist, int filesResId, int titlesResId,
                                     int descriptionsResId, int trackTypesResId,
                                     String filename) {

        // Check for cancellation or invalid input
        if (cancelled) {
            // Setting the status and broadcasting here makes onHandleIntent return early on seeing
            // CANCELLED_EXPANDING.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return null;
        } else if (playlist == null) {
            return null;
        }

        // The builder takes its id and activity class name from the source playlist, while the
        // other fields are copied onto it below.
        final Resources resources = getResources();

        if (resources == null) {
            return null;
        }

        // Create the builder
        builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

        if (builder == null) {
            return null;
        }

        // Expand the playlist
        final String[] files = resources.getStringArray(filesResId);
        final String[] titles = resources.getStringArray(titlesResId);
        final String[] descriptions = resources.getStringArray(descriptionsResId);
        final String[] trackTypes = resources.getStringArray(trackTypesResId);

        // Title, image URL, category and description come from the source playlist, and the tracks
        // come only from the resource arrays.
        final Playlist expandedPlaylist =
                builder.withTitle(playlist.getTitle()).setImageUrl(playlist.getImageUrl()).setCategory(playlist.getCategory())
                        .setDescription(playlist.getDescription())
                        .addTracks(files, titles, descriptions, trackTypes)
                        .build();

        return expandedPlaylist;
    }

    /**
     * Loads a saved playlist from a file if it isn't too old.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // A fresh serializer is created for each load and stored in the field, so a cancel
        // arriving meanwhile can reach it.
        serializer = new PlaylistSerializer();

        if (serializer != null) {
            try {
                // Get current time for the age calculation
                final long startTime = System.currentTimeMillis();
                // The clock is read before opening, so age is measured from the start of the
                // request; a cancelled or failed open skips reading and leaves the status at
                // LOADING.
                serializer.open(this, filename);

                // Skip if the serializer was cancelled or failed
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    // Get the save age
                    final long age = startTime - serializer.timestamp;

                    // Check for staleness only if a refresh age > 0 was specified
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // Load the playlist
                        playlist = serializer.readPlaylist(this);

                        // Example: maxAge 86,400,000 and a save two hours old give age 7,200,000,
                        // which is within range, so FRESH; maxAge 0 accepts any age; a timestamp
                        // after startTime gives a negative age, so STALE.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Playlist not suitable as it's stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to record NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null unless the file opened, was fresh enough and was read without error.
        return playlist;
    }

    /**
     * Loads playlist from a file and broadcasts the result
     */
    private void handleLoading(String filename, long maxTrackAgeMilliSecs) {
        final Playlist playlist = loadPlaylist(filename, maxTrackAgeMilliSecs);

        // Cancellation is checked before the result, so a cancel during loading is reported as an
        // error even if a playlist was read.
        if (cancelled ||
                (serializer != null && serializer.isCancelled()) ||
                (builder != null && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        } else if (playlist == null) {
            // The not-loaded broadcast carries the status loadPlaylist left behind: STALE,
            // NOT_FOUND, ERROR_LOADING, or LOADING when the serializer failed.
            broadcastNotLoaded(filename);
        } else {
            broadcastLoaded(filename, playlist);
        }
    }

    /**
     * Saves a {@link Playlist} to a file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Invalid input ends the save with ERROR_SAVING and an error broadcast before any
        // serializer is created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Create the serializer
        serializer = new PlaylistSerializer(playlist);

        if (serializer == null) {
            return;
        }

        // A successful save returns early, so the code after the catch runs only when save threw
        // an IOException.
        try {
            serializer.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the current working state and saves it to preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first so that broadcasts sent after this call carry the new status.
        this.status = status;

        // Get the saved preferences
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                // commit writes synchronously, so the static getters see the new status as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts a {@link PlaylistStatus#FRESH} event
     */
    private void broadcastLoaded(String filename, Playlist playlist) {
        // A null playlist sends nothing, and handleLoading routes null to broadcastNotLoaded
        // instead.
        if (playlist == null) {
            return;
        }

        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        // Every broadcast from this service adds CATEGORY_DEFAULT.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PLAYLIST, playlist);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }

    /**
     * Broadcasts a {@link PlaylistStatus#SAVED} event
     */
    private void broadcastSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }

    /**
     * Broadcasts a {@link PlaylistStatus#EXPANDED} event
     */
    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist == null) {
            return;
        }

        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
        // The id is also sent on its own under the same extra that error broadcasts use for the
        // playlist id.
        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
        sendBroadcast(broadcast);
    }

    /**
     * Broadcasts that no playlist was loaded, with the current status
     */
    private void broadcastNotLoaded(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status goes out as its name string, which receivers can turn back with
        // PlaylistStatus.valueOf.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }

    /**
     * Broadcasts an error event. Pass <code>null</code> for any argument that doesn't apply
     * to the current loading state.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Status is always included; the filename and playlist id extras are added only when
        // non-null.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }
}
