/*
 * Loads, expands and saves playlists as queued background work in an Android IntentService, and
 * reports each outcome by broadcast. A client starts the service with one of four action intents:
 * onHandleIntent handles LOAD, EXPAND and SAVE one at a time on the worker thread, while CANCEL is
 * acted on at once in onStartCommand, on the main thread, before the intent is queued. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so the
 * static helpers can report progress to any component that has a context. An EXPAND can go on to
 * save its result, and cancellation reaches the running serializer or builder through the shared
 * volatile fields.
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

public class Radio30880_PlaylistManager extends IntentService
{
    /**
     * Intent actions this service accepts. Callers must use these exact strings, because
     * onHandleIntent and onStartCommand compare them with equals.
     */
    private static final String
        ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.action.CANCEL",
        ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.action.EXPAND",
        ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.action.LOAD",
        ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.action.SAVE";

    /**
     * Broadcast actions sent with CATEGORY_DEFAULT. PREFS_NAME names the private preferences file
     * that holds the persisted status under the key "STATUS".
     */
    private static final String
        BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.ERROR",
        BROADCAST_PLAYLIST_EXPANDED =
                        "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
        BROADCAST_PLAYLIST_LOADED =
                        "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_LOADED",
        BROADCAST_PLAYLIST_NOT_LOADED =
                        "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
        BROADCAST_PLAYLIST_SAVED =
                        "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager.broadcast.PLAYLIST_SAVED",

        PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30880.PlaylistManager";

    /**
     * Extra keys shared by incoming intents and outgoing broadcasts, so receivers read results
     * with the same keys that callers use to send requests.
     */
    private static final String
        EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
        EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
        EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
        EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID",
        EXTRA_PLAYLIST    = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
        EXTRA_SAVE_AFTER_EXPANDING =
                                    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        EXTRA_STATUS             = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS",
        EXTRA_TITLES_RES_ID      = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The serializer and builder are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy. Being volatile lets a cancel see the task that is currently
     * running.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * Once CANCEL has set this flag, nothing clears it, so later intents handled by the same
     * service instance also see it.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus
                status = PlaylistStatus.UNKNOWN;

    public Radio30880_PlaylistManager()
    {
        super("Radio30880_PlaylistManager");
    }


    // This method is run on a background thread.
    private Playlist loadPlaylist( final String filename, final long maxAgeMillis )
    {
        // Returns null for any outcome but a fresh read. The status becomes STALE, NOT_FOUND or
        // ERROR_LOADING, and after a cancelled or failed open it stays at whatever the caller set.
        Playlist playlist = null;
        serializer = new PlaylistSerializer();
        if ( serializer != null )
        {
            try
            {
                // The time is taken before open, so the time spent opening the file is not counted
                // in the file's age.
                final long now = System.currentTimeMillis();
                serializer.open( this, filename );
                if ( serializer.isCancelled() || serializer.isFailed() )
                    return playlist;
                final long age = now - serializer.timestamp;
                // A maxAgeMillis of zero or less turns the age check off. A negative age means the
                // stored timestamp lies in the future. With the default 86,400,000 ms, a file
                // written 25 hours ago has an age of 90,000,000, so it is STALE and its playlist
                // is not read.
                if ( maxAgeMillis > 0 && ( age < 0 || age > maxAgeMillis ) )
                {
                    setStatus( PlaylistStatus.STALE );
                }
                else
                {
                    playlist = serializer.readPlaylist( this );
                    setStatus( PlaylistStatus.FRESH );
                }
            }
            catch ( FileNotFoundException e )
            {
                Log.w( "PlaylistManager", "File not found, VAVAVOOM: " + filename );
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException e )
            {
            e.printStackTrace();
            setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so a caller can check progress without a reference to the
     * service. If nothing has been stored yet, it returns UNKNOWN. valueOf throws
     * IllegalArgumentException if the stored text is not an enum name.
     */
    static PlaylistStatus getStatus( final ContextWrapper context )
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
        if ( prefs != null && prefs.contains( "STATUS" ) )
        {
            status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
        }
        return status;
    }

    /**
     * A null playlist or a null or empty filename sets ERROR_SAVING and broadcasts an error
     * without touching the serializer. Success ends in SAVED plus a PLAYLIST_SAVED broadcast that
     * carries the filename.
     */
    private void savePlaylist( final Playlist playlist, final String filename )
    {
        if ( playlist == null || filename == null || "".equals( filename ) )
        {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
            return;
        }

        setStatus( PlaylistStatus.SAVING );


        // Replacing the shared serializer field lets onStartCommand reach this save task, and
        // onDestroy reads the SAVING status so that it leaves the save alone.
        serializer = new PlaylistSerializer( playlist );
        if ( serializer == null )
        {
            return;
        }

        try
        {
            serializer.save( this, filename );
            setStatus( PlaylistStatus.SAVED );

            Intent intent = new Intent();
            intent.setAction( BROADCAST_PLAYLIST_SAVED );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            intent.putExtra( EXTRA_FILENAME, filename );
            sendBroadcast( intent );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
    }


	/**
	 * Keeps the in-memory field and the preferences in step. commit writes synchronously, so the
	 * static helpers see the new value as soon as this returns.
	 */
	private void setStatus( final PlaylistStatus status )
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString( "STATUS", status.name() );
				editor.commit();
			}
		}
	}

    /**
     * Sends the current status field along with the error, so callers must call setStatus before
     * this to report the right cause.
     */
    private void broadcastError( final String filename, final String playlistId )
    {
        Intent intent = new Intent();
        intent.setAction( BROADCAST_ERROR );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( EXTRA_STATUS, status.name() );
        if ( filename != null )
        {
            intent.putExtra( EXTRA_FILENAME, filename );
        }
        if ( playlistId != null )
        {
            intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }
        sendBroadcast( intent );
    }


	/**
	 * The three checks below all read the persisted status, not the field, so they work from any
	 * component's context.
	 */
	static boolean isExpanding( final ContextWrapper context )
	{
		return getStatus( context ) == PlaylistStatus.EXPANDING;
	}

    static boolean isLoadingOrExpanding( final ContextWrapper context )
    {
        PlaylistStatus status = getStatus( context );
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding( final ContextWrapper context )
    {
        PlaylistStatus status = getStatus( context );
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * While a save is in progress the serializer is not cancelled, so a save can finish during
     * shutdown. A pending or running builder is always cancelled.
     */
    @Override
	public void onDestroy()
	{
        if ( status != PlaylistStatus.SAVING
          && serializer != null
          && ( serializer.isPending() || serializer.isRunning() ) )
        {
            serializer.state = TaskState.CANCELLED;
        }

		if ( builder != null
          && ( builder.isPending() || builder.isRunning() ) )
		{
			builder.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent( final Intent intent )
	{
		// IntentService delivers intents here one at a time on its worker thread, so a LOAD,
		// EXPAND or SAVE never overlaps another one in the same service.
		if ( intent != null )
		{
			final String action = intent.getAction();
            if ( ACTION_LOAD.equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );

				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				// The default maximum age is 86,400,000 ms, one day, when the caller sends no
				// EXTRA_MAX_AGE_MILLISECS.
				final long maxAgeMillis = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );
                if ( filename != null && ! "".equals( filename ) )
                {
                    Playlist playlist = loadPlaylist( filename, maxAgeMillis );
                    // A cancel can arrive from onStartCommand while loadPlaylist runs, so both the
                    // flag and the task states are checked before any success is reported.
                    if ( cancelled || ( serializer != null
                                     && serializer.isCancelled() )
                                   || ( builder != null
                                     && builder.isCancelled() ) )
                    {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                        return;
                    }

                    if ( playlist != null )
                    {
                        if ( playlist != null )
                        {
                            Intent intentBroadcastLoaded = new Intent();
                            intentBroadcastLoaded.setAction( BROADCAST_PLAYLIST_LOADED );
                            intentBroadcastLoaded.addCategory( Intent.CATEGORY_DEFAULT );
                            intentBroadcastLoaded.putExtra( EXTRA_PLAYLIST, playlist );
                            intentBroadcastLoaded.putExtra( EXTRA_FILENAME, filename );
                            sendBroadcast( intentBroadcastLoaded );
                        }
                    }
                    else
                    {
                        // Receivers tell STALE, NOT_FOUND and ERROR_LOADING apart by the
                        // EXTRA_STATUS value that loadPlaylist left.
                        Intent intentBroadcastNotLoaded = new Intent();
                        intentBroadcastNotLoaded.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
                        intentBroadcastNotLoaded.addCategory( Intent.CATEGORY_DEFAULT );
                        intentBroadcastNotLoaded.putExtra( EXTRA_STATUS, status.name() );
                        intentBroadcastNotLoaded.putExtra( EXTRA_FILENAME, filename );
                        sendBroadcast( intentBroadcastNotLoaded );
                    }
                }
                else
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
			}
			else if ( ACTION_EXPAND.equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
				Playlist unexpandedPlaylist = intent.getParcelableExtra( EXTRA_PLAYLIST );
                if ( unexpandedPlaylist != null )
                {
                    String playlistId = unexpandedPlaylist.getId();
                    // A missing extra yields id 0. Each id must name a string-array resource,
                    // since getStringArray throws Resources.NotFoundException for an id it cannot
                    // find.
                    final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                    final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                    final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );

                    final String filename = intent.getStringExtra( EXTRA_FILENAME );
                    // Saving needs both the flag and a non-empty filename. A null filename passes
                    // this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =   ! "".equals( filename )
                                                      && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
                    Playlist expandedPlaylist = null ;
                    if ( cancelled )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, unexpandedPlaylist.getId() );
                        return;
                    }
                    else if ( unexpandedPlaylist != null )
                    {
                        final Resources resources = getResources();
                        if ( resources != null )
                        {
                            builder = new PlaylistBuilder( unexpandedPlaylist.getId(), unexpandedPlaylist.getActivityClassName() );
                            if ( builder != null )
                            {
                                // The four arrays are passed to addTracks together, so each
                                // position across them describes one track.
                                String[] files = resources.getStringArray( filesResId );
                                String[] titles = resources.getStringArray( titlesResId );
                                String[] descriptions = resources.getStringArray( descriptionsResId );
                                String[] trackTypes = resources.getStringArray( trackTypesResId );
                                // The expanded playlist keeps the id, activity class, name,
                                // description, image URL and category of the incoming one, and
                                // only its tracks come from the resource arrays.
                                expandedPlaylist = builder.setName( unexpandedPlaylist.getName() )
                                                          .setDescription( unexpandedPlaylist.getDescription() )
                                                          .setImageUrl( unexpandedPlaylist.getImageUrl() )
                                                          .setCategory( unexpandedPlaylist.getCategory() )
                                                          .addTracks( files, titles, descriptions, trackTypes )
                                                          .build();
                            }
                        }
                    }

                    // A builder cancelled during build takes priority over any result, so a
                    // cancelled expansion is never broadcast as EXPANDED.
                    if ( builder != null && builder.isCancelled() )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                    else if ( expandedPlaylist != null )
                    {
                        setStatus( PlaylistStatus.EXPANDED );
                        if ( expandedPlaylist != null )
                        {
                            Intent intentBroadcastExpanded = new Intent();
                            intentBroadcastExpanded.setAction( BROADCAST_PLAYLIST_EXPANDED );
                            intentBroadcastExpanded.addCategory( Intent.CATEGORY_DEFAULT );
                            intentBroadcastExpanded.putExtra( EXTRA_PLAYLIST, expandedPlaylist );
                            intentBroadcastExpanded.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
                            sendBroadcast( intentBroadcastExpanded );
                        }
                        // The save runs only after the EXPANDED broadcast, so receivers get the
                        // expanded playlist even if the save then fails.
                        if ( saveAfterExpanding )
                        {
                            savePlaylist( expandedPlaylist, filename );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
                else
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
			}
			else if ( ACTION_SAVE.equals( action ) )
            {
                // savePlaylist sets SAVING again and may replace it with ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );
                savePlaylist( (Playlist) intent.getParcelableExtra( EXTRA_PLAYLIST ),
                                intent.getStringExtra( EXTRA_FILENAME ) );
            }
			else if ( ACTION_CANCEL.equals( action ) )
			{
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId )
    {
        if ( intent != null )
		{
			final String action = intent.getAction();
            // onStartCommand runs on the main thread before IntentService queues the intent. The
            // cancel therefore takes effect while earlier work is still running, and the queued
            // CANCEL reaches onHandleIntent and does nothing there.
            if ( ACTION_CANCEL.equals( action ) )
			{
				cancelled = true;

				if ( serializer != null )
                {
					serializer.state = TaskState.CANCELLED;
                }
                if ( builder != null )
				{
					builder.cancel();
				}
				// stopSelf stops the service, and its onDestroy then cancels a builder that is
				// still pending or running.
				stopSelf();
			}
		}

		// The super call is still needed, because it hands every intent, CANCEL included, to the
		// worker queue.
		return super.onStartCommand( intent, flags, startId );
	}
}
