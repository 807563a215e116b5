/*
 * Loads, expands and saves playlists as queued background jobs in an Android IntentService and
 * reports the results through broadcasts. Intents with the LOAD, EXPAND and SAVE actions run one
 * at a time on the worker thread in onHandleIntent. CANCEL is caught earlier in onStartCommand on
 * the main thread, where it sets a flag and cancels the current serializer or builder. Those two
 * fields hold the task currently or last in use and are shared between the worker and the main
 * thread. Each step writes a status to private shared preferences, and the static helpers read it
 * back for any caller holding a ContextWrapper.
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

public class Radio30867_PlaylistManager extends IntentService {

    /**
     * Written only by onStartCommand on a CANCEL and never reset, so it stays true for the rest of
     * this service instance; volatile makes the main-thread write visible to the worker.
     */
    private volatile boolean               cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast send its name, and onDestroy reads it.
     */
    private volatile PlaylistStatus        status	= PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, so it always refers to the most recent serializer, which
     * CANCEL and onDestroy can mark cancelled.
     */
    private volatile PlaylistSerializer    serializer;
    /**
     * Assigned only while expanding, and kept after that intent finishes, so later LOAD checks
     * also see its cancelled state.
     */
    private volatile PlaylistBuilder       builder;

    public Radio30867_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super( "Radio30867_PlaylistManager" );
    }

    private Playlist loadPlaylist( String filename, long maxStalenessMillis ) {
        Playlist playlist = null;
        serializer = new PlaylistSerializer();
        if ( serializer != null ) {
            try {
                // The time is taken before opening, so staleness is measured from the start of the
                // request rather than after the file read.
                long time = System.currentTimeMillis();
                serializer.open( this, filename );
                // If the serializer was cancelled or failed while opening, neither branch runs:
                // the status stays LOADING and null is returned.
                if ( ! serializer.isCancelled() && ! serializer.isFailed() ) {
                    // Example: with the default limit of 86,400,000 and a timestamp 90,000,000 ms
                    // old, staleness exceeds the limit and the result is STALE. A timestamp later
                    // than the current time gives a negative staleness, which is also STALE.
                    long staleness = time - serializer.timestamp;
                    // a non-positive limit accepts a playlist of any age
                    if ( ( maxStalenessMillis > 0 ) &&
                         ( ( staleness < 0 ) || ( staleness > maxStalenessMillis ) ) ) {
                        setStatus( PlaylistStatus.STALE );
                    } else {
                        playlist = serializer.readPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                    }
                }
            } catch ( FileNotFoundException e ) {
                Log.w( "PlaylistManager", "File not found, VAVAVOOM: " + filename );
                setStatus( PlaylistStatus.NOT_FOUND );
            } catch ( IOException e ) {
               e.printStackTrace();
               setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus and returns UNKNOWN when no status has been stored
     * yet.
     */
    static PlaylistStatus getStatus( ContextWrapper context ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(
                "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager", Context.MODE_PRIVATE );
        if ( pref != null ) {
            if ( pref.contains( "STATUS" ) ) {
                // The stored value is an enum name written by setStatus, turned back into the
                // constant here.
                status = PlaylistStatus.valueOf( 
                                pref.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone when the service is destroyed. An explicit CANCEL in
        // onStartCommand still marks it cancelled.
        if ( status != PlaylistStatus.SAVING && serializer != null &&
           ( serializer.isPending() || serializer.isRunning() ) ) {
            serializer.state = TaskState.CANCELLED;
        }
        if ( builder != null && ( builder.isPending() || builder.isRunning() ) ) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        if ( intent != null ) {
            final String action = intent.getAction();
            // LOAD path: reading a saved playlist can end in PLAYLIST_LOADED, PLAYLIST_NOT_LOADED
            // or an ERROR broadcast.
            if ( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.LOAD".equals( action ) ) {
                setStatus( PlaylistStatus.LOADING );
                final String filename =
                    intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
                final long maxStalenessMillis =
                    intent.getLongExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                         86400000L );
                // A null or empty filename never reaches the serializer; the ERROR broadcast then
                // omits the filename extra when it is null.
                if ( filename != null && ! "".equals( filename ) ) {
                    Playlist playlist = loadPlaylist( filename, maxStalenessMillis );
                    // Cancellation takes priority over the result: a playlist read just before
                    // CANCEL arrived is still reported as CANCELLED_LOADING.
                    if ( cancelled || ( serializer != null && serializer.isCancelled() ) ||
                                      ( builder != null && builder.isCancelled() ) ) {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    } else if ( playlist != null ) {
                        if ( playlist != null ) {
                            Intent bcast = new Intent();
                            bcast.setAction( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                            bcast.addCategory( Intent.CATEGORY_DEFAULT );
                            bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist );
                            bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
                            sendBroadcast( bcast );
                        }
                    } else {
                        // The status sent here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                        // the serializer failed while opening.
                        Intent bcast = new Intent();
                        bcast.setAction( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                        bcast.addCategory( Intent.CATEGORY_DEFAULT );
                        bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name() );
                        bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
                        sendBroadcast( bcast );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            } else if ( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.EXPAND".equals( action ) ) {
                setStatus( PlaylistStatus.EXPANDING );
                final Playlist templatePlaylist = 
                    intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
                if ( templatePlaylist != null ) {
                    // Captured early so every error broadcast below can name the template.
                    final String  templatePlaylistId = templatePlaylist.getId();
                    final int    filesResId = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0 );
                    final int   titlesResId = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    final int descriptionsResId = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    final int trackTypesResId = intent.getIntExtra(
                            "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                    final String expandedPlaylistFilename =
                            intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
                    // Only an empty filename disables saving. A missing filename still reads the
                    // flag, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            ! "".equals( expandedPlaylistFilename ) ?
                            intent.getBooleanExtra(
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false ) :
                            false;
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before building starts skips the build and any save,
                    // and returns at once.
                    if ( cancelled ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( 
                                (String) null, templatePlaylist.getId() );
                        expandedPlaylist = null;
                        return;
                    } else if ( templatePlaylist != null ) {
                        Resources response = getResources();
                        if ( response != null &&
                             ( builder = new PlaylistBuilder(
                                            templatePlaylist.getId(), templatePlaylist.getActivityClassName() ) ) !=
                                null ) {
                            String files[]               = response.getStringArray( filesResId );
                            String titles[]              = response.getStringArray( titlesResId );
                            String descriptions[]        =
                                    response.getStringArray( descriptionsResId );
                            String trackTypes[]          =
                                    response.getStringArray( trackTypesResId );
                            // The result keeps the template's title, current index, repeat mode
                            // and shuffle mode, while the tracks come from the four arrays as
                            // read.
                            expandedPlaylist =
                                builder.setTitle( templatePlaylist.getTitle() ).
                                        setCurrentIndex( templatePlaylist.getCurrentIndex() ).
                                        setRepeatMode( templatePlaylist.getRepeatMode() ).
                                        setShuffleMode( templatePlaylist.getShuffleMode() ).
                                        setTracks( files, titles, descriptions, trackTypes ).
                                        build();
                        }
                    }
                    // As with loading, a cancelled builder wins even if build returned a playlist.
                    if ( builder != null && builder.isCancelled() ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( (String) null, templatePlaylistId );
                    } else if ( expandedPlaylist != null ) {
                        // EXPANDED is set and broadcast before saving, so listeners get the
                        // playlist even if the save then fails. The status then moves on to SAVING
                        // and then SAVED or ERROR_SAVING.
                        setStatus( PlaylistStatus.EXPANDED );
                        if ( expandedPlaylist != null ) {
                            Intent bcast = new Intent();
                            bcast.setAction( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                            bcast.addCategory( Intent.CATEGORY_DEFAULT );
                            bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
                                            expandedPlaylist);
                            bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID",
                                            expandedPlaylist.getId() );
                            sendBroadcast(bcast);
                        }
                        if ( saveAfterExpanding ) {
                            savePlaylist(
                                    expandedPlaylist, expandedPlaylistFilename );
                        }
                    } else {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( (String) null, templatePlaylistId );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( (String) null, (String) null );
                }
            } else if ( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.SAVE".equals( action ) ) {
                // savePlaylist sets SAVING again after its argument checks. Setting it first marks
                // the job as saving for onDestroy and the status helpers from the start.
                setStatus( PlaylistStatus.SAVING );
                savePlaylist(
                        intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" ),
                        intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" ) );
            } else if ( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.CANCEL".equals( action ) ) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Shared by SAVE and by EXPAND with saving enabled. A null playlist or a null or empty
     * filename is reported as ERROR_SAVING without touching storage.
     */
    private void savePlaylist( Playlist playlist, String filename ) {
        if ( playlist == null || filename == null || "".equals( filename ) ) {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, (String) null );
        } else {
            setStatus( PlaylistStatus.SAVING );
            // Replacing the field means CANCEL acts on this save's serializer, while onDestroy
            // skips it because the status is SAVING.
            serializer = new PlaylistSerializer( playlist );
            if ( serializer == null ) {
                return;
            }
            try {
                serializer.save( this, filename );
                setStatus( PlaylistStatus.SAVED );
                Intent bcast = new Intent();
                bcast.setAction( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                bcast.addCategory( Intent.CATEGORY_DEFAULT );
                bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
                sendBroadcast(bcast);
            } catch ( IOException e ) {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_SAVING );
                broadcastError( filename, (String) null );
            }
        }
        return;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        if ( intent != null ) {
            final String action = intent.getAction();
            // CANCEL has to be handled here on the main thread, because onHandleIntent takes
            // intents in order and would reach it only after the current job had finished.
            if ( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.CANCEL".equals( action ) ) {
                cancelled = true;
                if ( serializer != null ) {
                    serializer.state = TaskState.CANCELLED;
                }
                if ( builder != null ) {
                    builder.cancel();
                }
                // Asks the system to stop the service; onDestroy then repeats the cancellation for
                // any task still pending or running.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed on and queued for onHandleIntent, where CANCEL
        // has no further effect.
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * Persisted with a synchronous commit so the static status queries in other components see the
     * new value at once. Set the status before calling broadcastError, which sends the current
     * status.
     */
    private void setStatus( PlaylistStatus status ) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences(
                                "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager",
                                Context.MODE_PRIVATE );
        if ( pref != null ) {
            SharedPreferences.Editor editor = pref.edit();
            if ( editor != null ) {
                // Stored by enum name so getStatus can restore it with valueOf.
                editor.putString( "STATUS", status.name() );
                editor.commit();
            }
        }
    }
    
    /**
     * Sends an ERROR broadcast carrying the current status; the filename and playlist id extras
     * are added only when they are non-null.
     */
    private void broadcastError
        ( String filename, String playlistID ) {
        Intent bcast = new Intent();
        bcast.setAction( "andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.ERROR" );
        bcast.addCategory( Intent.CATEGORY_DEFAULT );
        bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name() );
        if ( filename != null ) {
            bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
        }
        if ( playlistID != null ) {
            bcast.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistID );
        }
        sendBroadcast( bcast );
    }

    /**
     * Status helpers like these reflect only the last persisted value, which remains after the
     * service stops, for example EXPANDED or SAVED.
     */
    static boolean isExpanding( ContextWrapper context ) {
        return getStatus( context ) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a LOAD or EXPAND intent is being handled, based on the stored status alone.
     */
    static boolean isLoadingOrExpanding( ContextWrapper context ) {
        PlaylistStatus status = getStatus( context );
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * An EXPAND with saving enabled moves from EXPANDING through EXPANDED to SAVING, so this
     * helper is false for the brief EXPANDED step between the two.
     */
    static boolean isSavingOrExpanding( ContextWrapper context ) {
        PlaylistStatus status = getStatus( context );
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

}
