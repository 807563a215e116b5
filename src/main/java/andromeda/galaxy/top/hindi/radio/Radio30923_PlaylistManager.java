/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a saved
 * playlist file and checks its age, EXPAND builds a full playlist from string-array resources
 * named in the intent, and SAVE writes a playlist to a file. Every step records a PlaylistStatus
 * both in a field and in private shared preferences, so other components can poll progress through
 * the static helpers without binding. Results go out as broadcasts carrying the status name, file
 * name or playlist id. CANCEL is handled in onStartCommand on the main thread, and the worker
 * checks the flags it sets after loading and before and after building.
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

public class Radio30923_PlaylistManager extends IntentService
{
	public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.action.SAVE";
	public static final String BROADCAST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Name of the preferences file that holds the last status under the key STATUS; setStatus
	 * writes it and the static query helpers read it.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager";
	private static final String STATUS = "STATUS";
	/**
	 * Volatile because the worker thread creates these objects in onHandleIntent while
	 * onStartCommand and onDestroy read them on the main thread to cancel them.
	 */
	private volatile PlaylistBuilder builder;
	/**
	 * Only a CANCEL intent sets this and nothing resets it, so once set, every later LOAD or
	 * EXPAND queued in this service instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistStatus status;



	public Radio30923_PlaylistManager()
	{
		super("Radio30923_PlaylistManager");
		// Only the in-memory status starts as UNKNOWN; the preferences keep whatever an earlier
		// run stored until the first setStatus call.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Opens the file through a fresh serializer and reads the playlist only when its age fits. For
	 * example, with maxAgeMillis 86400000 and a file timestamp 3600000 ms before the start time,
	 * age is 3600000, so the playlist is read and the status becomes FRESH. A timestamp in the
	 * future gives a negative age and the status becomes STALE. A value of zero or less turns the
	 * age check off. Returns null when stale, missing or failing, and when the serializer reports
	 * cancelled or failed the status stays as the caller left it.
	 */
	private Playlist loadSavedPlaylist(String fileName, long maxAgeMillis)
	{
		Playlist playlist = null;
		serializer = new PlaylistSerializer();
		if ( serializer != null )
		{
			try
			{
				// Taken before open so that the time spent opening the file does not count toward
				// the age.
				long startTimeMs = System.currentTimeMillis();
				serializer.open( this, fileName );
				if ( !serializer.isCancelled() && !serializer.isFailed() )
				{
					long age = startTimeMs - serializer.timestamp;
					if ( maxAgeMillis <= 0 || ( age >= 0 && age <= maxAgeMillis ) )
					{
						playlist = serializer.readPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
					else
					{
						setStatus( PlaylistStatus.STALE );
					}
				}
			}
			catch ( FileNotFoundException e )
			{
				Log.w( "PlaylistManager", "File not found, VAVAVOOM: " + fileName );
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( IOException ex )
			{
				ex.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	/**
	 * Keeps the field and the preferences in step. commit() blocks until the value is stored,
	 * which the worker thread can afford, and lets a poller see the new status right away.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences( PLAYLIST_MANAGER_PREFS, MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if ( prefsEditor != null )
			{
				prefsEditor.putString( STATUS, status.name() );
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. A stored name that matches no
	 * PlaylistStatus constant would make valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences( PLAYLIST_MANAGER_PREFS, MODE_PRIVATE );
		if ( prefs != null )
		{
			if ( prefs.contains( STATUS ) )
			{
				savedStatus = PlaylistStatus.valueOf( prefs.getString( STATUS, PlaylistStatus.UNKNOWN.name() ) );
			}
		}
		return savedStatus;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return ( getStatus( contextWrapper ) == PlaylistStatus.EXPANDING );
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus( contextWrapper );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus( contextWrapper );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * A serializer is left alone while the status is SAVING, so a file write under way is not
	 * marked cancelled; a pending or running builder is always cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if ( status != PlaylistStatus.SAVING )
		{
			if ( serializer != null && ( serializer.isPending() || serializer.isRunning() ) )
				serializer.state = TaskState.CANCELLED;
		}
		if ( builder != null && ( builder.isPending() || builder.isRunning() ) )
			builder.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist playlist, expandedPlaylist;
	
		if ( intent != null ) {
			final String action = intent.getAction();
			// LOAD
			if ( ACTION_LOAD.equals( action ) ) {
				setStatus( PlaylistStatus.LOADING );
				final String fileName = intent.getStringExtra( EXTRA_FILENAME );
				// The default of 86400000 ms is one day; callers may pass zero or less to accept a
				// saved file of any age.
				final long maxAgeMillis = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );
				// A null or empty file name skips loading and reports ERROR_LOADING.
				if ( fileName != null && !"".equals( fileName ) ) {
					playlist = loadSavedPlaylist( fileName, maxAgeMillis );
					// Cancellation is checked after the load. The builder check also covers a
					// builder left over from an earlier EXPAND in the same service instance.
					if ( cancelled || ( serializer != null && serializer.isCancelled() ) || ( builder != null && builder.isCancelled() ) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( fileName, null );
					}
					else
					{
						if ( playlist != null ) {
							broadcastLoaded( playlist, fileName );
						} else {
							// The broadcast carries the status so receivers can tell why nothing
							// loaded: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
							// serializer failed without throwing.
							broadcastNotLoaded( playlist, fileName );
						}
					}
				}
				else
				{// bad filename
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( fileName, null );
				}
			}
			// EXPAND PLAYLIST
			else if ( ACTION_EXPAND.equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
				expandedPlaylist = null;
				final Playlist playlistToExpand = intent.getParcelableExtra( EXTRA_PLAYLIST );
				if ( playlistToExpand != null )
				{
					final String playlistId = playlistToExpand.getId();
					final boolean saveAfterExpanding;
					// Each of the four ids must name a string-array resource, because they are
					// passed straight to getStringArray below.
					final int fileNamesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					final String fileName = intent.getStringExtra( EXTRA_FILENAME );
					// Saving is requested only for a non-empty name; savePlaylist still rejects a
					// null or empty one with ERROR_SAVING.
					if ( !"".equals( fileName ) ) {
						saveAfterExpanding = intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					}
					else
						saveAfterExpanding = false;
					
					// A CANCEL that arrived before this job started stops it before any resources
					// are read.
					if ( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
						return;
					}
					else
					{
						if ( playlistToExpand != null ) {
							final Resources resources = getResources();
							if ( resources != null ) {
								builder = new PlaylistBuilder( playlistToExpand.getId(), playlistToExpand.getActivityClassName() );
								if ( builder != null ) {
									final String[] fileNames = resources.getStringArray( fileNamesResId );
									final String[] titles = resources.getStringArray( titlesResId );
									final String[] descriptions = resources.getStringArray( descriptionsResId );
									final String[] trackTypes = resources.getStringArray( trackTypesResId );
									// Copies title, description, category and image URL from the
									// incoming playlist, adds tracks from the four resource
									// arrays, and takes the finished playlist from build().
									expandedPlaylist = builder.setTitle( playlistToExpand.getTitle() ).setDescription( playlistToExpand.getDescription() ).setCategory( playlistToExpand.getCategory() ).setImageUrl( playlistToExpand.getImageUrl() ).addTracks( fileNames, titles, descriptions, trackTypes ).build();
								}
							}
						}
					}
					
					// A builder cancelled during build wins over its result, so a non-null
					// expandedPlaylist is dropped in that case.
					if ( builder != null && builder.isCancelled() )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					}
					else if ( expandedPlaylist != null )
					{
						setStatus( PlaylistStatus.EXPANDED );
						broadcastExpanded( expandedPlaylist, playlistId );
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then SAVED or ERROR_SAVING.
						if ( saveAfterExpanding )
						{
							savePlaylist( expandedPlaylist, fileName );
						}
					}
					else
					{
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				}
				else // playlistToExpand == null
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			// SAVE PLAYLIST
			else if ( ACTION_SAVE.equals( action ) )
			{
				setStatus( PlaylistStatus.SAVING );
				// The status is set to SAVING here and again inside savePlaylist.
				savePlaylist( (Playlist) intent.getParcelableExtra( EXTRA_PLAYLIST ), intent.getStringExtra( EXTRA_FILENAME ) );
			}
			// CANCEL - no op
			else if ( ACTION_CANCEL.equals( action ) )
			{
				// no op
			}
		}
	}
	
    /**
     * Rejects a null playlist or a null or empty name before touching any file. On success the
     * status ends as SAVED with a saved broadcast; an IOException ends it as ERROR_SAVING with an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName)
	{
		if ( playlist == null || fileName == null || "".equals( fileName ) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( fileName, null );
			return;
		}
		
		setStatus( PlaylistStatus.SAVING );
		// Stored in the field so that CANCEL and onDestroy can reach the serializer of the save
		// under way.
		serializer = new PlaylistSerializer( playlist );
		
		if ( serializer != null ) {
			try {
				serializer.save( this, fileName );
				setStatus( PlaylistStatus.SAVED );
				broadcastSaved( playlist, fileName );
			}
			catch ( IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_SAVING );
				broadcastError( fileName, null );
			}
		}
	}
	
	// BROADCASTS
	private void broadcastExpanded(Playlist playlist, String playlistId)
	{
		// Sends nothing for a null playlist, and takes the id from the playlist itself rather than
		// from the playlistId argument.
		if ( playlist != null ) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastLoaded(Playlist playlist, String fileName)
	{
		if ( playlist != null ) {
			Intent intent = new Intent();
			intent.setAction( BROADCAST_LOADED );
			intent.addCategory( Intent.CATEGORY_DEFAULT );
			intent.putExtra( EXTRA_PLAYLIST, playlist );
			intent.putExtra( EXTRA_FILENAME, fileName );
			sendBroadcast( intent );
		}
	}

	private void broadcastNotLoaded(Playlist playlist, String fileName)
	{
		// The playlist argument is not used; receivers get only the current status name and the
		// file name.
		Intent intent = new Intent();
		intent.setAction( BROADCAST_NOT_LOADED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_STATUS, status.name() );
		intent.putExtra( EXTRA_FILENAME, fileName );
		sendBroadcast( intent );
	}

	private void broadcastSaved(Playlist playlist, String fileName)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	private void broadcastError(String fileName, String playlistId)
	{
		// The status name is always included, while the file name and playlist id are added only
		// when non-null, so receivers can tell a load or save error from an expand error.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if ( fileName != null )
			intent.putExtra(EXTRA_FILENAME, fileName);
		if ( playlistId != null )
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while a job is
	 * still running on the worker. The intent is still handed to super, which queues it, and
	 * onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int resultCode, int startId)
	{
		if ( intent != null ) {
			final String action = intent.getAction();
			// CANCEL
			if ( ACTION_CANCEL.equals( action ) ) {
				cancelled = true;
				if ( serializer != null ) {
					serializer.state = TaskState.CANCELLED;
				}
				if ( builder != null )
					builder.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand( intent, resultCode, startId );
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
