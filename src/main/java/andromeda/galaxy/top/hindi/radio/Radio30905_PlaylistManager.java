/*
 * Runs playlist jobs in the background: it loads a saved Playlist from a file, expands a Playlist
 * with tracks from string-array resources and then may save it, or saves a given Playlist, and
 * reports each outcome by broadcast. Requests are queued and handled one at a time in
 * onHandleIntent, except CANCEL, which onStartCommand acts on at once by flagging the service and
 * cancelling the current PlaylistSerializer or PlaylistBuilder. Loading and saving go through
 * PlaylistSerializer and expanding through PlaylistBuilder. Each step records its progress with
 * setStatus, in memory and in SharedPreferences, and the static helpers read that stored status
 * back without needing the service instance.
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
 * As an IntentService, onHandleIntent runs each request on one worker thread in arrival order,
 * while onStartCommand and onDestroy run on the main thread; the volatile fields below are shared
 * between those threads.
 */
public class Radio30905_PlaylistManager extends IntentService {

    // Actions handled by this service
    private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.action.CANCEL";

    /**
     * Carries the name of mStatus in NOT_LOADED and ERROR broadcasts; package-visible so receivers
     * in this package can read it.
     */
    static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    // PLAYLIST_ID used for Error & Expanded Broadcasts
    static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    // MAX_AGE_MILLISECS only used when loading
    private static final String EXTRA_MAX_AGE = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // BOOLEAN only used when expanding
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // RESOURCE_IDs only used when expanding
    private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Broadcast Actions
    private static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String TAG = "PlaylistManager";
    private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30905.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; used by LOAD when the intent has no EXTRA_MAX_AGE.
     */
    private static final long MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24; // 1 day(s)

    /**
     * Default that getIntExtra returns when a resource id extra is absent; expansion needs all
     * four ids to name real string-array resources.
     */
    static final int INVALID_RESID = 0;

