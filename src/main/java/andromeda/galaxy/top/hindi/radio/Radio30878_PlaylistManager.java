/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time, chosen by
 * the intent action: load a saved playlist file, expand a playlist stub into a full track list
 * from string-array resources, or save a playlist. Each outcome is announced by a broadcast in the
 * DEFAULT category. The current phase is kept both in a volatile field and in private shared
 * preferences, so the static helpers let other components query it through readStatus. A cancel
 * intent is handled in onStartCommand on the calling thread, which sets flags that onHandleIntent
 * checks after each step.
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

public class Radio30878_PlaylistManager extends IntentService
{
    /**
     * Preferences file that holds only the status key written by setStatus and read by readStatus.
     */
    private static final String PREFSFILENAME = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager";
    private static final String PREEFSKEYSTATUS = "STATUS";
    private static final String ACTIONLOAD = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.action.LOAD";
    private static final String ACTIONEXPAND = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.action.EXPAND";
    private static final String ACTIONSAVE = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.action.SAVE";

    private static final String ACTIONCANCEL = "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.action.CANCEL";

    private static final String BROADCASTPLAYLISTLOADED =
            "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCASTPLAYLISTNOTLOADED =
            "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCASTPLAYLISTEXPANDED =
            "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        private static final String BROADCASTPLAYLISTSAVED =
            "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCASTPLAYLISTERROR =
            "andromeda.galaxy.top.hindi.de.Radio30878.PlaylistManager.broadcast.ERROR";

    private static final String EXTRASTATUS                 =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    private static final String EXTRAPLAYLIST               =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRAPLAYLISTID             =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRAFILENAME               =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    /**
     * The value under this key is treated as a millisecond age limit by loadSavedPlaylist.
     */
    private static final String EXTRAMAXAGEINSECS  =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRAFILESRESID             =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRATITLESRESID            =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRADESCRIPTIONSRESID      =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRATRACKTYPESRESID        =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRASAVEAFTEREXPANDING     =
            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Fields are volatile because onStartCommand and onDestroy read or change them on the main
     * thread while onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared, so it stays set for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    public Radio30878_PlaylistManager()
    {
        // The name is used for the IntentService worker thread.
        super("Radio30878_PlaylistManager");
    }

