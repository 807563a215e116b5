/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast with CATEGORY_DEFAULT. onHandleIntent
 * dispatches on the action. A load reads a file through PlaylistSerializer and rejects it when it
 * is older than a max age. An expand rebuilds a playlist from four string-array resources through
 * PlaylistBuilder and may then save it, and a save writes a playlist to a file. Each status is
 * kept both in a field and in private SharedPreferences, so the static helpers can query progress
 * through any ContextWrapper, while a cancel intent is acted on in onStartCommand and flags the
 * serializer and builder held in the volatile fields.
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

public class Radio30919_PlaylistManager extends IntentService
{

    private static final String TAG = "PlaylistManager";

    /**
     * Actions accepted in a start intent; LOAD, EXPAND and SAVE do their work in onHandleIntent,
     * while CANCEL takes effect in onStartCommand.
     */
    public static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.action.EXPAND";

    public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.action.CANCEL";

    /**
     * Actions of the result broadcasts; NOT_LOADED and ERROR also carry EXTRA_STATUS, the status
     * name at the moment of sending.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by the start intents and the result broadcasts.
     */
    public static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";

    /**
     * Resource ids of the four string arrays read by EXPAND; an absent extra reads as 0, which
     * names no resource, so callers supply all four.
     */
    public static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Latest status of this instance, kept in step with the "STATUS" preference by setStatus;
     * broadcastError and the NOT_LOADED broadcast read it, so the status must be set before those
     * broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile.
     */
    private volatile boolean mCancelled;

    /**
     * Held in fields so onStartCommand and onDestroy, on the main thread, can cancel the job the
     * worker thread is running; each load or save replaces the serializer and each expand replaces
     * the builder.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    private volatile PlaylistBuilder mPlaylistBuilder;

    public Radio30919_PlaylistManager()
    {
        // Names the worker thread the IntentService creates.
        super("Radio30919_PlaylistManager");
    }

    /**
     * Reads the preference rather than the field, so callers outside this instance see the last
     * value setStatus wrote, or UNKNOWN if none was written; a stored string that is no
     * PlaylistStatus name would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager", Context
                .MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * A null filename or id is left out of the intent rather than put as a null extra.
     */
    private void broadcastSaved(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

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
     * Same shape as broadcastSaved plus the current status, so a receiver can tell, for example,
     * CANCELLED_LOADING from ERROR_SAVING.
     */
    private void broadcastError(String filename, String playlistId)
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
     * Returns a playlist only when the file opens, the serializer is neither cancelled nor failed,
     * and the data is fresh enough; every other path returns null. When the serializer reports
     * cancelled or failed after open, no status is set here, so it stays at the caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist result = null;

        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null)
        {
            try
            {
                long now = System.currentTimeMillis();
                mPlaylistSerializer.open(this, filename);
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed())
                {
                    // Example: with the default maxAge 86400000 and a file stamped 90000000 ms
                    // ago, age exceeds maxAge, the status becomes STALE and null is returned; a
                    // timestamp later than now gives a negative age and counts as stale too.
                    long age = now - mPlaylistSerializer.timestamp;
                    // a non-positive maxAge accepts any saved playlist
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        result = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // This catch has to come before the IOException one because FileNotFoundException
                // is a subclass; a missing file therefore yields NOT_FOUND rather than
                // ERROR_LOADING.
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                // Any other read failure is reported as ERROR_LOADING.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reports SAVED or ERROR_SAVING by broadcast in every case; a null playlist or a null or empty
     * filename fails before any serializer is made.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // SAVING is set first so that onDestroy leaves this serializer running.
            setStatus(PlaylistStatus.SAVING);

            mPlaylistSerializer = new PlaylistSerializer(playlist);

            if (mPlaylistSerializer == null) return;

            try
            {
                // save the playlist
                mPlaylistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename, null);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }


    /**
     * commit() writes the preference synchronously on the calling thread, so a getStatus call made
     * right after returns the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30919.PlaylistManager", Context
                .MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * These helpers read the preference, so they work from any component holding a ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Reached when the service stops, including after stopSelf in onStartCommand; a pending or
     * running serializer is cancelled only when not saving, whereas a pending or running builder
     * is cancelled whatever the status.
     */
    @Override
    public void onDestroy()
    {
        // don't interrupt saving
        if (status != PlaylistStatus.SAVING)
        {
            if (mPlaylistSerializer != null && (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning()))
            {
                mPlaylistSerializer.state = TaskState.CANCELLED;
            }
        }

        if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()))
        {
            mPlaylistBuilder.cancel();
        }


        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in arrival order, so an intent sent
     * during a save waits until that save ends.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Set before any reading so isLoadingOrExpanding answers true during the file
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist playlist = null;
                // A null or empty filename skips the serializer and ends with ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAge);

                    // Cancellation from any of the three sources wins over a loaded playlist: a
                    // cancel that lands after the read still reports CANCELLED_LOADING and the
                    // playlist is not broadcast.
                    if (mCancelled == true
                            || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled() == true)
                            || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled() == true))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist == null) return;
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_PLAYLIST, playlist);
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);

                    }
                    else
                    {
                        // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the serializer failed.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
                else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

                
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Without a playlist extra the job ends with ERROR_EXPANDING and an error
                // broadcast carrying no id.
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

                Playlist expandedPlaylist = null;

                if(playlist != null)
                {
                    String playlistId = playlist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =  intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResId =  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Trace: a null filename with the flag true gives true, since null is not "";
                    // savePlaylist then rejects the null name and reports ERROR_SAVING after the
                    // EXPANDED broadcast.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before this point skips reading the resources and
                    // building.
                    if (mCancelled == true)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            final Resources resources = getResources();
                            if (resources != null)
                            {
                                // The builder takes id and activity class name from the input
                                // playlist; title, start position, description and category are
                                // copied below, and the tracks come from the four arrays.
                                mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                                if (mPlaylistBuilder != null)
                                {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionResId);
                                    final String[] types = resources.getStringArray(trackTypesResId);

                                    expandedPlaylist = mPlaylistBuilder.setTitle(playlist.getTitle()).setStartPosition(playlist.getStartPosition()).setDescription(playlist.getDescription()).setCategory(playlist
                                            .getCategory()).setTracks(files, titles, descriptions, types).build();
                                }
                            }
                        }
                    }

                    // A builder cancelled during the build, by CANCEL or onDestroy, takes
                    // precedence over whatever build returned.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled() == true)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist == null) return;
                        // The EXPANDED broadcast goes out before any save, so receivers get the
                        // playlist even when saving then fails; the status then moves to SAVING
                        // and its outcome.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(broadcast);

                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again on the valid path and then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (Radio30919_PlaylistManager.ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand()
            }
        }

    }

    /**
     * Runs on the main thread before super queues the intent, so a CANCEL reaches the job the
     * worker thread is running instead of waiting behind it; the CANCEL intent is still queued,
     * and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (Radio30919_PlaylistManager.ACTION_CANCEL.equals(action))
            {
                // Checked by onHandleIntent after a load's read and before an expand's build.
                mCancelled = true;

                if (mPlaylistSerializer != null) {
                    // The serializer's state is set directly, so its isCancelled check in
                    // loadPlaylist and onHandleIntent sees the cancel.
                    mPlaylistSerializer.state = TaskState.CANCELLED;
                }

                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }

                // Asks the service to stop, which leads to onDestroy and its own cancel checks.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isRunning(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper).isBusy();
    }

    /** True while a save is under way, as kept in the preferences. */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.SAVING;
    }
}
