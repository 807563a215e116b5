/*
 * Background service that loads, builds and saves playlists on request, and reports each outcome
 * to the rest of the app by broadcast. Each request's action string picks one of three paths: LOAD
 * reads a saved file and checks its age, EXPAND builds a full playlist from string-array resources
 * and can then save it, and SAVE writes a playlist to a file. Every step writes its status to
 * private SharedPreferences, so other components can query it through the static helpers without
 * binding to the service. A CANCEL request is handled as soon as it arrives, before the queue, by
 * flagging the running builder or serializer so the worker path reports a cancelled status.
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

public class Radio30913_PlaylistManager extends IntentService {

    /**
     * Preference key under which setStatus stores the status enum's name and getSavedStatus reads
     * it back.
     */
    static final String PREF_STATUS = "STATUS";
    private static final String TAG = "PlaylistManager";
    /**
     * Written by onStartCommand on the main thread and read by the worker in onHandleIntent, hence
     * volatile; once set it stays set for the life of this instance, so later queued requests also
     * see it.
     */
    private volatile boolean mCancelled;
    /**
     * Shared with onStartCommand and onDestroy so they can cancel a build that the worker thread
     * is running.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;
    private volatile PlaylistSerializer mPlaylistSerializer;

    /**
     * In-memory copy of the last status written by setStatus; broadcasts and onDestroy read it
     * instead of going back to preferences.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;


    public Radio30913_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Radio30913_PlaylistManager");
    }


    /**
     * Returns the saved playlist only if the file opened cleanly and is young enough, else null;
     * the status it leaves tells the caller why. Age is now minus the serializer's stored
     * timestamp. A maxAge of zero or less turns the age check off. Example: with maxAge 86400000
     * (one day in ms), a file stamped 1000 ms ago is read and marked FRESH, while one stamped
     * 90000000 ms ago is STALE. A timestamp in the future gives a negative age, which also counts
     * as STALE.
     */
    private Playlist loadSavedPlaylist(String fileName, long playlistMaxAge) {
        Playlist ret = null;
        long fileAge;

        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                fileAge = System.currentTimeMillis();
                mPlaylistSerializer.open(this, fileName);
                // If the serializer was cancelled or failed, no status is written here, so it
                // stays as the caller left it.
                if (mPlaylistSerializer.isCancelled()
                        || mPlaylistSerializer.isFailed())
                    ret = null;
                else {
                    fileAge = fileAge - mPlaylistSerializer.timestamp;

                    if (playlistMaxAge <= 0 || (0 <= fileAge && fileAge <= playlistMaxAge)) {
                        ret = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        ret = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is logged as a warning rather than with a stack trace, and gets
                // its own NOT_FOUND status.
                Log.w(TAG, "File not found, VAVAVOOM: " + fileName);
                ret = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                ret = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }


    /**
     * Reads the status persisted by setStatus, or UNKNOWN if none has been stored. valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus getSavedStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }


    /**
     * Updates the in-memory status and persists it with commit(), which writes synchronously on
     * the worker thread, so the static queries see the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        mStatus = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager", Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }


    /**
     * Sends the ERROR broadcast carrying the current status name; the file name and playlist id
     * extras are added only when non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String fileName, String activityClassName) {
        Intent i = new Intent();
        i.setAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", mStatus.name());
        if (fileName != null)
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", fileName);
        if (activityClassName != null)
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", activityClassName);
        sendBroadcast(i);
    }


    /**
     * True only while an EXPAND request is running, as seen through the persisted status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean ret = (PlaylistStatus.EXPANDING == getSavedStatus(contextWrapper));

        return ret;
    }


    /**
     * EXPANDING counts as loading as well, since expansion can end in a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getSavedStatus(contextWrapper);
        boolean ret = (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);

        return ret;
    }


    /**
     * EXPANDING counts as saving as well, because an expansion may be followed by a save.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getSavedStatus(contextWrapper);
        boolean ret = (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);

        return ret;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // A serializer that is saving is not marked cancelled here, so a write under way when the
        // service is destroyed is not flagged as cancelled; a load in progress is.
        if (mStatus != PlaylistStatus.SAVING)
            if (mPlaylistSerializer != null && (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }

        if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
            mPlaylistBuilder.cancel();
        }

        super.onDestroy();
    }


    /**
     * Runs on IntentService's single worker thread, one request at a time, in arrival order. Each
     * branch sets an in-progress status first, so the static queries reflect the request before
     * any file or resource work begins.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.LOAD".equals(action)) {
                // Status goes to LOADING before the file name is checked, so even a rejected
                // request passes through it.
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;
                String fileName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE extra the limit defaults to one day in milliseconds.
                long playlistMaxAge = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (null == fileName || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    playlist = loadSavedPlaylist(fileName, playlistMaxAge);
                    // Cancellation is checked after the load returns, so a cancelled load is
                    // reported as CANCELLED_LOADING even if a playlist was read.
                    if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                            || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (null != playlist) {
                                Intent i = new Intent();
                                i.setAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
                                i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(i);
                            }
                        } else {

                            // A null result with no cancel is reported with the status
                            // loadSavedPlaylist left behind: STALE, NOT_FOUND, ERROR_LOADING, or
                            // LOADING if the serializer failed.
                            Intent i = new Intent();
                            i.setAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", mStatus.name());
                            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlistToExpand = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                Playlist playlist = null;
                String activityClassName = null;

                if (null != playlistToExpand) {
                    // The playlist id is kept under this name and sent as the PLAYLIST_ID extra in
                    // error broadcasts.
                    activityClassName = playlistToExpand.getId();
                    // The four resource ids default to 0, which names no resource, so callers must
                    // supply all of them for getStringArray to succeed.
                    int filesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    // An empty file name disables the follow-up save. A null one does not, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterBuilding = ("".equals(fileName) ? false : intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A cancel that arrived before the build starts ends the request here, before
                    // any resources are read.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (null != playlistToExpand) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // The builder is assigned before building so a CANCEL handled on the
                            // main thread can reach it while build() runs.
                            mPlaylistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());
                            String[] files;
                            String[] titles;
                            String[] descriptions;
                            String[] trackTypes;
                            if (null != mPlaylistBuilder) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                playlist = mPlaylistBuilder
                                        .setTitle(playlistToExpand.getTitle())
                                        .setImageUrl(playlistToExpand.getImageUrl())
                                        .setCategory(playlistToExpand.getCategory())
                                        .setDescription(playlistToExpand.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked after build() returns: a cancel during the build discards the result
                    // even if a playlist was produced.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, activityClassName);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (null != playlist) {
                                Intent i = new Intent();
                                i.setAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
                                i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(i);
                            }
                            // The EXPANDED broadcast goes out before the save, so receivers get
                            // the playlist even if the save later fails; the save then moves the
                            // status to SAVING and on to SAVED or ERROR_SAVING.
                            if (saveAfterBuilding)
                                savePlaylist(playlist, fileName);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, activityClassName);
                        }
                    }
                } else {
                    // Reached when the request carries no playlist; the error broadcast then has
                    // neither file name nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }

            } else {
                // ACTION_SAVE
                if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.SAVE".equals(action)) {
                    // SAVING is set before the extras are checked; savePlaylist replaces it with
                    // ERROR_SAVING if either is missing.
                    setStatus(PlaylistStatus.SAVING);

                    Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                    String fileName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    savePlaylist(playlist, fileName);
                } else {
                    // ACTION_CANCEL
                    if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.CANCEL".equals(action)) {

                    }
                }
            }
        }
    }


    /**
     * Shared by the SAVE action and by EXPAND when a follow-up save is requested. Null or empty
     * input is rejected with ERROR_SAVING before a serializer is made. On success the status
     * becomes SAVED and PLAYLIST_SAVED carries the file name; an IOException gives ERROR_SAVING
     * and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        // The new serializer replaces any earlier one in the field, so a later cancel or onDestroy
        // acts on this save.
        mPlaylistSerializer = new PlaylistSerializer(playlist);

        if (null == mPlaylistSerializer) return;
        try {
            mPlaylistSerializer.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);

            Intent i = new Intent();
            i.setAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_SAVED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(i);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }


    /**
     * Runs on the main thread as each request arrives, before it is queued, which lets CANCEL
     * interrupt the worker instead of waiting its turn behind the request it cancels.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.CANCEL".equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null)
                    mPlaylistSerializer.state = TaskState.CANCELLED;

                if (mPlaylistBuilder != null)
                    mPlaylistBuilder.cancel();

                // stopSelf stops the service once the queue drains, and onDestroy then cancels the
                // builder again and, unless a save is running, the serializer.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still passed on so IntentService queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
