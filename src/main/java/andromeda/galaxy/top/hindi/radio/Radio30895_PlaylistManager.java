/*
 * Runs playlist jobs, sent as intents, one at a time on the IntentService worker thread. LOAD
 * reads a saved playlist from a file and checks its age. EXPAND builds a full playlist from a
 * parcelable base playlist plus four string-array resources, and can then save it. SAVE writes a
 * playlist to a file. Each step goes through updateStatus, which keeps the status both in a
 * volatile field and in private shared preferences, so the static isLoading, isExpanding and
 * isSaving helpers can read it from any context. A CANCEL intent is acted on in onStartCommand on
 * the main thread, which is why the shared fields are volatile.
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
 * Background service that loads, expands and saves playlists and reports
 * the outcome through broadcasts. The current status is mirrored in shared preferences.
 */
public class Radio30895_PlaylistManager extends IntentService {
    /**
     * Holds the last value passed to updateStatus. broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast copy it into their STATUS extra, and onDestroy reads it from the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and save, and kept in a field so that onStartCommand and onDestroy,
     * running on the main thread, can cancel the one in use.
     */
    private volatile PlaylistSerializer playlistSerializer;
    /**
     * Set on every expansion and kept after it ends, so a later LOAD also checks whether this
     * builder was cancelled.
     */
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Set by a CANCEL intent in onStartCommand. LOAD checks it after loading, and EXPAND checks it
     * before building.
     */
    private volatile boolean cancelled;

    public Radio30895_PlaylistManager() {
        super("Radio30895_PlaylistManager");
    }

    /**
     * Returns the playlist only when the file opens and passes the age check, and null otherwise.
     * The status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the serializer reports
     * cancelled or failed after open without throwing, it returns null and the status stays
     * LOADING.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist playlist = null;

        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // The time is taken before open, so the time spent opening is not added to the
                // file's age.
                long now = System.currentTimeMillis();
                playlistSerializer.open(this, filename);
                if (! playlistSerializer.isCancelled() && ! playlistSerializer.isFailed()) {
                    long ageInMillisecs = now - playlistSerializer.timestamp;
                    // A maxAge of zero or less turns the check off. A negative age, meaning a
                    // timestamp in the future, counts as stale. Example: with maxAge 86400000, a
                    // file stamped 90000000 ms ago gives an age greater than maxAge, so the status
                    // is STALE and nothing is read.
                    if (maxAgeInMillisecs > 0
                            && (ageInMillisecs < 0 || ageInMillisecs > maxAgeInMillisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistSerializer.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when there are no preferences or no STATUS key. valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING and an error
     * broadcast. An IOException from save ends the same way after its stack trace is printed. The
     * early return after success keeps that error path from running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && ! "".equals(filename)) {
            // SAVING is recorded before the serializer is created, so onDestroy sees SAVING and
            // leaves the write to finish.
            updateStatus(PlaylistStatus.SAVING);

            playlistSerializer = new PlaylistSerializer(playlist);

            if (playlistSerializer == null)
                return;
            try {
                playlistSerializer.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    /**
     * The field is set first because broadcastError reads it for its STATUS extra; commit()
     * writes synchronously, so readStatus sees the new value before any broadcast goes out.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = this.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers call updateStatus first. The filename and
     * playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null)
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        this.sendBroadcast(intent);
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving here too, so both isLoading and isSaving return true while an
     * expansion runs.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The serializer is cancelled only when no save is under way. The builder is cancelled
        // whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
                playlistSerializer.state = TaskState.CANCELLED;
            }
        }

        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the extras are read, so the status also changes for a
                // request that then fails the filename check.
                updateStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                long maxAgeInMillisecs = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000); // 86400000 = 24 hrs

                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeInMillisecs);

                    // Cancellation is checked only after the load has finished. A cancel that came
                    // during loading gives CANCELLED_LOADING and drops any playlist that was read.
                    // A builder left over from an earlier, cancelled EXPAND also counts here.
                    if (cancelled
                            || (playlistSerializer != null && playlistSerializer.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intent2 = new Intent();
                                intent2.setAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                intent2.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
                                intent2.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                                this.sendBroadcast(intent2);
                            }
                        } else {
                            // The playlist is null, so status says why: STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the serializer failed without
                            // an exception.
                            Intent intent3 = new Intent();
                            intent3.setAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent3.addCategory(Intent.CATEGORY_DEFAULT);
                            intent3.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
                            intent3.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(intent3);
                        }
                    }
                } else {
                    // A null or empty filename never reaches the serializer.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist basePlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (basePlaylist != null) {
                    String basePlaylistId = basePlaylist.getId();
                    // Each id must name a string-array resource. The four arrays are read and
                    // passed together to addTracks.
                    int filesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    Resources resources;
                    String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    // A missing filename passes this test, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = ! "".equals(filename)
                            && intent.getBooleanExtra(
                                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // The flag is checked once, before building. The early return skips the
                    // EXPANDED broadcast and any save.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else if (basePlaylist != null
                            && (resources = this.getResources()) != null) {
                        playlistBuilder = new PlaylistBuilder(basePlaylist.getId(),
                                basePlaylist.getActivityClassName());
                        if (playlistBuilder != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descrs = resources.getStringArray(descrsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expandedPlaylist = playlistBuilder.setTitle(
                                        basePlaylist.getTitle())
                                    .setPosition(basePlaylist.getPosition())
                                    .setRepeatMode(basePlaylist.getRepeatMode())
                                    .setShuffleMode(basePlaylist.getShuffleMode())
                                    .addTracks(files, titles, descrs, trackTypes)
                                    .build();
                        }
                    }
                    // A builder cancelled while building, by CANCEL or by onDestroy, gives
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (expandedPlaylist != null){
                        // The EXPANDED broadcast goes out before the optional save, so receivers
                        // get the playlist even if saving then fails. The status then moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intent4 = new Intent();
                            intent4.setAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent4.addCategory(Intent.CATEGORY_DEFAULT);
                            intent4.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
                            intent4.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            this.sendBroadcast(intent4);
                        }
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    // There is no base playlist, so there is no id to report.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again once its arguments pass its checks.
                updateStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // This runs on the main thread while the worker may still be busy, so cancellation
            // reaches the running job through the volatile fields. stopSelf then ends the service,
            // which calls onDestroy.
            if ("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistSerializer != null)
                    playlistSerializer.state = TaskState.CANCELLED;
                if (playlistBuilder != null)
                    playlistBuilder.cancel();
                this.stopSelf();
            }
        }
        // The super call still queues the intent, including CANCEL, which onHandleIntent then
        // ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
