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
 * Creates a playlist in a separate worker thread, saves and loads such Playlist instances to/from
 * local storage.<br />
 * <br />
 * Start an intent of this service with {@code startService()}.<br />
 * To cancel options, enqueued by an intent, e.g. if the user leaves resp. returns to the activity,
 * send an intent that contains the .action.CANCEL action.<br />
 * <br />
 * There are currently five different actions of possible interest for the activities, which listen
 * for broadcasts:<br />
 * <ul>
 * <li>.broadcast.PLAYLIST_LOADED      : playlist loaded form local storage (note that a playlist might
 *                                  be deemed outdated based on the MAX_AGE parameter)</li>
 * <li>.broadcast.PLAYLIST_EXPANDED    : new playlist successfully expanded from a media resource</li>
 * <li>.broadcast.PLAYLIST_SAVED       : playlist saved to local storage</li>
 * <li>.broadcast.ERROR                : an error occured, passes the current status via the
 *                                  .extra.STATUS extra value</li>
 * <li>.broadcast.PLAYLIST_NOT_LOADED  : saved playlist not found, invalid or outdated in terms of the
 *     max age; broadcasts the .extra.STATUS and the filename via the
 *     .extra.FILENAME extra value</li>
 * </ul>
 *
 * @see android.app.IntentService
 * @see PlaylistSerializer
 */
public class Radio30876_PlaylistManager extends IntentService
{
	// =======================================
	// Java constants
	// =======================================
	private static final long    MAX_AGE_DAY_MILLISECS    = 86400000L; // 86400000 = 1 Tag

	/**
	 * These fields are volatile because onStartCommand() writes them on the main thread, while
	 * onHandleIntent() reads them on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status             = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent sets this, and the shown code never resets it. It stays true for the
	 * rest of this service instance, so every later LOAD or EXPAND on the instance reports a
	 * cancellation.
	 */
	private volatile boolean        cancelled          = false;
	private volatile PlaylistSerializer playlistSerializer  = null;
	private volatile PlaylistBuilder    playlistBuilder     = null;


	/**
	 * Creates a {@code Radio30876_PlaylistManager} instance.
	 */
	public Radio30876_PlaylistManager()
	{
		// This name is given to the IntentService worker thread.
		super("Radio30876_PlaylistManager");
	}


/**
 * Retrieves a previously saved playlists from local storage.
 *
 * @param fileName the name of the file the playlist shall be loaded from
 * @param maxAge   the maximum age of the playlist (measured from the saving time) in milliseconds;
 *                 outdated playlists are not returned, their status is set to stale;
 *                 if {@code maxAge} passes a value smaller than 1, no check for the an outdated
 *                 playlist will be performed
 * @return the deserialized playlist or {@code null} on errors
 */
private Playlist loadSavedPlaylist( String fileName, long maxAge )
{
	String msg;
	msg = "loadSavedPlaylist: \"" + fileName + "\", " + maxAge;

	long                age             = 0;
	Playlist            playlist        = null;

	msg = "Checking for playlist: " + fileName;
	playlistSerializer = new PlaylistSerializer();

	if ( playlistSerializer != null )
	{
		try
		{
			// determine the playlist's age
			long now = System.currentTimeMillis();


			playlistSerializer.open( this, fileName );

			// This returns without touching the status, which stays at LOADING. The caller then
			// tells cancellation apart by calling isCancelled() on the serializer.
			if ( playlistSerializer.isCancelled() || playlistSerializer.isFailed() )
			{
				return null;
			}

			String idPlaylistSerializer;
			idPlaylistSerializer = playlistSerializer.playlistId;
			msg = "mPlaylistSerializer ID = " + idPlaylistSerializer;


			// The time was taken before readFile(), so the time spent reading does not count
			// towards the age.
			age = now - playlistSerializer.timestamp;

			// A maxAge below 1 disables the check. A negative age means the saved time lies in the
			// future, and that counts as stale. With the default maxAge of 86400000 ms, a playlist
			// saved 25 hours ago has an age of 90000000 ms and is rejected.
			if ( maxAge > 0 && ( age < 0 || age > maxAge ) )
			{
				msg = "Playlist deemed stale, age: " + age + "ms, rejected: " + fileName;
				setStatus( PlaylistStatus.STALE );
			}
			else
			{
				playlist = playlistSerializer.readPlaylist( this );
				String idPlaylist;
				idPlaylist = playlist.getId();
				msg = "playlist ID = " + idPlaylist;

				msg = "Playlist deemed fresh, age: " + age + "ms, loaded: " + fileName;
				setStatus( PlaylistStatus.FRESH );
			}
		}
		catch ( final FileNotFoundException e )
		{
			// FileNotFoundException is a subclass of IOException, so this catch must stay before
			// the IOException catch.
			msg = "File not found, VAVAVOOM: " + fileName;
			Log.w( "PlaylistManager", msg );
			setStatus( PlaylistStatus.NOT_FOUND );
		}
		catch ( final IOException e )
		{
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_LOADING );
		}
	}
	return playlist;
}


