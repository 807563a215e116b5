/*
 * Runs playlist jobs (loading a playlist from a file, expanding a base playlist with tracks from
 * string-array resources, and saving a playlist to a file) on the IntentService worker thread, one
 * intent at a time, and reports each outcome as a broadcast in the default category. Every step
 * records a PlaylistStatus in a volatile field and in private SharedPreferences, so the static
 * helpers can report progress to any component holding a context. A CANCEL action is handled in
 * onStartCommand on the main thread, before queueing, where it sets a flag and cancels the current
 * serializer or builder. The worker checks those flags after loading or building. An expand can
 * chain into a save when the intent asks for it.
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

/**
 * A simple service for managing playlists
 */
public class Radio30866_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * broadcastError copies its name into every error broadcast, so it must be set before
     * broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the most recent load or save task so cancellation and onDestroy can reach it from the
     * main thread; each load or save replaces it and nothing here clears it.
     */
    private volatile PlaylistSerializer playlistSerializer;
    /**
     * Holds the builder of the latest expand so a cancel can interrupt it mid-build; an old
     * builder stays here and is still checked by later loads.
     */
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Set only by a CANCEL start and never reset here, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    public Radio30866_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio30866_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone on destroy; otherwise a pending or running load is
        // marked cancelled by setting its state directly.
        if ((status != PlaylistStatus.SAVING) && (playlistSerializer != null)) {
            if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {
                playlistSerializer.state = TaskState.CANCELLED;
            }
        }
        if ((playlistBuilder != null) && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // sets max age to 1 day by default...
                long maxAge = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A missing or empty filename fails at once; when the filename is null, the error
                // broadcast carries no filename extra.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets its own status (FRESH, STALE, NOT_FOUND or ERROR_LOADING)
                    // and returns a playlist only on the fresh path; if the serializer reports
                    // cancelled or failed after open, the status stays LOADING.
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel arrives on the main thread while loading runs, so the flags are
                    // checked afterwards and any loaded playlist is dropped if one is set.
                    if (cancelled ||
                            ((playlistSerializer != null) && playlistSerializer.isCancelled()) ||
                            ((playlistBuilder != null) && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
                                i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(i);
                            }
                        } else {
                            // The status name lets receivers tell a stale file from a missing one;
                            // for example, a file written two days ago with the default maxAge
                            // ends as STALE here.
                            Intent i = new Intent();
                            i.setAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.EXPAND".equals(action)) {
                boolean shouldSavePlaylistAfterExpanding = false;
                Playlist basePlaylist = null;
                Playlist expandedPlaylist = null;
                String savePlaylistToFilename = "";
                setStatus(PlaylistStatus.EXPANDING);
                basePlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (basePlaylist != null) {
                    final String basePlaylistID = basePlaylist.getId();
                    // All four resource ids are read as string arrays below, so the caller
                    // supplies each one.
                    int filesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    savePlaylistToFilename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    // Saving after expanding is considered only with a non-empty filename, and
                    // even then only if the boolean extra is true.
                    if (!"".equals(savePlaylistToFilename)) {
                        shouldSavePlaylistAfterExpanding =
                                intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A cancel that arrived before building reports CANCELLED_EXPANDING and skips
                    // the build and any save.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building so onStartCommand can call
                            // cancel on it while addTracks or build runs.
                            playlistBuilder = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getActivityClassName());
                            if (playlistBuilder != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = playlistBuilder.setName(basePlaylist.getName())
                                        .setDescription(basePlaylist.getDescription())
                                        .setCategory(basePlaylist.getCategory())
                                        .setImageUrl(basePlaylist.getImageUrl())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Builder cancellation wins over any result build produced, so a cancelled
                    // expand never broadcasts a playlist.
                    if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent b = new Intent();
                            b.setAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            b.addCategory(Intent.CATEGORY_DEFAULT);
                            b.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
                            b.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(b);
                        }
                        // The save runs on the same worker thread after the expanded broadcast, so
                        // the status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (shouldSavePlaylistAfterExpanding) {
                            savePlaylist(expandedPlaylist, savePlaylistToFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistID);
                    }
                } else {
                    // Without a parcelable playlist there is no id to report, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again and does the null and empty checks on the
                // playlist and filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Updates the field first, then the shared preference; commit writes synchronously, which runs
     * on the worker thread for every job.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // persisted so other components can query the current status
        SharedPreferences prefs = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager", ContextWrapper.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * @param filename - the name of the file to check for
     * @param maxAge   - (in millisecs) the maximum age the file is allowed to be;
     *                 zero or less accepts any age
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // The clock is read before open, so the age is measured from the start of the
                // load.
                long milliNow = System.currentTimeMillis();
                playlistSerializer.open(this, filename);
                if (!playlistSerializer.isCancelled() && !playlistSerializer.isFailed()) {
                    // For example, with maxAge 86400000 and a timestamp one hour old, age is
                    // 3600000 and the file is read; a timestamp in the future gives a negative age
                    // and counts as stale unless maxAge is zero or less.
                    long age = (milliNow - playlistSerializer.timestamp);
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND instead of ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The new serializer wraps the playlist and replaces the field; because status is SAVING,
     * onDestroy will not cancel it.
     */
    private void savePlaylist(final Playlist playlist, String filename) {
        // An invalid request sets ERROR_SAVING before broadcasting, so the error carries that
        // status.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistSerializer = new PlaylistSerializer(playlist);
            if (playlistSerializer == null) {
            } else {
                try {
                    // SAVED and the saved broadcast follow only if save returns without an
                    // IOException.
                    playlistSerializer.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(i);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Reads the persisted status, giving UNKNOWN when no job has ever stored one; setStatus only
     * writes enum names, so valueOf gets a known constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager", ContextWrapper.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * True only while the last recorded status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean isExpanding = false;
        if (getStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }
        return isExpanding;
    }

    /**
     * Lets callers avoid starting a load while a load or expand is recorded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean isLoadingOrExpanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            isLoadingOrExpanding = true;
        }
        return isLoadingOrExpanding;
    }

    /**
     * Lets callers avoid starting a save while a save or expand is recorded.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean isSavingOrExpanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            isSavingOrExpanding = true;
        }
        return isSavingOrExpanding;
    }

    /**
     * Reads the current status field, so callers call setStatus first; filename and id extras are
     * added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent i = new Intent();
        i.setAction("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(i);
    }


    /**
     * Runs on the main thread for every start, before the intent is queued, so a cancel takes
     * effect while the worker is still busy with an earlier job.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30866.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    // The serializer is marked cancelled by setting its state directly, the same
                    // way onDestroy does it.
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // stopSelf ends the service once queued work is handled; the cancelled flag also
                // makes a load or expand still in progress report cancellation.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to IntentService, which queues it; its branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isActive(ContextWrapper contextWrapper)
    {
        // Delegates to PlaylistStatus.isBusy, so which statuses count is decided there rather than
        // by the explicit checks above.
        return getStatus(contextWrapper).isBusy();
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isBusy(ContextWrapper contextWrapper)
    {
        // Gives the same answer as isActive, through the same PlaylistStatus.isBusy call.
        return getStatus(contextWrapper).isBusy();
    }
}
