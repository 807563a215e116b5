/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome by a broadcast whose action is one of the BROADCAST_ constants.
 * onHandleIntent dispatches on the intent action: load and savePlaylist go through a
 * PlaylistSerializer, and expanding builds a new playlist with a PlaylistBuilder from four
 * resource string arrays. Every status change goes through setStatus, which also writes it to
 * shared preferences, so other components can query progress through the static helpers without
 * binding to the service. ACTION_CANCEL is handled in onStartCommand on the main thread: it raises
 * a flag and cancels the current serializer or builder, and the worker checks for this after its
 * long steps.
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

public class Radio30865_PlaylistManager extends IntentService
{

    public static final String EXTRA_FILENAME =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_FILES_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * One day: 1000 * 60 * 60 * 24 = 86,400,000 ms, used when a load intent carries no
     * EXTRA_MAX_AGE_MILLISECS.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
    public static final String ACTION_LOAD =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.action.CANCEL";

    private static final String TAG = "PlaylistManager";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_PLAYLIST_LOADED =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.ERROR";

    /**
     * Mirrors the value last written to preferences; volatile because onStartCommand and onDestroy
     * read it on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Held in a field, like playlistBuilder, so that a cancel request arriving on the main thread
     * can reach the job running on the worker.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Set only by ACTION_CANCEL in onStartCommand and checked by the load and expand paths after
     * their work.
     */
    private volatile boolean cancelled;

