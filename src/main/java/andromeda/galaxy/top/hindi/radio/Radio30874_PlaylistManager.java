/*
 * Runs playlist work on the IntentService worker thread in four actions: LOAD reads a saved
 * playlist file if it is young enough, EXPAND builds a full playlist from four string-array
 * resources and can then save it, SAVE writes a playlist to a file, and CANCEL stops work in
 * progress. Each step calls setStatus, which writes the status both to a field and to
 * SharedPreferences, so the static getters can read it from any other context. Every outcome is
 * reported by a broadcast. CANCEL is handled in onStartCommand on the main thread, which reaches
 * the builder and serializer fields that the worker thread is using.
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

public class Radio30874_PlaylistManager extends IntentService {
    /**
     * Holds the last value passed to setStatus. broadcastError and broadcastNotLoaded read it for
     * their STATUS extra, so setStatus must run before those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by EXPAND just before building and kept afterwards, so onStartCommand and onDestroy on
     * the main thread can cancel it; volatile makes the worker thread's assignment visible to
     * them.
     */
    private volatile PlaylistBuilder builder;
    /**
     * Replaced by each load or save before the file is opened, so a cancel can reach whichever one
     * is current.
     */
    private volatile PlaylistSerializer serializer;
    /**
     * Only ever set to true, by CANCEL; nothing shown clears it, so a later LOAD or EXPAND handled
     * by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    public Radio30874_PlaylistManager() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Radio30874_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent != null ) {
            String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set first, so isLoading returns true while the file is being read.
                setStatus( PlaylistStatus.LOADING );

                String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours; a value of 0 or less turns off the age
                // check in loadSavedPlaylist.
                long maxAgeMillis = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L /* default of 24hrs*/ );
                // A null or empty filename fails at once; the error broadcast then has no FILENAME
                // extra for null, but has "" for an empty name.
                if ( filename == null || "".equals(filename) ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);   // no filename? Something's gone wrong!
                    broadcastError(filename, null);
                } else {
                    //  Try and load the playlist from the serialized version on the filesystem.
                    // If it does not exist yet or is stale, the clients are told it was not loaded.

                    Playlist playlist = loadSavedPlaylist( filename, maxAgeMillis );

                    // Checked after loading ends: the service-wide flag, the serializer's own
                    // state, or a builder left from an earlier EXPAND in this instance all turn
                    // the result into CANCELLED_LOADING, even if a playlist was read.
                    if ( cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist covers a stale file, a missing file and a read error;
                        // the STATUS extra of the not-loaded broadcast tells these apart, for
                        // example STALE or NOT_FOUND.
                        if ( playlist != null ) {
                            broadcastLoaded( playlist, filename );
                        } else {
                            broadcastNotLoaded( filename );
                        }
                    }
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus( PlaylistStatus.EXPANDING );

                Playlist playlist = (Playlist) intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
                if ( playlist == null ) {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                    return;
                }
                String playlistId = playlist.getId();

                // All four IDs default to 0 when the extra is absent, and each is passed straight
                // to getStringArray, so callers must supply every one.
                int filesResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0 );
                int titlesResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0 );
                int descriptionResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                int trackTypesResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );

                String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // Saving only happens when the filename is not "" and the flag is true; a null
                // filename passes this test, but savePlaylist then rejects it and reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = (! "".equals(filename)) && intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                Playlist expandedPlaylist = null;
                // A CANCEL that came before this intent was handled stops the expansion before any
                // resources are read.
                if ( cancelled ) {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlist.getId() );
                    return;
                } else if ( playlist != null ) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder goes into the field before build() runs, so a CANCEL
                        // arriving during the build reaches it through onStartCommand.
                        builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

                        if (builder != null) {
                            String[] mediaFiles = resources.getStringArray(filesResId);
                            String[] mediaTitles = resources.getStringArray(titlesResId);
                            String[] mediaDesc = resources.getStringArray(descriptionResId);
                            String[] mediaTrackTypes = resources.getStringArray(trackTypesResId);

                                    /*
                                           Time to expand our available assets into a playlist.
                                     */

                            expandedPlaylist = builder
                                    .setTitle(playlist.getTitle())
                                    .setShuffle(playlist.getShuffle())
                                    .setStartTrack(playlist.getStartTrack())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .addTracks(mediaFiles, mediaTitles, mediaDesc, mediaTrackTypes)
                                    .build();       // builds then returns an expanded playlist
                        }
                    }
                }

                // Cancellation wins over a result: if the builder was cancelled, an expanded
                // playlist is still discarded and CANCELLED_EXPANDING is sent.
                if ( builder != null && builder.isCancelled() ) {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlistId );
                } else if ( expandedPlaylist != null ) {
                    // EXPANDED is set and broadcast before the save, so listeners get the playlist
                    // without waiting for the file write; savePlaylist then moves the status on to
                    // SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    broadcastExpanded( expandedPlaylist );
                    if ( saveAfterExpanding) {
                        savePlaylist( expandedPlaylist, filename );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, playlistId );
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = (Playlist) intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
                String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // A null playlist or a null or empty filename ends in ERROR_SAVING and an error
                // broadcast.
                savePlaylist(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( intent != null ) {
            String action = intent.getAction();

            // onStartCommand runs on the main thread before the intent is queued, so CANCEL acts
            // at once instead of waiting behind the intent being handled; the serializer is
            // cancelled by writing its state directly.
            if ("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if ( serializer != null ) {
                    serializer.state = TaskState.CANCELLED;
                }
                if ( builder != null ) {
                    builder.cancel();
                }
                // stopSelf() without a start id asks the service to stop no matter what other
                // starts are pending.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still queued for onHandleIntent, where the CANCEL
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A serializer is cancelled on destroy only when the status is not SAVING, so a file write
        // in progress is left to finish, while a load is cut off.
        if ( status != PlaylistStatus.SAVING && serializer != null && ( serializer.isRunning() || serializer.isPending() ) ) {
            serializer.state = TaskState.CANCELLED;
        }
        if ( builder != null && ( builder.isRunning() || builder.isPending() ) ) {
            builder.cancel();
        }

        super.onDestroy();
    }

    /**
     *  Attempt to load a playlist from the serialized version that should be stored on the filesystem.
     *  @return the loaded playlist, or null if either not found, is older than maxAgeMillis or could not be loaded.
     */
    private Playlist loadSavedPlaylist( String filename, long maxAgeMillis ) {
        Playlist loadedPlaylist = null;

        // Stored in the field before open, so a CANCEL or onDestroy can mark it cancelled while it
        // reads.
        serializer = new PlaylistSerializer();

        if ( serializer != null ) {
            try {
                // Age is now minus the saved timestamp. With a maxAge of 86400000 and a file saved
                // 90000000 ms ago, the age exceeds the limit and the result is STALE; a negative
                // age, meaning a timestamp in the future, is also STALE.
                long saveTimemillis = System.currentTimeMillis();
                serializer.open( this, filename );

                // If open leaves the serializer cancelled or failed, no status is set here and
                // null is returned; onHandleIntent then reports cancellation or not-loaded.
                if (! serializer.isCancelled() && ! serializer.isFailed() ) {
                    long playlistAgeMillis = saveTimemillis - serializer.timestamp;

                    if (maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return loadedPlaylist;
    }

    /**
     *  Serializes our playlist out to a file on the filesystem.
     */
    private void savePlaylist(final Playlist playlist, final String filename ) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // A serializer built around the playlist replaces the field, so onStartCommand can
            // cancel this save.
            serializer = new PlaylistSerializer(playlist);

            if ( serializer == null ) {
                return;
            }

            try {
                if ( false ) {   // never runs
                    throw new IOException();
                }
                // On success the status becomes SAVED, the PLAYLIST_SAVED broadcast carries the
                // filename, and the return skips the error tail below.
                serializer.save( this, filename );

                setStatus( PlaylistStatus.SAVED );

                Intent intent = new Intent();
                intent.setAction( "andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                intent.addCategory( Intent.CATEGORY_DEFAULT );
                intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
                sendBroadcast( intent );

                return;
            } catch (IOException io) {
                io.printStackTrace();
            }
        }

        // Reached when the input is rejected or an IOException is thrown.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError( filename, null );
    }

    /**
     * commit() writes synchronously, so a getStatus call made right after this returns sees the
     * new value.
     */
    private void setStatus( PlaylistStatus playlistStatus ) {
        status = playlistStatus;

        final String PLAYLIST_MANAGER_PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager";
        SharedPreferences managerPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if ( managerPrefs != null ) {
            SharedPreferences.Editor managerPrefsEditor = managerPrefs.edit();
            if ( managerPrefsEditor != null ) {
                managerPrefsEditor.putString("STATUS", playlistStatus.name());
                managerPrefsEditor.commit();
            }
        }
    }

    /**
     * Reads the same preferences file that setStatus writes and returns UNKNOWN while no STATUS
     * key has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final String PLAYLIST_MANAGER_PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager";
        SharedPreferences managerPrefs = wrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if ( managerPrefs != null && managerPrefs.contains("STATUS") ) {
            status =  PlaylistStatus.valueOf( managerPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        // EXPANDING counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        // EXPANDING also counts as saving.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * The STATUS extra comes from the field; FILENAME and PLAYLIST_ID are added only when they are
     * non-null.
     */
    private void broadcastError( String filename, String playlistId ) {
        Intent intent = new Intent();
        intent.setAction( "andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.ERROR" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        if ( filename != null ) {
            intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
        }
        if ( playlistId != null ) {
            intent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        sendBroadcast( intent );
    }

    /**
     * Playlist is sent as a Parcelable extra, the same type that EXPAND and SAVE read back with
     * getParcelableExtra.
     */
    private void broadcastLoaded( Playlist playlist, String filename ) {
        if ( playlist != null ) {
            Intent intent = new Intent();
            intent.setAction("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist );
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastExpanded( Playlist playlist ) {
        if ( playlist != null ) {
            Intent intent = new Intent();
            intent.setAction("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist );
            // The id is also sent as a plain string, next to the parcelled playlist.
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded( String filename ) {
        Intent intent = new Intent();
        intent.setAction("andromeda.galaxy.top.hindi.de.Radio30874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers use STATUS to learn why no playlist came back, such as STALE, NOT_FOUND or
        // ERROR_LOADING.
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
