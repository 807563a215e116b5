/*
 * Runs playlist jobs for the app as a background intent service that handles one queued request at
 * a time: loading a saved playlist if it is not too old, expanding a playlist with tracks read
 * from string-array resources, and saving a playlist to a file. Each job moves through
 * PlaylistStatus values, and setStatus stores each value in a private preferences file so the
 * static checks such as isLoadingOrExpanding can read it from any ContextWrapper. Results reach
 * other components only as broadcasts that carry the playlist, file name, playlist ID or final
 * status as extras. A CANCEL action is acted on in onStartCommand on the main thread, which flags
 * the serializer and builder that the worker thread is using.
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

/*	------------------------------------------------------------------------------------------------ 
 * 	START: class PlaylistManager
 *  ------------------------------------------------------------------------------------------------ */

public class Radio30921_PlaylistManager extends IntentService
{
	/* ------------------------------------------------------------------------------------------------ 
	 * 	START: private instance variables
	 * ------------------------------------------------------------------------------------------------ */
	
	private volatile PlaylistBuilder					builder;
	/**
	 * Replaced by a new instance on every load or save. It is volatile because onStartCommand and
	 * onDestroy read it on the main thread while onHandleIntent uses it on the worker thread.
	 */
	private volatile PlaylistSerializer			serializer;
	/**
	 * In-memory copy of the value last written by setStatus. It is UNKNOWN until the first job
	 * starts, and the broadcasts read it for their STATUS extra.
	 */
	private volatile PlaylistStatus					status			= PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent, and nothing here clears it, so it stays true for the rest of
	 * this service instance and ends any later load or expand as cancelled.
	 */
	private volatile boolean									cancelled;		
		
	
	/* ------------------------------------------------------------------------------------------------ 
	 * 	START: constructor
	 * ------------------------------------------------------------------------------------------------ */
	