    public Radio30865_PlaylistManager()
    {
        super(Radio30865_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns the stored playlist only if the file opens and is young enough, otherwise null, with
     * the reason left in status; the caller turns a null result into a cancel, error or not-loaded
     * broadcast.
     */
    private Playlist load(String filename, long maxAgeMS)
    {
        Playlist playlist = null;

        playlistSerializer = new PlaylistSerializer();
        if(playlistSerializer != null)
        {
            try
            {
                // Age is measured from just before opening. For example, with maxAgeMS 86,400,000
                // and a file timestamp 2 hours old, ageMS is 7,200,000 and the playlist is read as
                // FRESH; at 25 hours it is STALE and nothing is read.
                long loadingTime = System.currentTimeMillis();

                playlistSerializer.open(this, filename);

                // If the serializer was cancelled or failed while opening, status is left
                // unchanged (still LOADING) and null is returned.
                if(!playlistSerializer.isCancelled() && !playlistSerializer.isFailed())
                {
                    long ageMS = loadingTime - playlistSerializer.timestamp;
                    // A maxAgeMS of zero or less turns off the age check; a negative age, meaning
                    // a timestamp later than now, counts as STALE.
                    if((maxAgeMS <= 0) || ((ageMS >= 0) && (ageMS <= maxAgeMS)))
                    {
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);

                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // there is no previous version of the playlist saved
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                // The caller sends BROADCAST_PLAYLIST_NOT_LOADED carrying this NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status setStatus wrote, from the same preference file and key; gives UNKNOWN if
     * nothing was ever written. PlaylistStatus.valueOf throws IllegalArgumentException if the
     * stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = contextWrapper.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager", MODE_PRIVATE);
        if((settings != null) && settings.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.
                    name()));
        }

        return status;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename skips saving and falls through to
        // ERROR_SAVING and an error broadcast.
        if((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            playlistSerializer = new PlaylistSerializer(playlist);

            if(playlistSerializer == null) return;

            try
            {
                playlistSerializer.save(this, filename);

                // SAVED is set only after save returns without an exception; the method then
                // returns so the error path below is not reached.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Reached on rejected input or on an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first, then commits synchronously, so a component calling readStatus right
     * after sees the new value; commit blocks the calling thread until the write is done.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences settings = getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager", MODE_PRIVATE);
        if(settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastError(String filenameOfCurrentJob, String playlistIdOfCurrentJob)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status tells receivers which phase failed, for example ERROR_SAVING or
        // CANCELLED_EXPANDING.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Load and save errors pass a filename and expand errors a playlist id; only non-null
        // values are added as extras.
        if(filenameOfCurrentJob != null) intent.putExtra(Radio30865_PlaylistManager.EXTRA_FILENAME,
                filenameOfCurrentJob);
        if(playlistIdOfCurrentJob != null) intent.putExtra(
                Radio30865_PlaylistManager.EXTRA_PLAYLIST_ID, playlistIdOfCurrentJob);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While saving, the serializer is left untouched; otherwise a pending or running
        // serializer is marked cancelled, and a pending or running builder is cancelled too.
        if((status != PlaylistStatus.SAVING) && (playlistSerializer != null) && (playlistSerializer.isPending() ||
                                                                                 playlistSerializer.isRunning()))
        {
            playlistSerializer.state = TaskState.CANCELLED;
        }
        if((playlistBuilder != null) && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
        {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            final String action = intent.getAction();

            if(ACTION_LOAD.equals(action))
            {
                // LOADING is written before the filename is checked, so a status query during the
                // job already shows it as busy.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    final Playlist playlist = load(filename, maxAgeMS);

                    // A cancel raised through the flag, the serializer or the builder turns the
                    // result into CANCELLED_LOADING, even if a playlist was read.
                    if(cancelled || ((playlistSerializer != null) && playlistSerializer.isCancelled()) ||
                        ((playlistBuilder != null) && playlistBuilder.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null)
                    {
                        if(playlist != null)
                        {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_PLAYLIST, playlist);
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    }
                    else
                    {
                        // A null result without a cancel carries the status load left behind:
                        // NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the serializer failed.
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                }
            }
            else if(ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding needs the incoming playlist for its id, title, description, category,
                // image URL and activity class name; a missing extra goes to ERROR_EXPANDING
                // below.
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if(playlist != null)
                {
                    final String playlistId = playlist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs a filename that is not empty and the boolean
                    // extra set; a null filename passes this test but savePlaylist then rejects it
                    // and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!("".equals(filename)) && intent.
                            getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before this job started ends it here, before any
                    // resources are read.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if(playlist != null)
                    {
                        final Resources resources = getResources();
                        if(resources != null)
                        {
                            // Stored in the field before building so onStartCommand can cancel it
                            // while tracks are added.
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

                            if(playlistBuilder != null)
                            {
                                // The four arrays are passed to addTracks as parallel lists, one
                                // entry per track.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(
                                        descriptionsResId);
                                final String[] types = resources.getStringArray(trackTypesResId);
                                // Builds a new playlist that copies the incoming metadata and adds
                                // the tracks from the resource arrays.
                                playlist =
                                        playlistBuilder.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setCategory(playlist.getCategory())
                                                       .setImageUrl(playlist.getImageUrl()).addTracks(files, titles, descriptions, types).build();

                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }

                    // A builder cancelled during build drops the result, whatever build returned.
                    if(((playlistBuilder != null) && playlistBuilder.isCancelled()))
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist != null)
                        {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_PLAYLIST, playlist);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(i);
                        }

                        // The expanded broadcast goes out before saving, so receivers see
                        // BROADCAST_PLAYLIST_EXPANDED first and then SAVED or ERROR, and status
                        // ends as SAVED or ERROR_SAVING.
                        if(saveAfterExpanding) savePlaylist(playlist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // No playlist extra: the error broadcast carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action))
            {
                // SAVING is set before the extras are read; savePlaylist sets it again before
                // writing if its input is accepted.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if(ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for the worker, which is
     * the only way a cancel can reach a job already running. Other intents pass straight through;
     * the cancel intent itself is still queued and ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if(playlistSerializer != null)
                {
                    // Marks the serializer by setting its state field directly, while the builder
                    // is stopped through its cancel method.
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if(playlistBuilder != null) playlistBuilder.cancel();
                // Stops the service once the queued intents have been handled; onDestroy then
                // cancels anything still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isRunning(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper).isBusy();
    }

    /** True while a save is under way, as kept in the preferences. */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.SAVING;
    }
}