    /**
     * Set by a CANCEL request and checked by LOAD and EXPAND handling; nothing in this class
     * clears it, so it stays set for the rest of this service instance.
     */
    private volatile boolean mCancelled;
    /**
     * Serializer and builder of the current job, kept so the main thread can cancel them; each new
     * load, save or expand replaces the reference.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    private volatile PlaylistBuilder mPlaylistBuilder;
    /**
     * Last status passed to setStatus; onDestroy and the NOT_LOADED and ERROR broadcasts read it.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    /**
     * static convenience method gives info on PlaylistManager status instead of adding a System Settings property
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Falls back to UNKNOWN when no status was ever stored; a stored string must be the name
        // of a PlaylistStatus constant, since valueOf throws IllegalArgumentException for any
        // other.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            final String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * convenience method for UI synchronization
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // Reads the persisted value, so it reflects the service's progress without a reference to
        // the running service.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * convenience method for UI synchronization
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * convenience method for UI synchronization
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // SAVING is set both by ACTION_SAVE and by a save chained after expansion.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Radio30905_PlaylistManager() {
        super("Radio30905_PlaylistManager");
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    @Override public void onDestroy() {
        // A serializer in use while the status is SAVING is left alone, so a save under way can
        // finish; only a pending or running load is marked CANCELLED here.
        if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null) {
            // cancel only when not created yet but in progress
            if (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning()) {
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }
        }
        // Unlike the serializer, the builder is cancelled whatever the status.
        if (mPlaylistBuilder != null) {
            // cancel builder when not created yet or in progress
            if (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()) {
                mPlaylistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    // Startup Commands get called first
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent becomes an empty action, so none of the action checks below match.
        final String action = (intent != null) ? intent.getAction() : "";
        // Handled here rather than in onHandleIntent because that method works through intents in
        // order and would reach CANCEL only after the job it should stop had finished.
        if (ACTION_CANCEL.equals(action)) {
            mCancelled = true;
            if (mPlaylistSerializer != null) mPlaylistSerializer.state = TaskState.CANCELLED;
            if (mPlaylistBuilder != null) mPlaylistBuilder.cancel();
            // stop unneeded Service
            stopSelf();
        }
        // The intent is still passed on and queued, so CANCEL also reaches onHandleIntent, where
        // it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before any work so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    // loadPlaylist sets the status accordingly to FRESH, STALE, NOT_FOUND or ERROR_LOADING
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation can come from the flag or from either task being marked
                    // cancelled; any of them turns the outcome into CANCELLED_LOADING, even if a
                    // playlist was read.
                    if (!mCancelled && (mPlaylistSerializer == null || !mPlaylistSerializer.isCancelled()) && (mPlaylistBuilder ==
                            null || !mPlaylistBuilder.isCancelled())) {
                        if (playlist != null) {
                            broadcastLoaded(playlist, filename);
                        } else {
                            // A null result means loadPlaylist set STALE, NOT_FOUND or
                            // ERROR_LOADING, or left LOADING when the serializer reported cancel
                            // or failure after open; broadcastNotLoaded sends whichever status is
                            // current.
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is reported as ERROR_LOADING without creating a
                    // serializer.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, INVALID_RESID);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, INVALID_RESID);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, INVALID_RESID);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, INVALID_RESID);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only when the flag is true and the filename is not the empty
                    // string; a null filename is left for savePlaylist to reject.
                    final boolean savePlaylistAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Resources resources = this.getResources();
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion began skips the resource lookup and
                    // the builder entirely.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (resources != null) {
                        // Stored in the field before building so CANCEL or onDestroy on the main
                        // thread can cancel this builder while it runs.
                        mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                        if (mPlaylistBuilder != null) {
                            // All four arrays are read before building; each id must name a
                            // string-array resource.
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            final PlaylistBuilder builder = mPlaylistBuilder;
                            // Name, position, description and category are copied from the
                            // incoming playlist; only the tracks come from the resource arrays.
                            expandedPlaylist = builder
                                    .setName(playlist.getName())
                                    .setPosition(playlist.getPosition())
                                    .setDescription(playlist.getDescription())
                                    .setCategory(playlist.getCategory())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                    // Cancellation is checked before the result, so a playlist built despite a
                    // cancel is dropped and reported as CANCELLED_EXPANDING.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is set and broadcast before the optional save, so listeners get
                        // the playlist even if saving fails; the save then moves the status on to
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (savePlaylistAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when getResources returned null or build produced no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist extra, so there is no id to report either.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; a null playlist or empty
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Loads a saved Playlist if it is not older than maxAge (no limit when maxAge <= 0)
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in the field so CANCEL or onDestroy can mark it cancelled while open runs.
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // Taken before open, so the time spent opening is not counted in the file's age.
                final long now = System.currentTimeMillis();
                mPlaylistSerializer.open(this, filename);
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed()) {
                    final long age = now - mPlaylistSerializer.timestamp;
                    // maxAge <= 0 disables the limit. With the default 86,400,000 ms, a file
                    // stamped 90,000,000 ms before now is over the limit and becomes STALE; a
                    // timestamp later than now gives a negative age and is STALE too.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // FRESH is set only after readPlaylist returns; an IOException thrown by
                        // it ends as ERROR_LOADING instead.
                        playlist = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must come first for a
                // missing file to give NOT_FOUND rather than ERROR_LOADING.
                Log.w(TAG, "File not found, VAVAVOOM: "+filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Stores the status in memory and in the shared preferences
     */
    private void setStatus(PlaylistStatus status) {
        // commit writes synchronously, so a readStatus call made after this returns sees the new
        // value.
        mStatus = status;
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, mStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcast LOADED that everybody can listen to without needing to receive a callback
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        // Nothing is sent for a null playlist.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist travels as a Parcelable extra together with the filename it was loaded
            // from.
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast NOT_LOADED that everybody can listen to without needing to receive a callback
     */
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads mStatus, so callers must call setStatus first for the broadcast to carry the right
        // reason.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Broadcast EXPANDED with the expanded Playlist and its ID
     */
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // The id goes under EXTRA_PLAYLIST_ID, the same key ERROR broadcasts use, so a
            // receiver can match both outcomes of an expansion to one playlist.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcast SAVED with the filename the Playlist was saved to
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent only after save returned without an exception.
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Broadcast ERROR that everybody can listen to without needing to receive a callback
     */
    private void broadcastError(String filename, String playlistId) {
        // Both extras are optional: load and save errors pass a filename, expand errors a playlist
        // id, and a missing playlist extra neither.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Starts true so every path that does not complete a save, whether bad arguments or an
        // IOException, ends in ERROR_SAVING with an ERROR broadcast.
        boolean error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any load serializer in the field; with the status at SAVING, onDestroy will
            // not cancel this one.
            mPlaylistSerializer = new PlaylistSerializer(playlist);
            if (mPlaylistSerializer != null)
                try {
                    final PlaylistSerializer serializer = mPlaylistSerializer;
                    serializer.save(this, filename);
                    // SAVED is set only after save returns without throwing, and error is cleared
                    // last so the failure branch below is skipped.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    error = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
}
