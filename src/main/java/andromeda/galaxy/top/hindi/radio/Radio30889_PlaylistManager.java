/*
 * Loads, expands and saves playlists on the IntentService worker thread, reporting progress both
 * through a status stored in private SharedPreferences and through broadcasts. onHandleIntent
 * dispatches on the intent action: LOAD reads a saved playlist through a serializer with an age
 * check, EXPAND rebuilds a playlist from four resource string arrays through a builder and can
 * chain into a save, and SAVE writes one out. CANCEL is acted on in onStartCommand on the main
 * thread, which sets a flag and cancels whichever serializer or builder is current. Static helpers
 * read the stored status so other components can query progress from any ContextWrapper.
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

public class Radio30889_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread;
     * volatile makes the latest assignment visible there so cancellation reaches the task
     * currently in use.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so LOAD and EXPAND requests
     * handled afterwards by the same instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast read
     * it for their STATUS extra, so the status must be set before those broadcasts are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Radio30889_PlaylistManager() {
        super("Radio30889_PlaylistManager");
    }


    /**
     * Returns null whenever no playlist is read: stale file, missing file, I/O error, or a
     * serializer that ended cancelled or failed, in which last case the status is left at the
     * caller's LOADING. The time is taken before open, so opening time does not count toward the
     * age.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Stored in the field rather than a local so a CANCEL arriving during the read can mark it
        // cancelled.
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                long now = System.currentTimeMillis();
                serializer.open(this, filename);
                if (!(serializer.isCancelled() || serializer.isFailed())) {
                    long age = now - serializer.timestamp;
                    // A maxAge of zero or less turns the age check off. Otherwise a timestamp in
                    // the future (negative age) also counts as stale; e.g. with maxAge 86400000
                    // and a file written 90000000 ms ago, age exceeds maxAge, so STALE is set and
                    // nothing is read.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.readPlaylist(this);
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

        return playlist;
    }


    /**
     * Reads the value setStatus writes, from the same preferences file and key, returning UNKNOWN
     * when nothing has been stored yet. Enum.valueOf throws IllegalArgumentException if the stored
     * string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        SharedPreferences settings;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        settings = context.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager", Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }


    /**
     * A null or empty filename, a null playlist or an IOException all fall through to ERROR_SAVING
     * plus an error broadcast; only a completed save sets SAVED and sends PLAYLIST_SAVED with the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            serializer = new PlaylistSerializer(playlist);
            if (serializer == null)
                return;
            try {
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast
                        .setAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                        filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // if we've not returned at this point it's an error
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * Updates the in-memory field and persists the name under STATUS; commit writes synchronously
     * on the calling thread, so the stored status already matches when the broadcast that follows
     * is sent.
     */
    private void setStatus(PlaylistStatus status) {
        SharedPreferences.Editor editor;
        SharedPreferences settings;
        this.status = status;
        settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager",
                Context.MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * Sends the ERROR action carrying the current status; the filename and playlist id extras are
     * added only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.ERROR");
        broadcast
                .addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null)
            broadcast
                    .putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                            filename);
        if (playlistId != null)
            broadcast
                    .putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID",
                            playlistId);
        sendBroadcast(broadcast);
    }


    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }


    /**
     * EXPANDING counts as loading as well as saving, since an expand may end in a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }


    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Unless a save is in progress, an active or pending serializer is marked cancelled so a read
     * stops; a write is left to finish. Any active builder is cancelled too.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (serializer != null)
                && (serializer.isRunning() || serializer.isPending()))
            serializer.state = TaskState.CANCELLED;
        if ((builder != null)
                && (builder.isRunning() || builder.isPending()))
            builder.cancel();
        super.onDestroy();
    }


    /**
     * Runs on the single worker thread, one intent at a time, so LOAD, EXPAND and SAVE never
     * overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename, playlistId;
        Playlist playlist;
        if (intent != null) {
            String action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.LOAD".equals(action)) {
                playlist = null;
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // Defaults to one day: 24 × 60 × 60 × 1000 = 86400000 ms.
                long maxAge = intent.getLongExtra(
                        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadSavedPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns; the builder test can see a
                    // builder left from an earlier EXPAND on this instance.
                    if (cancelled
                            || ((serializer != null) && serializer.isCancelled())
                            || ((builder != null) && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
                                    playlist);
                            broadcast.putExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // The STATUS extra tells receivers why nothing was loaded: STALE,
                        // NOT_FOUND, ERROR_LOADING, or still LOADING when the serializer ended
                        // cancelled or failed.
                        Intent broadcast = new Intent();
                        broadcast
                                .setAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(
                                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcast.putExtra(
                                "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.EXPAND".equals(action)) {
                boolean saveAfterExpanding = false;
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs the incoming playlist for its id and metadata; without one the
                // request ends at once with ERROR_EXPANDING and no id.
                playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    playlistId = playlist.getId();
                    int filesResId = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trTypesResId = intent
                            .getIntExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                    0);
                    filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test, so saving can still be requested;
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent
                                .getBooleanExtra(
                                        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false);
                    }
                    // An earlier CANCEL stops the expand before any resources are read, with only
                    // the error broadcast sent.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field so a CANCEL during addTracks or build can
                            // reach it through builder.cancel().
                            builder = new PlaylistBuilder(
                                    playlist.getId(), playlist.getActivityClassName());
                            if (builder != null) {
                                String[] filenames = res
                                        .getStringArray(filesResId);
                                String[] titlestrings = res
                                        .getStringArray(titlesResId);
                                String[] descstrings = res
                                        .getStringArray(descsResId);
                                String[] tracktypestrings = res
                                        .getStringArray(trTypesResId);
                                // The result keeps the incoming title, image URL, category and
                                // description and takes its tracks from four parallel arrays read
                                // from the given resource ids.
                                playlist = builder
                                        .setTitle(playlist.getTitle())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setCategory(playlist.getCategory())
                                        .setDescription(playlist.getDescription())
                                        .addTracks(filenames, titlestrings, descstrings, tracktypestrings)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // Cancellation during the build wins over any result, so a playlist built
                    // after cancel is dropped.
                    if ((builder != null) && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
                                    playlist);
                            broadcast.putExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.SAVE".equals(action)) {
                // Either extra may be missing; savePlaylist handles a null playlist or filename by
                // reporting ERROR_SAVING.
                playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");

                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }


    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
     * onHandleIntent is still busy with earlier work instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if (intent != null) {
            action = intent.getAction();
            if ("andromeda.galaxy.top.hindi.de.Radio30889.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    // The serializer is cancelled by setting its state directly; the builder has
                    // its own cancel method.
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Stopping without a start id ends the service even with intents still queued,
                // leading to onDestroy.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued as usual; onHandleIntent does nothing
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
