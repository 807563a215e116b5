/*
 * Runs playlist jobs on a background worker thread, one intent at a time, and reports each outcome
 * as a broadcast. LOAD opens a saved playlist through PlaylistSerializer and rejects it when its
 * timestamp is older than a maximum age. EXPAND builds a full playlist with PlaylistBuilder from
 * four string-array resources, then saves it if asked. SAVE writes a given playlist. Every step
 * records a PlaylistStatus in a volatile field and in shared preferences, so the static helpers
 * can report progress to other components, while a CANCEL intent flags the running serializer or
 * builder from the main thread.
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

public class Radio30918_PlaylistManager extends IntentService {
    /**
     * Replaced on each load or save. It is volatile because onStartCommand and onDestroy read it
     * on the main thread while the worker thread assigns it.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    /**
     * Builder of the latest EXPAND job, kept so a cancel arriving on the main thread can stop the
     * build.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;
    /**
     * Set by a CANCEL intent. LOAD and EXPAND check it and report cancellation instead of a
     * result.
     */
    private volatile boolean mCancelled;
    /**
     * Last status set by setStatus, and the value its broadcasts carry. The same value is mirrored
     * into shared preferences for other components.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    public Radio30918_PlaylistManager() {
        super("Radio30918_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.CANCEL".equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null) {
                    mPlaylistSerializer.state = TaskState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                // Stopping the service also triggers onDestroy, which cancels whatever is still
                // marked running or finished.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A serializer is left alone while saving, so a write already under way is not cut short
        // when the service is destroyed.
        if ((mStatus != PlaylistStatus.SAVING) && mPlaylistSerializer != null) {
            if (mPlaylistSerializer.isRunning() || mPlaylistSerializer.isFinished()) {
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }
        }
        if (mPlaylistBuilder != null) {
            if (mPlaylistBuilder.isRunning() || mPlaylistBuilder.isFinished()) {
                mPlaylistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            boolean shouldSave = false;
            final String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // default maximum age: one day
                final long maxAge = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename fails at once with ERROR_LOADING, and the serializer
                // is never created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPl = loadSavedPlaylist(filename, maxAge);
                    // Cancellation is checked after loading because CANCEL can arrive while the
                    // file is being read. Even a playlist that loaded is then dropped and reported
                    // as CANCELLED_LOADING.
                    if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                            || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPl != null) {
                            Intent i = new Intent();
                            i.setAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", loadedPl);
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        } else {
                            Intent i = new Intent();
                            i.setAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status left by loadSavedPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING. If the serializer reports failure without throwing,
                            // the status is still LOADING.
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", mStatus.name());
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    final String playlistID = playlist.id();
                    // All four IDs default to 0 when absent. Each must name a string-array
                    // resource, since getStringArray throws Resources.NotFoundException for an ID
                    // that names none.
                    final int filesResID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, because "" does not equal null. The later
                    // save then fails its own check and reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        shouldSave = true;
                    }
                    // A cancel that came before building starts ends the job here, and the builder
                    // is never created.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            mPlaylistBuilder = new PlaylistBuilder(playlist.id(), playlist.activityClassName());
                            if (mPlaylistBuilder != null) {
                                final String[] files = res.getStringArray(filesResID);
                                final String[] titles = res.getStringArray(titlesResID);
                                final String[] descriptions = res.getStringArray(descriptionsResID);
                                final String[] trackTypes = res.getStringArray(trackTypesResID);
                                // The four arrays are passed to addTracks side by side, one
                                // element per track, along with the metadata copied from the
                                // incoming playlist.
                                expandedPlaylist = mPlaylistBuilder
                                        .setTitle(playlist.getTitle())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setCategory(playlist.getCategory())
                                        .setDescription(playlist.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // The builder may be cancelled from the main thread during build(), so its
                    // flag is checked before any result is used.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent i = new Intent();
                        i.setAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
                        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id());
                        sendBroadcast(i);
                        // The expanded playlist is broadcast before it is written, so receivers
                        // get it without waiting for the file save.
                        if (shouldSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here before savePlaylist runs, so onDestroy spares the serializer
                // even if the input turns out to be invalid.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    @SuppressWarnings("unused")
    private Playlist loadSavedPlaylist(final String filename, final long maxAge) {
        Playlist loadedPlaylist = null;
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                final long nowMS = System.currentTimeMillis();
                mPlaylistSerializer.open(this, filename);
                if (mPlaylistSerializer.isCancelled() || mPlaylistSerializer.isFailed()) {
                    // cancelled or failed: nothing is loaded
                } else {
                    // Age is measured from a clock reading taken before the file was opened.
                    // Example: a timestamp saved 3600000 ms ago with maxAge 86400000 is fresh and
                    // gets read.
                    final long age = nowMS - mPlaylistSerializer.timestamp;
                    // A maxAge of zero or less turns the check off. A timestamp in the future
                    // gives a negative age and counts as stale, just as one older than maxAge
                    // does.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, final String filename) {
        // Saving needs a non-null playlist and a non-empty filename. Otherwise nothing is written
        // and ERROR_SAVING is broadcast.
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            success = true;
        }

        if (success) {
            setStatus(PlaylistStatus.SAVING);
            // A new serializer wraps the playlist, replacing any serializer left from an earlier
            // load.
            mPlaylistSerializer = new PlaylistSerializer(playlist);
            if (mPlaylistSerializer == null) {
                return;
            } else {
                try {
                    mPlaylistSerializer.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(i);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        // Reached both for invalid input and for an IOException during the write, and both cases
        // are reported the same way.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the preferences together. commit() writes the value synchronously, so
     * another component reading it through loadStatus sees the new status as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.mStatus = status;
        SharedPreferences sharedPrefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status last written by setStatus, or UNKNOWN when none was ever stored.
     * PlaylistStatus.valueOf throws IllegalArgumentException if the stored string is not a
     * constant name.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }

        }
        return status;
    }

    /**
     * Sends the ERROR broadcast with the current mStatus name. The filename and playlist ID are
     * added only when non-null, so receivers must allow either to be absent.
     */
    private void broadcastError(final String filename, final String playlistID) {
        Intent i = new Intent();
        i.setAction("andromeda.galaxy.top.hindi.de.Radio30918.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", mStatus.name());
        if (filename != null) {
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(i);
    }

    /**
     * Reads the stored status, so it reflects the service's last recorded step and not a live
     * check of the worker thread.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True for LOADING or EXPANDING as last stored.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * True for SAVING or EXPANDING as last stored.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Same result as loadStatus, exposed under a second name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        return loadStatus(contextWrapper);
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isBusy(ContextWrapper contextWrapper)
    {
        return loadStatus(contextWrapper).isBusy();
    }

    /**
     * Gives exactly the same result as isExpanding.
     */
    static boolean isStillExpanding(ContextWrapper contextWrapper)
    {
        return isExpanding(contextWrapper);
    }

    /** True while a save is under way, as kept in the preferences. */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        return loadStatus(contextWrapper) == PlaylistStatus.SAVING;
    }
}
