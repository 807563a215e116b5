/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by the action string of each incoming intent, and reports every outcome as a broadcast
 * carrying the playlist, file name or playlist id plus the current status name. A cancel is
 * handled on the main thread in onStartCommand, which sets the shared cancelled flag and marks the
 * current serializer or builder, so the worker's checks after each job report a cancelled status.
 * Every status change is also written to private shared preferences under "STATUS", so other
 * components can poll it through the static helpers at the end without binding to the service.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio30883_PlaylistManager extends IntentService
{
    private static final String LOG = "PlaylistManager";

    private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.action.CANCEL";

    private static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.ERROR";

    /**
     * Set only by a cancel intent; nothing shown resets it, so once true every later load or
     * expand handled by this instance reports cancellation.
     */
    private volatile boolean 			cancelled;
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * broadcastNotLoaded and broadcastError send its name so receivers learn why a job did not
     * succeed.
     */
    private volatile PlaylistStatus 		status		= PlaylistStatus.UNKNOWN;
    /**
     * Holds the latest expand job so the main thread can cancel it from onStartCommand or
     * onDestroy while the worker is still building.
     */
    private volatile 			PlaylistBuilder 	builder;
    /**
     * Holds the latest load or save job for the same reason; a fresh instance replaces it at the
     * start of each load or save.
     */
    private volatile 			PlaylistSerializer 	serializer;

    public Radio30883_PlaylistManager() {
        super("Radio30883_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            // Cancel is caught here rather than in onHandleIntent because onHandleIntent takes
            // queued intents in order, so a cancel would otherwise wait behind the very job it is
            // meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (serializer != null) {
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf() without a start id asks the service to stop even with intents still
                // queued; onDestroy then cancels a builder that is still pending or running.
                stopSelf();
            }
        }
        // Every intent, cancel included, is still passed to the superclass and queued; a cancel
        // that reaches onHandleIntent falls into the empty branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms when the caller gives
            // none.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L); // 24h
            Playlist playlist = null;

            if (filename != null && !"".equals(filename)) {
                playlist = loadSavedPlaylist(filename, maxAge);

                // Cancellation is checked after the load returns because the flag or the
                // serializer state may have been set on the main thread while the file was being
                // read; it wins over any playlist that was read.
                if ((cancelled || (serializer != null && serializer.isCancelled())) || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastLoaded(playlist, filename);
                } else {
                    // A null playlist carries the status set inside loadSavedPlaylist, such as
                    // STALE or NOT_FOUND, so receivers can tell why nothing was loaded.
                    broadcastNotLoaded(filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist expandedPlaylist = null;
            final Playlist compressedPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            final Resources resources = getResources();
            String playlistId = null;
            String filename = null;
            boolean saveAfterExpanding = false;

            if (compressedPlaylist != null) {
                playlistId = compressedPlaylist.getId();
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);

                // A null filename passes this test; savePlaylist then rejects it and reports
                // ERROR_SAVING after the expanded broadcast.
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }

                // Checked before any resource is read, so a cancel that arrived earlier skips the
                // build entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, compressedPlaylist.getId());
                    return;
                } else if (compressedPlaylist != null && resources != null) {
                    // The builder goes into the field before build() runs so a cancel on the main
                    // thread can reach it mid-build.
                    builder = new PlaylistBuilder(compressedPlaylist.getId(), compressedPlaylist.getActivityClassName());

                    if (builder != null) {
                        final String[] stringArrayFiles = resources.getStringArray(filesResId);
                        final String[] stringArrayTitles = resources.getStringArray(titlesResId);
                        final String[] stringArrayDescriptions = resources.getStringArray(descriptionsResId);
                        final String[] stringArrayTrackTypes = resources.getStringArray(trackTypesResId);

                        // Metadata is copied from the compressed playlist, and the tracks come
                        // from the four string arrays whose resource ids the intent supplied.
                        expandedPlaylist =
                                builder.setTitle(compressedPlaylist.getTitle()).setDescription(compressedPlaylist.getDescription()).setCategory(compressedPlaylist.getCategory()).setImageUrl(compressedPlaylist.getImageUrl())
                                        .setTracks(stringArrayFiles, stringArrayTitles, stringArrayDescriptions, stringArrayTrackTypes).build();
                    }
                }

                // A cancelled builder wins over any result it produced, so a cancel is reported
                // even if build() returned a playlist.
                if ((builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    broadcastExpanded(expandedPlaylist, playlistId);
                    // Saving happens after the expanded broadcast, so receivers get the playlist
                    // before the SAVED or ERROR_SAVING broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(intent.getParcelableExtra(EXTRA_PLAYLIST), intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand()
        }
    }

    /**
     * The return inside the try is the only success exit; a missing playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast naming
     * the file.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so onDestroy can see it; onDestroy leaves it alone while the
            // status is SAVING so a write in progress can finish.
            serializer = new PlaylistSerializer(playlist);

            if (serializer == null) {
                return;
            }
            try {
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns a playlist only when the file opens, the serializer is neither cancelled nor failed,
     * and the saved timestamp is within maxAgeMilliSecs; in every other case it returns null and
     * usually leaves a status saying why.
     */
    private Playlist loadSavedPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist   playlist            = null;

        serializer = new PlaylistSerializer();

        if (serializer != null) {
            try {
                // The time is taken before open(), so time spent opening the file does not count
                // toward the playlist's age.
                final long timeNow = System.currentTimeMillis();
                serializer.open(this, filename);

                // If the serializer ends cancelled or failed, no status is set here and the status
                // stays LOADING.
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    final long age = timeNow - serializer.timestamp;

                    // A max age of zero or less turns the check off. Example: max age 86,400,000
                    // and a playlist saved 25 hours ago gives age 90,000,000 > 86,400,000, so
                    // STALE and null. A negative age, from a timestamp in the future, also counts
                    // as stale.
                    if (maxAgeMilliSecs > 0L && (age < 0L || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (final FileNotFoundException e) {
                // This catch must come before the IOException one, since FileNotFoundException is
                // a subclass and would otherwise never be reached.
                Log.w(LOG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Keeps the in-memory field and the preference in step; commit() writes synchronously, so a
     * component reading through getStatus sees the new value once this returns.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The id put into the broadcast is the expanded playlist's own id, read from the playlist, not
     * from the second parameter.
     */
    private void broadcastExpanded(final Playlist playlist, final String compressedPlaylistId) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

            sendBroadcast(intent);
        }
    }

    private void broadcastLoaded(final Playlist playlist, final String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);

            sendBroadcast(intent);
        }
    }

    /**
     * The status name is included so receivers can tell a stale copy from a missing file or a read
     * error.
     */
    private void broadcastNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
    }

    /**
     * Filename and id are added only when non-null: load and save errors pass a filename, expand
     * errors pass a playlist id.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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

    @Override
    public void onDestroy() {

        // An active serializer is cancelled only when the status is not SAVING, so a save is left
        // to finish while a load is stopped.
        if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isPending() || serializer.isRunning())) {
            serializer.state = TaskState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the status from the shared preferences, so any component with a context can check it.
     * It returns UNKNOWN when the key was never written, and the stored string always comes from
     * name(), so valueOf gets a known constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager", MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The status is taken from the preferences rather than the service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {

        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
