/*
 * Runs playlist jobs on the IntentService worker thread: loading a serialized playlist from a
 * file, expanding a compact playlist by filling in its tracks from string-array resources, and
 * saving a playlist to a file. Callers send an Intent with one of the ACTION_ constants and its
 * EXTRA_ values. Each job updates the status and reports its outcome through a broadcast (loaded,
 * not loaded, expanded, saved or error) that carries the filename, the playlist or its ID. The
 * status is kept both in a field and in private shared preferences, so the static isLoading,
 * isExpanding and isSaving helpers can read it with any context. A cancel Intent is acted on in
 * onStartCommand on the main thread, where it flags the current serializer and builder so the
 * running job ends with a cancelled status.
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
 * IntentService queues Intents, so a LOAD, EXPAND or SAVE starts only after earlier ones finish.
 * The fields below are written on the worker thread and read on the main thread in onStartCommand
 * and onDestroy, which is why they are volatile.
 */
public class Radio30885_PlaylistManager extends IntentService  {

    private static final String TAG = "PlaylistManager";

    private static final boolean SHOW_LOG = false;

    /**
     * Serializer of the latest load or save. It is replaced on each one, so cancel and onDestroy
     * act on the most recent.
     */
    private volatile PlaylistSerializer serializer;

    /**
     * Builder of the latest expansion, kept in a field so a cancel can reach it while build()
     * runs.
     */
    private volatile PlaylistBuilder builder;

    /**
     * Set by a CANCEL Intent. Loading checks it after the read, and expanding checks it before
     * building.
     */
    private volatile boolean cancelled;

    /**
     * Last value passed to setStatus. The static helpers read the copy in shared preferences, not
     * this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public Radio30885_PlaylistManager() {
        super("Radio30885_PlaylistManager");
    }

    /** action constants */

    public static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.action.LOAD";

    public static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.action.SAVE";

    public static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.action.EXPAND";

    public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.action.CANCEL";

    /** extra constants */

    private static final String EXTRA_PREFIX = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra";

    public static final String EXTRA_PLAYLIST = EXTRA_PREFIX + ".PLAYLIST";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";

    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

    /**
     * Milliseconds. Zero or less turns off the age check in loadPlaylist. The default is 86400000,
     * that is 24 * 60 * 60 * 1000, one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

    /**
     * Honoured only with a non-empty EXTRA_FILENAME. The save then happens after the expanded
     * broadcast has been sent.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    /**
     * Carries PlaylistStatus.name(), so a receiver can turn it back into an enum with
     * PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";

    /** broadcast constants */

    private static final String BROADCAST_PREFIX = "andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager.broadcast";

    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";

    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";

    /** SharedPreferences constants */

    private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30885.PlaylistManager";

