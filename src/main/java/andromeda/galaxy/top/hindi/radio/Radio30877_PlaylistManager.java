/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the Intent action in onHandleIntent, and reports each outcome as a
 * broadcast Intent in the default category. Each step records its PlaylistStatus both in a
 * volatile field and in private SharedPreferences under "STATUS", which the static getStatus
 * helpers read back through any ContextWrapper. A cancel request is acted on at once in
 * onStartCommand on the main thread, by setting a flag and cancelling the current serializer or
 * builder, so the worker's handler ends with a cancelled status. An expand can go on to a save
 * when a filename and the save flag are given.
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
 * PlaylistManager implements an IntentService that
 * runs in a worker thread to load, expand and save playlists
 * and broadcasts the results to listeners.
 *
 * The current status is also kept in SharedPreferences,
 * so that it can be queried from other components.
 */
public class Radio30877_PlaylistManager extends IntentService {
    /**
     * The name given to the superclass names the worker thread that runs onHandleIntent.
     */
    public Radio30877_PlaylistManager() { super("Radio30877_PlaylistManager"); }

    /**
     * Get the state of this PlaylistManager.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Stays UNKNOWN when the preferences are missing or no handler has stored a status yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences
                sharedPrefs = contextWrapper.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            // valueOf needs the stored text to be an exact constant name; setStatus writes only
            // status.name(), so the stored value always matches.
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Return true if playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if playlist is being either loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if playlist is being either saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancel a running serializer task unless a save is in progress,
     * and cancel a running playlist builder.
     */
    @Override
    public void onDestroy() {
        // While status is SAVING the serializer is left alone, so a save under way runs on.
        // Otherwise a pending or running serializer is marked CANCELLED by setting its state field
        // directly, and a pending or running builder is stopped through cancel().
        if (status != PlaylistStatus.SAVING &&
                mPlaylistSerializer != null &&
                (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
            mPlaylistSerializer.state = TaskState.CANCELLED;
        }

        if (mPlaylistBuilder != null &&
                (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
            mPlaylistBuilder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handle an Intent, to load, expand or save a Playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.LOAD".equals(action)) {
                // The status is set before the extras are read, so getStatus callers see LOADING
                // for the whole time the request is handled.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE extra the limit is 86400000 ms, which is 24 hours.
                final long maxAgeMillis = intent.getLongExtra(
                        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                handleLoading(filename, maxAgeMillis);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                // Each missing resource id extra defaults to 0.
                final int filesResId        = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId       = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId   = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // Saving is off for an empty filename. A null filename passes this test, so with
                // the flag set handleSaving still runs, rejects it and reports ERROR_SAVING.
                final boolean saveAfterExpanding =
                        !"".equals(filename) &&
                                intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                handleExpanding(playlist, saveAfterExpanding, filename,
                        filesResId, titlesResId,
                        descriptionsResId, trackTypesResId);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                final String filename   = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                handleSaving(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Handle any request to cancel, so we exit quickly, without waiting
     * for load/save/expand requests to complete.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing in this class clears this flag, so every later handler in this service
                // instance also treats its work as cancelled.
                mCancelled = true;

                if (mPlaylistSerializer != null)
                    mPlaylistSerializer.state = TaskState.CANCELLED;

                if (mPlaylistBuilder != null)
                    mPlaylistBuilder.cancel();

                // stopSelf ends the service, and onDestroy then cancels the tasks again.
                stopSelf();
            }
        }
        // The superclass still queues this Intent, so a CANCEL action also reaches onHandleIntent,
        // which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /// PRIVATE INSTANCE VARIABLES

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The serializer and builder are kept in fields so that onStartCommand and onDestroy, on the
     * main thread, can cancel the task the worker thread is running; volatile makes each write
     * visible across the two threads.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    private volatile PlaylistBuilder mPlaylistBuilder;
    /**
     * Written on the main thread by a cancel request and read on the worker thread between steps.
     */
    private volatile boolean mCancelled;

    /// PRIVATE INSTANCE METHODS

    /**
     * Handle playlist load.
     */
    private void handleLoading(String filename, long maxAgeMillis) {
        // A null or empty filename fails at once. The error broadcast then carries the
        // ERROR_LOADING status, plus the filename extra only when the filename is empty rather
        // than null.
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }

        Playlist playlist = null;

        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // The age is measured from a time taken before the file is opened. Example: with
                // the 86400000 ms limit and a timestamp 90000000 ms before now, the age exceeds
                // the limit, so the status becomes STALE and a not-loaded broadcast follows. A
                // negative age, from a timestamp later than now, is stale too. A limit of zero or
                // less turns the check off.
                final long now = System.currentTimeMillis();
                mPlaylistSerializer.open(this, filename);
                // A cancelled or failed open leaves the playlist null and the status at LOADING,
                // so the outcome is chosen by the cancel check below.
                if (mPlaylistSerializer.isCancelled() || mPlaylistSerializer.isFailed()) {}
                else {
                    final long age = now - mPlaylistSerializer.timestamp;
                    if (maxAgeMillis > 0
                            && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfx) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                // A missing file is not an error here. The status becomes NOT_FOUND, and a
                // not-loaded broadcast follows.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Cancellation from any source is checked here: the flag, this serializer, or a builder
        // left from an earlier expand in the same instance. Any of these turns the result into
        // CANCELLED_LOADING with an error broadcast, even when a playlist was read.
        if (!mCancelled &&
                (mPlaylistSerializer == null || !mPlaylistSerializer.isCancelled()) &&
                (mPlaylistBuilder == null || !mPlaylistBuilder.isCancelled())) {
            if (playlist != null) {
                broadcastLoaded(playlist, filename);
            } else {
                broadcastNotLoaded(filename);
            }
        } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        }
    }

    /**
     * Handle playlist expand.
     */
    private void handleExpanding(Playlist playlist, boolean save, String filename,
                                 int filesRseId, int titlesResId,
                                 int descResId, int trackTypesResId) {
        // With no playlist there is no id, so the error broadcast carries only the ERROR_EXPANDING
        // status.
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }

        Playlist expandedPlaylist = null;

        // A cancel that came before this request stops it before any resources are read.
        if (mCancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
        } else if (playlist != null) {
            final Resources resources = getResources();
            if (resources != null) {
                // The builder is stored before the arrays are read and the build runs, so a cancel
                // during the build can reach it.
                mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                if (mPlaylistBuilder != null) {
                    final String[] files        = resources.getStringArray(filesRseId);
                    final String[] titles       = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(descResId);
                    final String[] trackTypes   = resources.getStringArray(trackTypesResId);
                    expandedPlaylist = mPlaylistBuilder
                            .setTitle(playlist.getTitle())
                            .setCurrentIndex(playlist.getCurrentIndex())
                            .setDescription(playlist.getDescription())
                            .setShuffled(playlist.isShuffled())
                            .setTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }

        // The builder's cancellation is checked first, so a cancelled build reports
        // CANCELLED_EXPANDING even if build() returned a playlist.
        if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
        } else if (expandedPlaylist != null) {
            // The expanded playlist is broadcast before any save, so listeners get it even if the
            // save later fails. The status then moves on to SAVING, and then to SAVED or
            // ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            broadcastExpanded(expandedPlaylist, expandedPlaylist.getId());
            if (save) {
                handleSaving(expandedPlaylist, filename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist.getId());
        }
    }

    /**
     * Handle playlist save.
     */
    private void handleSaving(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips to the ERROR_SAVING path below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // This replaces any serializer left from a load. Because status is now SAVING,
            // onDestroy leaves it running, but a cancel request still marks it cancelled.
            mPlaylistSerializer = new PlaylistSerializer(playlist);

            if (mPlaylistSerializer == null) return;

            try {
                mPlaylistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // The early return keeps a successful save from also reaching the error broadcast.
                return;
            } catch (IOException iox) {
                // An IOException leaves the block and ends in ERROR_SAVING below.
                iox.printStackTrace();
                // ERROR_SAVING fall thru
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set Status to internal variable and also to SharedPreferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds onDestroy and the STATUS extras of the broadcasts; the preference feeds
        // getStatus in other components.
        this.status = status;

        SharedPreferences sharedPrefs = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                // commit writes at once, on the worker thread, so a getStatus call made after
                // setStatus returns sees the new value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Send and Intent to notify listeners that a playlist was loaded.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent i = new Intent();
            i.setAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_LOADED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(i);
        }
    }

    /**
     * Send an Intent to notify listeners that a playlist was not loaded.
     */
    private void broadcastNotLoaded(String filename) {
        Intent i = new Intent();
        i.setAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra tells listeners why no playlist came, for example NOT_FOUND, STALE, or
        // LOADING after a cancelled or failed open.
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(i);
    }

    /**
     * Send and Intent to notify listeners that a playlist was expanded.
     */
    private void broadcastExpanded(Playlist playlist, String playlistId) {
        if (playlist != null) {
            final Intent i = new Intent();
            i.setAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(i);
        }
    }

    /**
     * Send a broadcast to notify listeners that a playlist was saved.
     */
    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(i);
    }

    /**
     * Send a broadcast for an error or cancelled state, with the current status.
     * Filename and playlistId are added only when given.
     */
    private void broadcastError(String filename, String playlistId) {
        // The STATUS extra holds whatever setStatus stored last, so callers must set the error or
        // cancelled status before calling this.
        final Intent i = new Intent();
        i.setAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(i);
    }
}