	public Radio30921_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super( "Radio30921_PlaylistManager" );
	}  // END: constructor
	
	
	/* ------------------------------------------------------------------------------------------------ 
	 * 	START: private instance methods
	 * ------------------------------------------------------------------------------------------------ */
	
	/**
	 * 	Recreate a playlist previously stored by serialization
	 * @param playlistFilename file the playlist was saved to
	 * @param maxAgeMillisecs maximum accepted age; 0 or less accepts any age
	 * @return the loaded playlist, or null
	 */
	private Playlist loadSavedPlaylist( String playlistFilename, long maxAgeMillisecs )
	{
		// Stays null on every path except a fresh read, so the caller treats null as "not loaded"
		// whatever the cause.
		Playlist loadedPlaylist = null;
		
		// Stored in the field rather than a local so that a CANCEL handled on the main thread can
		// mark this particular serializer as cancelled.
		serializer = new PlaylistSerializer();
		
		if ( serializer != null )
		{			
			try
			{
				// The current time is taken before open, and the age is measured from this moment.
				long currentTimeMillisecs = System.currentTimeMillis();
		
				this.serializer.open( this, playlistFilename );
			
				// This returns without setting a status, so the status stays LOADING.
				// onHandleIntent then reports CANCELLED_LOADING for a cancelled serializer, or
				// broadcasts not-loaded with LOADING for a failed one.
				if ( ( serializer.isCancelled() ) || ( serializer.isFailed() ) )
				{						
					return loadedPlaylist;
				}
				
				long ageMillisecs = currentTimeMillisecs - serializer.timestamp;
				
				// An age check applies only when maxAgeMillisecs is above zero. For example, with
				// the 24-hour default of 86400000 and a timestamp taken 90000000 ms ago, the age
				// is above the limit and the file is STALE. A timestamp ahead of the clock gives a
				// negative age and is also STALE.
				if ( ( maxAgeMillisecs > 0 ) && ( ( ageMillisecs < 0 ) || ( ageMillisecs > maxAgeMillisecs ) ) )
				{
					// The playlist is not read, so the caller receives null and broadcasts
					// not-loaded with STATUS set to STALE.
					setStatus( PlaylistStatus.STALE );
				}

				else
				{
					loadedPlaylist = serializer.readPlaylist( this );
					
					setStatus( PlaylistStatus.FRESH );
				}
			}
			
			catch ( FileNotFoundException e )
			{
				Log.w( "PlaylistManager", "File not found, VAVAVOOM: " + playlistFilename );
				
				// Kept apart from ERROR_LOADING so that receivers of the not-loaded broadcast can
				// tell a missing file from a read failure.
				setStatus( PlaylistStatus.NOT_FOUND );
			}				
			catch (IOException e)
			{
				e.printStackTrace();
				
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		
		return loadedPlaylist;
				
	}  // END loadSavedPlaylist()
		
	/**
	 * 	Save Playlist object to a file
	 * @param playlist playlist to save
	 * @param playlistFilename target file name
	 */
	private void savePlaylist( Playlist playlist, String playlistFilename )
	{
		// A null or empty name is rejected before any serializer is created. The error broadcast
		// then leaves out the FILENAME extra when the name is null.
		if ( ( playlist == null ) || ( playlistFilename == null ) || ( "".equals( playlistFilename ) ) )
		{
			setStatus( PlaylistStatus.ERROR_SAVING );	
					
			broadcastError( playlistFilename, null );			
		}
		
		else
		{
			// The expand-then-save path arrives here with status EXPANDED, so this switches it to
			// SAVING. onDestroy checks SAVING to decide whether to leave the serializer alone.
			setStatus( PlaylistStatus.SAVING );
	
			serializer = new PlaylistSerializer( playlist );
			if ( serializer != null )
			{
				try
				{
					this.serializer.save( this, playlistFilename );
					
					// SAVED is stored before the broadcast goes out, so a receiver that calls
					// getStatus sees the final state.
					setStatus( PlaylistStatus.SAVED );
			
					broadcastSaved( playlistFilename );
				}
				
				catch (IOException e)
				{
					e.printStackTrace();					
					
					setStatus( PlaylistStatus.ERROR_SAVING );
					
					broadcastError( playlistFilename, null );
				}
			}
		}
	
	}  // END: savePlaylist()

	
	/**
	 * 	Set instance variable status and the corresponding SharedPreferences entry
	 * @param newStatus new status
	 */
	private void setStatus( PlaylistStatus newStatus )
	{
		status = newStatus;
		
		// The preferences file name must match the one in getStatus, or the static checks would
		// read a different file.
		final SharedPreferences sharedPrefs = getSharedPreferences( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager", MODE_PRIVATE );
	
		if ( sharedPrefs != null )
		{
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		
			if ( prefsEditor != null )
			{
				prefsEditor.putString( "STATUS", newStatus.name() );
				// commit writes synchronously, so the stored value is current before any broadcast
				// that follows it.
				prefsEditor.commit();
			}
		}
		
		
	}  // END: setStatus()
	

	/**
	 * 	Broadcast error 
	 * @param playlistFilename file name, may be null
	 * @param playlistID playlist ID, may be null
	 */
	private void broadcastError( String playlistFilename, String playlistID )
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.ERROR" );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		// The status is read when the intent is built, so the extra carries whichever error or
		// cancellation state was set just before this call.
		broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name() );
		
		if ( playlistFilename != null )
		{
			broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", playlistFilename );
		}
		
		if ( playlistID != null )
		{
			broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistID );
		}

		sendBroadcast( broadcastIntent ); 		
	}

	/**
	 * 	Broadcast that a playlist was saved
	 * @param playlistFilename file the playlist was saved to
	 */
	private void broadcastSaved( String playlistFilename )
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_SAVED" );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", playlistFilename );

		sendBroadcast( broadcastIntent );
	}

	/**
	 * 	Broadcast a loaded playlist
	 * @param loadedPlaylist loaded playlist
	 * @param playlistFilename file the playlist was loaded from
	 */
	private void broadcastLoaded( Playlist loadedPlaylist, String playlistFilename )
	{
		// Nothing is sent for a null playlist, and the only caller passes a non-null one.
		if ( loadedPlaylist != null )
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
			// The playlist travels as a Parcelable extra, the same form the EXPAND and SAVE
			// actions read back with getParcelableExtra.
			broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", loadedPlaylist );
			broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", playlistFilename );

			sendBroadcast( broadcastIntent );
		}
	}

	/**
	 * 	Broadcast that no playlist could be loaded
	 * @param playlistFilename file that was requested
	 */
	private void broadcastNotLoaded( String playlistFilename )
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		// The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND,
		// ERROR_LOADING, or LOADING after a failed open.
		broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name() );
		broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", playlistFilename );

		sendBroadcast( broadcastIntent );
	}

	/**
	 * 	Broadcast an expanded playlist
	 * @param expandedPlaylist expanded playlist
	 */
	private void broadcastExpanded( Playlist expandedPlaylist )
	{
		if ( expandedPlaylist != null )
		{
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
			broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist );
			// The ID is sent as a separate extra so receivers can match the result to their
			// request without unparcelling the playlist.
			broadcastIntent.putExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );

			sendBroadcast( broadcastIntent );
		}
	}

	/* ------------------------------------------------------------------------------------------------ 
	 *	END: private instance methods
	 * ------------------------------------------------------------------------------------------------ */
	
	/* ------------------------------------------------------------------------------------------------ 
	 *	START: class (static) methods
	 * ------------------------------------------------------------------------------------------------ */
	
	/**
	 * 	Get the PlaylistStatus enum from SharedPreferences
	 * @param wrapper context to read the preferences from
	 * @return PlaylistStatus
	 */
	static PlaylistStatus getStatus( ContextWrapper wrapper )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPrefs = wrapper.getSharedPreferences( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager", MODE_PRIVATE );
		
		// UNKNOWN is returned when no job has stored a status yet. A stored name that is not a
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		if ( ( sharedPrefs != null ) && ( sharedPrefs.contains( "STATUS" ) ) )
		{
			status = PlaylistStatus.valueOf( sharedPrefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}
		
		return status;
	}
	
	/**
	 * 	Check whether a Playlist is being expanded
	 * @param wrapper context to read the preferences from
	 * @return boolean
	 */
	static boolean isExpanding( ContextWrapper wrapper )
	{
		// One preferences read is done, so the answer reflects the last committed status, which
		// may belong to an earlier job.
		return ( getStatus( wrapper )  == PlaylistStatus.EXPANDING );
	}

	/**
	 * 	Check whether a Playlist is currently being loaded or expanded 
	 * @param wrapper context to read the preferences from
	 * @return boolean
	 */
	static boolean isLoadingOrExpanding( ContextWrapper wrapper )
	{
		// The status is read once into a local so that both comparisons test the same value.
		PlaylistStatus currentStatus = getStatus( wrapper );
		return ( ( currentStatus  == PlaylistStatus.LOADING ) || ( currentStatus  == PlaylistStatus.EXPANDING ) );
	}

	/**
	 * 	Check whether a Playlist is being saved or expanded
	 * @param wrapper context to read the preferences from
	 * @return boolean
	 */
	static boolean isSavingOrExpanding( ContextWrapper wrapper )
	{
		PlaylistStatus currentStatus = getStatus( wrapper );
		return ( ( currentStatus  == PlaylistStatus.SAVING ) || ( currentStatus  == PlaylistStatus.EXPANDING ) );
	}


	/* ------------------------------------------------------------------------------------------------ 
	 *	START: inherited methods
	 * ------------------------------------------------------------------------------------------------ */	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * While a save is in progress the serializer is not marked cancelled. In every other state a
	 * pending or running serializer is marked, and a pending or running builder is always
	 * cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if ( status != PlaylistStatus.SAVING )
		{
			if (  ( serializer != null ) &&	( ( serializer.isPending() ) || ( serializer.isRunning() ) ) )
			{
				serializer.state = TaskState.CANCELLED;
			}
		}
		
		if (  ( builder != null ) &&	( ( builder.isPending() ) || ( builder.isRunning() ) ) )
		{
			builder.cancel();
		}
				
		super.onDestroy();
	}


	/**
	 * 	Load, expand or save a playlist as requested by the intent's action
	 * @param intent request
	 */
	@Override
	protected void onHandleIntent( Intent intent )
	{
		Playlist playlist = null;
		Playlist expandedPlaylist = null;

		if ( intent != null )
		{
			final String action = intent.getAction();
			
			// Each action string is compared against the intent action, and an unknown or null
			// action does nothing.
			if ( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.LOAD".equals( action ) )
			{
				// LOADING is stored before the extras are checked, so the static checks report
				// busy even for a request that fails at once.
				setStatus( PlaylistStatus.LOADING );
				
				final String playlistFilename = intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );

				// The default of 86400000 ms is 24 × 60 × 60 × 1000, one day.
				long maxAgeMillisecs = intent.getLongExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
					
				if ( ( playlistFilename == null ) || ( "".equals( playlistFilename ) ) )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );	
					
					broadcastError( playlistFilename, null );
				}
				
				else
				{				
					playlist = loadSavedPlaylist( playlistFilename, maxAgeMillisecs );
					
					// Cancellation can come from three places: the service flag, the serializer
					// state set by onStartCommand, or a cancelled builder. Any one of them
					// overrides the load result.
					if ( ( cancelled ) || ( ( serializer != null ) && ( serializer.isCancelled() ) ) || ( ( builder != null ) && ( builder.isCancelled() ) ) )
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						
						broadcastError( playlistFilename, null );
					}
					
					else
					{
						if ( playlist != null )
						{
							broadcastLoaded( playlist, playlistFilename );
						}
						
						else
						{
							// This covers the stale, not-found, I/O-error and failed-open outcomes
							// of loadSavedPlaylist.
							broadcastNotLoaded( playlistFilename );
						}						
					}				
				}  // END: if ( playlistFilename )
			}
	
			else
			{
				if ( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.EXPAND".equals( action ) )
				{
					// EXPANDING is stored first so isExpanding and the other checks return true
					// for the whole job.
					setStatus( PlaylistStatus.EXPANDING );
					
					playlist = intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
					
					if ( playlist != null )
					{
						String playlistID = playlist.getId();
						// Each of the four resource IDs must name a string array. getStringArray
						// throws Resources.NotFoundException for an ID that does not.
						int filesResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0 );
						int titlesResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0 );
						int descriptionsResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
						int trackTypesResId = intent.getIntExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );				
						String playlistFilename = intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
						boolean saveExpandedPlaylist = false;
	
						// Saving requires the SAVE_AFTER_EXPANDING flag together with a name that
						// is not empty. A null name passes this test, and savePlaylist then
						// rejects it with ERROR_SAVING.
						if ( ( !"".equals( playlistFilename ) ) && ( intent.getBooleanExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) ) )
						{
							saveExpandedPlaylist = true;
						}
						
						// A cancel that arrived before building starts stops the job here without
						// creating a builder, and the error broadcast carries the playlist ID.
						if ( cancelled == true )
						{
							setStatus( PlaylistStatus.CANCELLED_EXPANDING );
							
							broadcastError( null, playlist.getId() );
							return;
						}
						
						else
						{
							if ( playlist != null )
							{
								Resources resources = getResources();
								
								if ( resources != null )
								{	
									// Stored in the field so that onStartCommand and onDestroy can
									// cancel the build while it runs.
									builder = new PlaylistBuilder( playlist.getId(), playlist.getActivityClassName() );  // playlist ID, Activity class name
									
									if ( builder != null )
									{										
										String[] files = resources.getStringArray( filesResId );
										String[] titles = resources.getStringArray( titlesResId );
										String[] descriptions = resources.getStringArray( descriptionsResId );
										String[] trackTypes = resources.getStringArray( trackTypesResId );	
									
										// The title, image URL, category and description are
										// copied from the incoming playlist. The tracks come from
										// the four resource arrays, passed in this order.
										expandedPlaylist = builder
											.setTitle( playlist.getTitle() )
											.setImageUrl( playlist.getImageUrl() )
											.setCategory( playlist.getCategory() )
											.setDescription( playlist.getDescription() )
									
											.addTracks( files, titles, descriptions, trackTypes )
									
											.build();												
									}
								}
							}
						}
						
						// A builder cancelled during the build takes precedence over any playlist
						// it returned.
						if ( ( builder != null ) && ( builder.isCancelled() ) )
						{
							setStatus( PlaylistStatus.CANCELLED_EXPANDING );
							
							broadcastError( null, playlistID );
						}
						
						else
						{
							if ( expandedPlaylist != null )
							{
								setStatus( PlaylistStatus.EXPANDED );

								// The expanded playlist is broadcast before the optional save, so
								// receivers get it even when the save then fails.
								broadcastExpanded( expandedPlaylist );
								
								if ( saveExpandedPlaylist )
								{
									savePlaylist( expandedPlaylist, playlistFilename );
								}								
							}
							
							else
							{
								setStatus( PlaylistStatus.ERROR_EXPANDING );
								
								broadcastError( null, playlistID );
							}
						}					
					}
					
					else  // playlist = null
					{
						// A missing PLAYLIST extra leaves no ID to report, so both error extras
						// are omitted.
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						
						broadcastError( null, null );
					}				
				}
				
				else
				{
					if ( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.SAVE".equals( action ) )
					{
						// SAVING is stored here before savePlaylist validates its arguments, and
						// savePlaylist stores it again.
						setStatus( PlaylistStatus.SAVING );
						
						playlist = intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
						String playlistFilename = intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
	
						savePlaylist( playlist, playlistFilename );		
					}
						
					else
					{
						// Nothing more happens here, because onStartCommand already set the flag
						// and cancelled the serializer and builder when this intent arrived.
						if ( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.CANCEL".equals( action ) )
						{
							
						}
					}
				}
			}
		}
	
	}  // END: onHandleIntent()

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null )
		{
			// This runs on the main thread, before the intent is queued, so cancellation reaches a
			// job that is still running on the worker thread.
			final String action = intent.getAction();
			
			if ( "andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// The flag is set first, so it also stops work that has not yet created a
				// serializer or builder.
				cancelled = true;
				
				if ( serializer != null )
				{
					serializer.state = TaskState.CANCELLED;
				}

				if ( builder != null )
				{
					builder.cancel();
				}
				
				// stopSelf asks the system to stop the service, which leads to onDestroy and its
				// own cancellation of pending or running work.
				stopSelf();
			}
		}

		// The superclass queues every intent for onHandleIntent, a CANCEL intent included.
		return super.onStartCommand( intent, flags, startId );
	}

	/* ------------------------------------------------------------------------------------------------ 
	 *	END: inherited methods
	 * ------------------------------------------------------------------------------------------------ */		
	

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean hasExpander(ContextWrapper contextWrapper)
	{
		// Same result as isRefreshing and isWorking. All three judge the status that getStatus
		// reads, so a missing entry is judged as UNKNOWN.
		return getStatus(contextWrapper).isBusy();
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isRefreshing(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper).isBusy();
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isWorking(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper).isBusy();
	}
}  // END: class PlaylistManager

/*	------------------------------------------------------------------------------------------------ 
 *	END: class PlaylistManager
 * ------------------------------------------------------------------------------------------------ */