    private static final String PREFS_STATUS = "STATUS";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not marked cancelled when the service is destroyed. A serializer that
        // is pending or running a load is marked cancelled.
        if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isPending() || serializer.isRunning())) {
            serializer.state = TaskState.CANCELLED;
        }
        // The builder is cancelled whatever the status is.
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the Intent is queued, so a cancel takes effect while a
        // job is still running instead of waiting behind it.
        if (intent != null) {
            String action = intent.getAction();
            if (SHOW_LOG) Log.v(TAG, "onStartCommand() - action: " + action);
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    // Only the state is flagged here. The worker checks isCancelled() on the
                    // serializer and builder after their calls return.
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Asks the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }
        // The cancel Intent is still passed to IntentService and queued, and onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (SHOW_LOG) Log.v(TAG, "onHandleIntent() - action: " + action);
            if (ACTION_LOAD.equals(action)) {
                // Set before the read, so isLoading returns true while the file is being read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age: one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                // A null or empty filename fails at once with ERROR_LOADING, and no serializer is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (SHOW_LOG) Log.v(TAG, "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled);
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the read, so even a playlist that loaded is
                    // dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        // A null result without a cancel sends the status that loadPlaylist left,
                        // such as STALE or NOT_FOUND, in the not-loaded broadcast.
                        broadcastNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING makes both isLoading and isSaving return true.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist compactPlaylist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (compactPlaylist != null) {
                    final String playlistId = compactPlaylist.getId();
                    // Any resource ID missing from the Intent defaults to 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check. With the flag set, savePlaylist is
                    // still called, and it then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (SHOW_LOG) Log.v(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);
                    // A cancel that arrives before expansion starts skips building entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compactPlaylist.getId());
                        return;
                    } else if (compactPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            builder = new PlaylistBuilder(compactPlaylist.getId(), compactPlaylist.getActivityClassName());
                            if (builder != null) {
                                // Track files, titles, descriptions and types come from
                                // string-array resources. Title, image URL, category and
                                // description come from the compact playlist.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = builder
                                        .setTitle(compactPlaylist.getTitle())
                                        .setImageUrl(compactPlaylist.getImageUrl())
                                        .setCategory(compactPlaylist.getCategory())
                                        .setDescription(compactPlaylist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                if (SHOW_LOG) {
                                    Log.v(TAG, "playlist ID = " + compactPlaylist.getId() + ", activityClassName = " + compactPlaylist.getActivityClassName());
                                    Log.v(TAG, "mPlaylistBuilder ID = " + builder.getId());
                                    Log.v(TAG, "expandedPlaylist ID = " + playlist.getId() + ", activityClassName = " + compactPlaylist.getActivityClassName());
                                }
                            }
                        }
                    }
                    // A builder cancelled during build() takes precedence over a playlist it
                    // returned.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(playlist);
                        // Saving runs after the expanded broadcast, so receivers get the playlist
                        // first. The status then moves from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no playlist in the Intent, the error broadcast carries neither a
                    // filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A missing playlist or filename is rejected inside savePlaylist.
                savePlaylist((Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        if (SHOW_LOG) Log.v(TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAge);
        Playlist playlist = null;
        if (SHOW_LOG) Log.v(TAG, "Checking for playlist: " + filename);
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // now is taken before open, so the age is measured from when the load began.
                final long now = System.currentTimeMillis();
                // A FileNotFoundException from open sets NOT_FOUND. Any other IOException sets
                // ERROR_LOADING. Both return null.
                serializer.open(this, filename);
                // If the serializer was cancelled or failed during open, nothing is read and the
                // status stays as the caller set it.
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    if (SHOW_LOG) Log.v(TAG, "mPlaylistSerializer ID = " + serializer.playlistId);
                    long age = now - serializer.timestamp;
                    // With maxAge 86400000 and a file stamped 90000000 ms ago, the age of 90000000
                    // exceeds the limit and the file is rejected as STALE. A negative age means a
                    // timestamp in the future and is rejected too. A maxAge of 0 or less accepts
                    // any age.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        if (SHOW_LOG) Log.v(TAG, "Playlist deemed stale, age: " + age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.readPlaylist(this);
                        if (SHOW_LOG) Log.v(TAG, "playlist ID = " + playlist.getId());
                        if (SHOW_LOG) Log.v(TAG, "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Sends the playlist as a Parcelable extra together with the filename it came from. Does
     * nothing when the playlist is null.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (SHOW_LOG) Log.v(TAG, "broadcastLoaded(), status: " + status);
        if (playlist != null) {
            Intent loadedBroadcastIntent = new Intent();
            loadedBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedBroadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            loadedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(loadedBroadcastIntent);
        }
    }

    /**
     * Includes the status name so receivers can tell STALE, NOT_FOUND and other outcomes apart.
     */
    private void broadcastNotLoaded(String filename) {
        if (SHOW_LOG) Log.v(TAG, "broadcastNotLoaded(), status: " + status);
        Intent loadedBroadcastIntent = new Intent();
        loadedBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
        loadedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(loadedBroadcastIntent);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (SHOW_LOG) Log.v(TAG, "savePlaylist(), filename: " + filename);
        if (SHOW_LOG) Log.v(TAG, "playlist: " + playlist);
        // A null playlist, or a null or empty filename, leads to ERROR_SAVING and an error
        // broadcast without creating a serializer.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set again here because the save-after-expand path arrives with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            if (SHOW_LOG) Log.v(TAG, "Saving playlist to: \"" + filename + "\"");
            // The new serializer replaces the field, so onDestroy sees status SAVING and does not
            // mark it cancelled.
            serializer = new PlaylistSerializer(playlist);
            if (SHOW_LOG) {
                Log.v(TAG, "playlist ID = " + playlist.getId());
                Log.v(TAG, "mPlaylistSerializer ID = " + serializer.playlistId);
            }
            if (serializer == null) return;
            try {
                // SAVED and its broadcast follow only a save that returned without an IOException.
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastSaved(String filename) {
        if (SHOW_LOG) Log.v(TAG, "broadcastSaved(), status: " + status);
        Intent savedBrodcastIntent = new Intent();
        savedBrodcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedBrodcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedBrodcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(savedBrodcastIntent);
    }

    /**
     * Sends the full playlist and also its ID as a separate string extra.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (SHOW_LOG) Log.v(TAG, "broadcastExpanded(), status: " + status);
        if (playlist != null) {
            Intent expandedBroadcastIntent = new Intent();
            expandedBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            expandedBroadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            expandedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(expandedBroadcastIntent);
        }
    }

    /**
     * All failure and cancel paths use this one action, and the status extra tells them apart.
     * Filename and playlist ID are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        if (SHOW_LOG) Log.v(TAG, "broadcastError(), status: " + status);
        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction(BROADCAST_ERROR);
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorBroadcastIntent);
    }

    /**
     * Reads the status from the same preferences file that setStatus writes. Returns UNKNOWN when
     * no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            if (SHOW_LOG) Log.v(TAG, "got Status from prefs: " + status);
        }
        return status;
    }

    /**
     * commit() writes synchronously, so the new value is stored before the broadcast that follows
     * it, and a receiver calling getStatus sees it.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        // the status is also kept in shared preferences so that other components can query it
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXPANDING counts as loading as well.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving too.
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