/**
 * Retrieves a previously saved playlist status from the SharedPreferences.
 *
 * @param context the caller's context
 * @return the stored status or {@code PlaylistStatus.UNKNOWN} if never set
 */
static PlaylistStatus readStatus( final ContextWrapper context )
{
	String prefsName;
	prefsName = "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager";

	PlaylistStatus result = PlaylistStatus.UNKNOWN;

	// The preference file name and the "STATUS" key must match the ones used in setStatus().
	final SharedPreferences prefs = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );

	if ( prefs != null &&
		 prefs.contains( "STATUS" ) )
	{
		// valueOf() throws if the stored text is not a constant name. setStatus() writes name(),
		// so its values always read back.
		result = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
	}
	return result;
}


/**
 * Serializes a {@link Playlist} to local storage.
 *
 * @param playlist the playlist to save
 * @param filename the file name
 *
 */
private void savePlaylist( Playlist playlist, String filename )
{
	// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING.
	if ( playlist != null && filename != null && ! "".equals( filename ) )
	{
		setStatus( PlaylistStatus.SAVING );
		playlistSerializer = new PlaylistSerializer( playlist );

		if ( playlistSerializer == null )
		{
			return;
		}

		try
		{
			playlistSerializer.save( this, filename );
			// SAVED is persisted before the broadcast, so a receiver that calls readStatus() sees
			// it.
			setStatus( PlaylistStatus.SAVED );
			final Intent response = new Intent();
			response.setAction( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			response.addCategory( Intent.CATEGORY_DEFAULT );
			response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
			sendBroadcast( response );

			// Returning here skips the ERROR_SAVING path below.
			return;
		}
		catch ( final IOException e )
		{
			e.printStackTrace();
		}
	}
	// This is reached both for invalid arguments and after an IOException.
	setStatus( PlaylistStatus.ERROR_SAVING );
	broadcastError( filename, null );
}

/**
 * Updates the current playlist status and writes it into the SharedPreferences.
 *
 * @param newStatus the new status
 */
private void setStatus( PlaylistStatus newStatus )
{
	status = newStatus;
	// This is the same preference file that readStatus() reads. Activities see the status through
	// it, without a reference to the service.
	final SharedPreferences prefs = getSharedPreferences( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager", Context.MODE_PRIVATE );

	if ( prefs != null )
	{
		final SharedPreferences.Editor editor = prefs.edit();

		if ( editor != null )
		{
			editor.putString( "STATUS", newStatus.name() );
			// commit() writes synchronously on the worker thread, so the new status is on disk
			// before any broadcast that follows it.
			editor.commit();
		}
	}
}


/**
 * Broadcasts an error, passing the current status.
 *
 * @param filename the original file name (if any)
 * @param playlistId the playlistId
 */
private void broadcastError( String filename, String playlistId )
{
	final Intent response = new Intent();
	response.setAction( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.ERROR" );
	response.addCategory( Intent.CATEGORY_DEFAULT );
	// The STATUS extra carries the constant name, which a receiver can turn back with
	// PlaylistStatus.valueOf().
	response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name() );

	if ( filename != null )
	{
		response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
	}

	if ( playlistId != null )
	{
		response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId );
	}
	sendBroadcast( response );
}


// ===========================================================================
// Interface Helper methods
// ===========================================================================
/**
 * Helper method for the contained activity to determine whether the service is currently requested
 * to expand a playlist.
 *
 * @param context the caller's context
 * @return {@code true} if currently expanding, {@code false} otherwise
 */
static boolean isExpanding( final ContextWrapper context )
{
	// This reads the last status persisted by any instance, not the field of a running service.
	return readStatus( context ) == PlaylistStatus.EXPANDING;
}

/**
 * Helper method for the contained activity to determine whether the service is currently request to
 * load or expand a playlist.
 *
 * @param context the caller's context
 * @return {@code true} if loading or expanding, {@code false} otherwise
 */
static boolean isLoadingOrExpanding( final ContextWrapper context )
{
	final PlaylistStatus current = readStatus( context );
	return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
}

/**
 * Helper method for the contained activity to determine whether the service is currently requested
 * to expand a playlist, saving it, or neither of both.
 *
 * @param context the caller's context
 * @return {@code true} if currently saving or expanding, {@code false} otherwise
 */
static boolean isSavingOrExpanding( final ContextWrapper context )
{
	final PlaylistStatus current = readStatus( context );
	return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
}


	// ===========================================================================
	// IntentService life cycle methods
	// ===========================================================================
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// do not cancel on saving
		if ( status != PlaylistStatus.SAVING )
		{
            if ( playlistSerializer != null )
            {
                if ( playlistSerializer.isPending() || playlistSerializer.isRunning() )
                {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
            }
        }

        if ( playlistBuilder != null )
        {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning() )
            {
                playlistBuilder.cancel();
            }
        }

		super.onDestroy();
	}

	/**
	 * Called by {@code startService()}.
	 *
	 * @param intent the intent carrying the requested action and its extras
	 *
	 * @see android.app.IntentService
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent( final Intent intent )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			if ( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.LOAD".equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );
				final String  filename = intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
				// If the extra is absent, a maximum age of one day applies.
				final long    maxAge   = intent.getLongExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", MAX_AGE_DAY_MILLISECS );

				if ( filename == null || "".equals( filename ) )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
				else
				{
					final Playlist playlist = loadSavedPlaylist( filename, maxAge );

					// Cancellation takes precedence: a playlist that loaded anyway is dropped and
					// CANCELLED_LOADING is reported.
					if ( cancelled ||
						 (playlistSerializer != null && playlistSerializer.isCancelled()) ||
						 (playlistBuilder != null && playlistBuilder.isCancelled()) )
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else if ( playlist != null )
					{
						if ( playlist != null )
						{
							final Intent response = new Intent();
							response.setAction( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_LOADED" );
							response.addCategory( Intent.CATEGORY_DEFAULT );
							response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist );
							response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
							sendBroadcast( response );
						}
					}
					else
					{
						// The status here is STALE, NOT_FOUND or ERROR_LOADING. It is still
						// LOADING when the serializer reported failure.
						final Intent response = new Intent();
						response.setAction( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
						response.addCategory( Intent.CATEGORY_DEFAULT );
						response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name() );
						response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
						sendBroadcast( response );
					}
				}
			}
			else if ( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.EXPAND".equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist playlistToExpand   = intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );

				if ( playlistToExpand == null )
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
					return;
				}

				final String playlistId = playlistToExpand.getId();

				// Each resource id defaults to 0 when its extra is missing.
				// Resources.getStringArray(0) throws, so all four ids are required for an
				// expansion.
				final int      filesResId         = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0 );
				final int      titlesResId        = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0 );
				final int      descriptionsResId  = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
				final int      trackTypesResId    = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );

				final String   filename            = intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
				// An empty filename disables saving. A null filename passes this test, and
				// savePlaylist() then reports ERROR_SAVING.
				final boolean  saveAfterExpanding  = ! "".equals( filename ) && intent.getBooleanExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );

				Playlist expandedPlaylist = null;
				if ( cancelled )
				{
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, playlistToExpand.getId() );
					return;
				}
				else
				{
					if ( playlistToExpand != null )
					{
						final Resources resources = getResources();
						if ( resources != null )
						{
							playlistBuilder = new PlaylistBuilder( playlistToExpand.getId(), playlistToExpand.getActivityClassName() );
							if ( playlistBuilder != null )
							{
								final String[] files = resources.getStringArray( filesResId  );
								final String[] titles = resources.getStringArray( titlesResId  );
								final String[] descriptions = resources.getStringArray( descriptionsResId  );
								final String[] trackTypes = resources.getStringArray( trackTypesResId  );

								expandedPlaylist = playlistBuilder
										.setPlayMode( playlistToExpand.getPlayMode() )
										.setImageUrl( playlistToExpand.getImageUrl() )
										.setCategory( playlistToExpand.getCategory() )
										.setDescription( playlistToExpand.getDescription() )
										.setTracks( files, titles, descriptions, trackTypes )
										.build();
							}

						}
					}
				}

				// A cancelled builder is reported as CANCELLED_EXPANDING even when build()
				// returned a playlist.
				if ( expandedPlaylist == null || (playlistBuilder != null && playlistBuilder.isCancelled()) )
				{
					if (playlistBuilder != null && playlistBuilder.isCancelled() )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					}
					else
					{
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				}
				else
				{
					// EXPANDED is broadcast before saving, so listeners receive the playlist even
					// if the save then fails. The save adds its own SAVED or ERROR broadcast.
					setStatus( PlaylistStatus.EXPANDED );

					if ( expandedPlaylist != null )
					{
						final Intent response = new Intent();
						response.setAction( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
						response.addCategory( Intent.CATEGORY_DEFAULT );
						response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist );
						response.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );
						sendBroadcast( response );
					}

					if (saveAfterExpanding)
					{
						savePlaylist( expandedPlaylist, filename );
					}
				}
			}
			else if ( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.SAVE".equals( action ) )
			{
				// The status is set here as well, because savePlaylist() sets SAVING only for
				// valid arguments. This keeps onDestroy() from cancelling the serializer during
				// this request.
				setStatus( PlaylistStatus.SAVING );
				savePlaylist(
						intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" ),
						intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" )
				);
			}
			else if ( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			if ( "andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// CANCEL is handled here, not in onHandleIntent(), because the worker runs queued
				// intents one at a time. Seen here, the flag reaches the job that is already
				// running.
				cancelled = true;

				if ( playlistSerializer != null )
				{
					playlistSerializer.state = TaskState.CANCELLED;
				}
				if ( playlistBuilder != null )
				{
					playlistBuilder.cancel();
				}
				// stopSelf() without a start id stops the service even while intents are still
				// queued. onDestroy() then cancels any pending serializer or builder task.
				stopSelf();
			}
		}
		// The super call enqueues every intent, CANCEL included, for onHandleIntent(). There
		// CANCEL is a no-op.
		return super.onStartCommand( intent, flags, startId );
	}

	/** True while a save is under way, as kept in the preferences. */
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.SAVING;
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isWorking(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper).isBusy();
	}
}
