/*
 * Runs playlist loading, expanding and saving as queued background work, reporting each result
 * through a broadcast and a status that other components can read. Work arrives as intents:
 * onHandleIntent picks the action, then loadSavedPlaylist, the resource-driven PlaylistBuilder
 * path or savePlaylist does the work, and a broadcast helper announces the outcome. Every step
 * records its PlaylistStatus through setStatus, both in a field and in shared preferences, so the
 * static isLoading, isSaving and isExpanding helpers can query it without the service instance. A
 * cancel intent is handled outside the work queue and flags the active serializer and builder so
 * running work ends early.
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
 * Work intents are handled one at a time on the IntentService worker thread, while onStartCommand
 * and onDestroy run on the main thread; the fields read by both are volatile for that reason.
 */
public class Radio30872_PlaylistManager extends IntentService {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening to long; used when
     * a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000; // 24h * 60m * 60s * 1000ms

    /**
     * Preference file holding only the last status name, shared by setStatus and the static
     * getStatus.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD_PLAYLIST = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL_PLAYLIST_MANAGER = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast goes out with CATEGORY_DEFAULT and no target component, so any receiver
     * filtering on these actions gets it.
     */
    private static final String BROADCAST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30872.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Replaced on each load or save, so it refers to the most recent task; cancellation from the
     * main thread acts on that instance.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Set by a cancel intent and never cleared on this instance, so later load or expand intents
     * in the same queue also end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted status; broadcastNotLoaded and broadcastError send its name as the
     * reason.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio30872_PlaylistManager() {
        super("Radio30872_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running so a playlist file is not cut off midway; loads are
        // cancelled by marking the serializer state.
        if (status != PlaylistStatus.SAVING && playlistSerializer != null
                && (playlistSerializer.isRunning() || playlistSerializer.isPending())) {
            playlistSerializer.state = TaskState.CANCELLED;
        }
        if (playlistBuilder != null
                && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // A cancel intent is handled here, not in the queue, so it takes effect while a long
            // load or expand is still running on the worker thread.
            if (ACTION_CANCEL_PLAYLIST_MANAGER.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // stopSelf ends the service, which also reaches onDestroy and its cancellation of
                // any pending task.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, but onHandleIntent matches no branch
        // for it, so it does nothing there.
        return super.onStartCommand(intent, flags,startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // load Playlist from file given in intent.
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A max age of zero or less turns off the staleness check in loadSavedPlaylist.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadSavedPlaylist(filename, maxAge);
                // Cancellation is detected either from the flag set by onStartCommand or from the
                // task's own state, because the serializer may be cancelled without the flag.
                if (cancelled
                        || (playlistSerializer != null && playlistSerializer.isCancelled())
                        || (playlistBuilder != null && playlistBuilder.isCancelled())
                   ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastLoaded(playlist, filename);
                } else {
                    broadcastNotLoaded(filename);
                }
            }
            // Expand Playlist as given in intent.
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The parcelled playlist supplies only the id and metadata; its tracks come from
                // the four string-array resource ids in the extras, which default to 0 when
                // absent.
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;
                final String playlistId;
                final int filesResId;
                final int titlesResId;
                final int descriptionsResId;
                final int trackTypesResId;
                final String filename;
                final boolean saveAfterExpanding;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string blocks saving here; a null filename passes, and
                    // savePlaylist then rejects it and broadcasts ERROR_SAVING after the expanded
                    // broadcast.
                    saveAfterExpanding = ! "".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null)
                    {
                        // Stored in the field before building so a concurrent cancel intent or
                        // onDestroy can call cancel on it.
                        playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                        if (playlistBuilder != null)
                        {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            // The four arrays are handed together to addTracks, which pairs their
                            // entries into tracks; the playlist's other metadata is copied
                            // unchanged.
                            expandedPlaylist = playlistBuilder
                                    .withName(playlist.getName())
                                    .setImageUrl(playlist.getImageUrl())
                                    .setCategory(playlist.getCategory())
                                    .setDescription(playlist.getDescription())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // The builder's cancelled state takes priority over a result, so a partly built
                // playlist is never broadcast.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    broadcastExpanded(expandedPlaylist);
                    // Saving follows the expanded broadcast, so receivers get the playlist before
                    // the file is written.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            // Save Playlist as given in intent.
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Status is set to SAVING before the extras are read; savePlaylist reports a null
                // playlist or filename as ERROR_SAVING.
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * True only during expanding, unlike isLoading and isSaving, which also count expanding as
     * their own state.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Expanding is counted as loading too, so callers see a playlist that is not ready yet in
     * either phase.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Expanding counts as saving because an expand can end with a save when the save flag is set.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null unless the file opens, the serializer is neither cancelled nor failed, and the
     * saved timestamp is fresh; the status left behind (STALE, NOT_FOUND, ERROR_LOADING, FRESH, or
     * LOADING when the serializer fails without an exception) explains a null result.
     */
    private Playlist loadSavedPlaylist(final String filename, final long max_age_millis)
    {
        Playlist playlist = null;
        playlistSerializer = new PlaylistSerializer();
        if (null != playlistSerializer)
        {
            try {
                // The current time is taken before opening, so the time spent reading the file
                // does not count toward the playlist's age.
                long now = System.currentTimeMillis();
                playlistSerializer.open(this, filename);
                if (!playlistSerializer.isCancelled()
                        && !playlistSerializer.isFailed())
                {
                    long elapsed = now - playlistSerializer.timestamp;
                    // For example, with the default max age of 86,400,000 ms, a timestamp
                    // 90,000,000 ms old is stale; a timestamp in the future gives a negative
                    // elapsed time and is also treated as stale.
                    if (max_age_millis > 0 && (elapsed < 0 || elapsed > max_age_millis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist body is read only after the age check passes, so stale
                        // files are opened but not parsed.
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is an expected case and gets its own status, apart from other
                // read errors.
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
     * Reaching the end of the method means failure: the success path returns straight after its
     * broadcast, and both rejected input and an IOException fall through to the error report.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        // A null playlist, a null filename and an empty filename are all rejected without touching
        // storage.
        if (playlist != null && filename != null && ! "".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistSerializer = new PlaylistSerializer(playlist);
            if (null == playlistSerializer) {
                return;
            }
            try {
                // SAVED is set only after save returns without throwing, so a failed write never
                // reports success.
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastLoaded(final Playlist playlist, final String filename)
    {
        if (null != playlist)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastSaved(final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist playlist)
    {
        if (null != playlist)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * Sends no playlist; receivers learn why from the status name, which loadSavedPlaylist set.
     */
    private void broadcastNotLoaded(final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when known: load and save errors carry the filename,
     * expand errors the playlist id.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * The field is set first so the broadcast that follows uses the new status even before the
     * preference write finishes.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences pref = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null)
            {
                editor.putString(PREFS_KEY_STATUS, status.name());
                // commit writes synchronously on the calling thread, so a getStatus call made
                // after this returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Static so activities can query progress with only a context; returns UNKNOWN when no status
     * was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences pref
                = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if (pref != null)
        {
            if (pref.contains(PREFS_KEY_STATUS))
            {
                // The stored name is turned back into the enum, so it must match a PlaylistStatus
                // constant name exactly as setStatus wrote it.
                savedStatus = PlaylistStatus.valueOf(pref.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return savedStatus;
    }
}