    /**
     * Returns the saved playlist only when the file opens without cancel or failure and its age is
     * within the limit; every other path returns null. For example, with a limit of 86,400,000 and
     * a file saved two hours earlier, the age is 7,200,000, so the status becomes FRESH. A
     * timestamp in the future gives a negative age and counts as STALE unless the limit is
     * non-positive. When the serializer reports cancelled or failed, the status is left at
     * LOADING.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        // Stored in the field rather than a local so that a cancel intent or onDestroy can reach
        // it while it is opening.
        playlistSerializer = new PlaylistSerializer();
        if(playlistSerializer != null)
        {
            try
            {
                // The time is taken before open, so time spent opening the file doesn't add to the
                // age.
                long now = System.currentTimeMillis();
                playlistSerializer.open(this, filename);
                if(!playlistSerializer.isCancelled() && !playlistSerializer.isFailed())
                {
                    long age = now - playlistSerializer.timestamp;
                    // a non-positive max age accepts a saved playlist of any age
                    if(maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis)
                    {
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                    } else
                    {
                        setStatus(PlaylistStatus.STALE);

                    }
                }

            } catch (FileNotFoundException filenotfoundexception)
            {
                // NOT_FOUND leads onHandleIntent to send the not-loaded broadcast, since the
                // playlist stays null.
                Log.w("PlaylistManager", new StringBuilder()
                        .append("File not found, VAVAVOOM: ")
                        .append(filename)
                        .toString());
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets any component read the last persisted phase without binding to the service; a missing
     * key yields UNKNOWN. Enum.valueOf throws IllegalArgumentException for a string that names no
     * constant, and setStatus writes only name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences(PREFSFILENAME, MODE_PRIVATE);
        if(sharedpreferences != null && sharedpreferences.contains(PREEFSKEYSTATUS))
        {
            PlaylistStatus storedStatus = PlaylistStatus.valueOf(sharedpreferences.getString(PREEFSKEYSTATUS, PlaylistStatus.UNKNOWN.name()));
            playliststatus = storedStatus;
        }
        return playliststatus;
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
     * broadcast. Success ends with SAVED and a saved broadcast carrying the filename. An
     * IOException falls through to the same error path as bad input.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistSerializer = new PlaylistSerializer(playlist);
            if (playlistSerializer == null) {
                return;
            }
            try
            {
                playlistSerializer.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCASTPLAYLISTSAVED);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra(EXTRAFILENAME, filename);
                    sendBroadcast(intent);
                    // Returning here keeps the success path from reaching the error status and
                    // broadcast below.
                    return;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
    	// The error broadcast reads the status field, so ERROR_SAVING must be set first.
    	setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
    }

    /**
     * The field is updated first for same-process readers. commit writes synchronously, so
     * readStatus in another component sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        SharedPreferences sharedpreferences = getSharedPreferences(PREFSFILENAME, MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(PREEFSKEYSTATUS, playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so each caller sets the status before calling this.
     * Filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCASTPLAYLISTERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRASTATUS, status.name());
        if(filename != null)
            intent.putExtra(EXTRAFILENAME, filename);
        if(playlistId != null)
            intent.putExtra(EXTRAPLAYLISTID, playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return readStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True for LOADING or EXPANDING, false for every other status, including UNKNOWN.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        boolean result;
        if(playliststatus != PlaylistStatus.LOADING)
            if(playliststatus == PlaylistStatus.EXPANDING)
                result = true;
            else
                result = false;
        else
            result = true;
        return result;
    }

    /**
     * True for SAVING or EXPANDING, false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        boolean result;
        if(playliststatus != PlaylistStatus.SAVING)
            if(playliststatus == PlaylistStatus.EXPANDING)
                result = true;
            else
                result = false;
        else
            result = true;
        return result;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A serializer that is saving is not cancelled, so a write in progress can continue; loads
        // and builds still pending or running are cancelled.
        if(status != PlaylistStatus.SAVING && playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning()))
            playlistSerializer.state = TaskState.CANCELLED;
        if(playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
            playlistBuilder.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            if(ACTIONLOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRAFILENAME);
                // Without the extra, the limit is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                long maxAge = intent.getLongExtra(EXTRAMAXAGEINSECS, 24 * 60 * 60 * 1000);
                if(filename != null && !"".equals(filename))
                {
                    final Playlist playlist;
                    playlist = loadSavedPlaylist(filename, maxAge);

                    // Cancellation from any of the three sources wins over the result, so a
                    // playlist that was read is dropped and an error with CANCELLED_LOADING is
                    // sent instead.
                    if(cancelled || playlistSerializer != null && playlistSerializer.isCancelled() || playlistBuilder != null && playlistBuilder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else
                    {
                        // A null playlist here means not found, stale, failed or unreadable, and
                        // the status sent along tells which.
                        if(playlist != null)
                            broadcastLoaded(playlist, filename);
                        else
                            broadcastNotLoaded(filename);
                    }
                }   else
                {
                    // A missing or empty filename never touches the serializer.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else
            if(ACTIONEXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // The stub must arrive as a Parcelable extra; without one, the expansion ends in
                // the error branch at the bottom.
                Playlist playlistToExpand = (Playlist)intent.getParcelableExtra(EXTRAPLAYLIST);
                Playlist playlist;
                String playlistId;
                if(playlistToExpand != null)
                {
                    playlistId = playlistToExpand.getId();
                    // All four ids must name string arrays, because Resources.getStringArray
                    // throws Resources.NotFoundException for an id that doesn't resolve, such as
                    // the default 0.
                    int filesResId = intent.getIntExtra(EXTRAFILESRESID, 0);
                    int titlesResId = intent.getIntExtra(EXTRATITLESRESID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRADESCRIPTIONSRESID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRATRACKTYPESRESID, 0);
                    final String filename = intent.getStringExtra(EXTRAFILENAME);
                    boolean saveAfterExpanding = false;
                    // An empty filename turns off save-after-expanding. A null filename still
                    // reads the flag, and savePlaylist() then rejects it with ERROR_SAVING.
                    if(!"".equals(filename))
                        saveAfterExpanding = intent.getBooleanExtra(EXTRASAVEAFTEREXPANDING, false);
                    // A cancel that arrived before building skips the build and is reported right
                    // away with the stub's id.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        playlist = null;
                    }   else
                    if(playlistToExpand != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            // Held in the field so that a cancel intent or onDestroy can stop it
                            // during build.
                            playlistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());
                            if(playlistBuilder != null)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                // Copies the stub's title, image, category and description, then
                                // adds tracks from the four arrays taken as parallel lists.
                                playlist = playlistBuilder.setTitle(playlistToExpand.getTitle())
                                        .setImageUrl(playlistToExpand.getImageUrl())
                                        .setCategory(playlistToExpand.getCategory())
                                        .setDescription(playlistToExpand.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();

                            }   else
                            {
                                playlist = null;
                            }
                        }   else
                        {
                            playlist = null;
                        }
                    }   else{
                        playlist = null;
                    }
                    // Checked in order: cancellation already reported, builder cancelled during
                    // build, a built playlist, then any other failure as ERROR_EXPANDING.
                    if(status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // the cancellation was already reported before building
                    } else
                    if(playlistBuilder != null && playlistBuilder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else
                    if(playlist != null)
                    {
                        // EXPANDED is broadcast before the optional save, so a save sends its own
                        // SAVED or error broadcast afterwards and leaves the status at SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCASTPLAYLISTEXPANDED);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            expandedIntent.putExtra(EXTRAPLAYLIST, playlist);
                            expandedIntent.putExtra(EXTRAPLAYLISTID, playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        if(saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }   else
                {
                    // With no stub there is no id to report, so both the filename and the id are
                    // left out of the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if(ACTIONSAVE.equals(action))
            {
                // savePlaylist() sets SAVING again for valid input. Setting it here as well
                // means the status also reads SAVING while the extras are being unpacked.
                setStatus(PlaylistStatus.SAVING);
                // A missing playlist or filename ends in ERROR_SAVING through savePlaylist.
                savePlaylist((Playlist)intent.getParcelableExtra(EXTRAPLAYLIST), intent.getStringExtra(EXTRAFILENAME));
            } else
            {
                ACTIONCANCEL.equals(action);  // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            // This runs on the main thread as the intent arrives, so it can reach a load or build
            // already running on the worker thread. The cancel intent is still queued and later
            // reaches onHandleIntent, which does nothing with it.
            if(ACTIONCANCEL.equals(action))
            {
                cancelled = true;
                if(playlistSerializer != null)
                    playlistSerializer.state = TaskState.CANCELLED;
                if(playlistBuilder != null)
                    playlistBuilder.cancel();
                // Stopping the service triggers onDestroy, which repeats the cancel checks on the
                // serializer and builder.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastLoaded(Playlist playlist, String filename)
    {
        // A null playlist sends nothing; onHandleIntent only calls this after its own null check.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCASTPLAYLISTLOADED);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra(EXTRAPLAYLIST, playlist);
            intent.putExtra(EXTRAFILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * The status extra tells receivers why nothing was loaded: NOT_FOUND, STALE or ERROR_LOADING,
     * or LOADING when the serializer reported failure.
     */
    private void broadcastNotLoaded(String filename)
    {
        Intent intent;
        intent = new Intent();

        intent.setAction(BROADCASTPLAYLISTNOTLOADED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRASTATUS, status.name());
        intent.putExtra(EXTRAFILENAME, filename);
        sendBroadcast(intent);
    }
}
