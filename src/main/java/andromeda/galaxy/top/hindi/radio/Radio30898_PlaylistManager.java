/*
 * Runs playlist loading, expansion and saving on a background worker, one queued request at a
 * time, and reports each outcome by broadcast. onHandleIntent dispatches on the action: LOAD reads
 * a saved playlist through PlaylistSerializer and accepts it only if it is young enough, EXPAND
 * builds a full playlist from string-array resources with PlaylistBuilder and may then save it,
 * and SAVE writes a Parcelable playlist to a file. LOAD, EXPAND and SAVE record a PlaylistStatus
 * both in the status field and in shared preferences, so the static getStatus, isLoading, isSaving
 * and isExpanding helpers can read progress from any context. Cancel intents are caught in
 * onStartCommand, before they are queued, which sets a flag and cancels the current serializer and
 * builder.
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

// ================================================================================================
public class Radio30898_PlaylistManager extends IntentService
// ================================================================================================
{
	/**
	 * Tag used for Log output.
	 */
	private static final String APPNAME = "PlaylistManager";
	
	/**
	 * Preferences file holding the persisted status, read by the static helpers and written by
	 * setStatus.
	 */
	private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager";
	
	private static final String KEY_PREFS_STATUS = "STATUS";
	
	/**
	 * Needs EXTRA_FILENAME and takes an optional EXTRA_MAX_AGE_MILLISECS.
	 */
	public static final String
	ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.action.LOAD";
	
	public static final String
	ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.action.SAVE";
	
	/**
	 * Needs EXTRA_PLAYLIST and the four resource-ID extras, and takes an optional EXTRA_FILENAME
	 * and EXTRA_SAVE_AFTER_EXPANDING.
	 */
	public static final String
	ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.action.EXPAND";
	
	/**
	 * Acted on in onStartCommand rather than when its turn comes in the queue.
	 */
	public static final String
	ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.action.CANCEL";
	
	/**
	 * Carries EXTRA_PLAYLIST and EXTRA_FILENAME.
	 */
	public static final String
	BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * EXTRA_STATUS tells why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the
	 * serializer reported failure without throwing.
	 */
	public static final String
	BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String
	BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	public static final String
	BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Carries EXTRA_STATUS, plus the filename or playlist ID when the failing request had one.
	 */
	public static final String
	BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30898.PlaylistManager.broadcast.ERROR";
	
	public static final String
	EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	
	public static final String
	EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String
	EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	
	public static final String
	EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	
	public static final String
	EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	
	public static final String
	EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public static final String
	EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String
	EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	
	/**
	 * Zero or negative turns the age check off; LOAD defaults it to one day.
	 */
	public static final String
	EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Only acted on when a filename is also given.
	 */
	public static final String
	EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; once set it stays true for the life of this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Serializer of the latest load or save, kept so onStartCommand and onDestroy can mark it
	 * cancelled.
	 */
	private volatile PlaylistSerializer playlistSerializer;
	
	private volatile PlaylistBuilder playlistBuilder;
	
	/**
	 * In-memory copy of the last status set, which broadcastError and the not-loaded broadcast
	 * report.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// ============================================================================================
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis)
	// ============================================================================================
	{
		// Returns null unless the file opens without cancellation or failure and its saved
		// timestamp is within maxAgeMillis; status ends as FRESH, STALE, NOT_FOUND or
		// ERROR_LOADING.
		Playlist loadedPlaylist = null;
		
		String dbg = "loadSavedPlaylist: \"" + filename + "\", "
				+ maxAgeMillis;
		
		dbg = "Checking for playlist: " + filename;
		
		playlistSerializer = new PlaylistSerializer();
		
		if (playlistSerializer != null)
		{
			try
			{
				// Taken before opening, so the age is measured from when this load began.
				long loadStartedMillis = System.currentTimeMillis();
				
				playlistSerializer.open(this, filename );
				
				if (!playlistSerializer.isCancelled()
						&& !playlistSerializer.isFailed()
						)
				{
					dbg = "mPlaylistSerializer ID = " + playlistSerializer.playlistId;
					
					// A playlist saved 2 hours earlier gives 7,200,000 ms, within the 86,400,000
					// ms default, so it is fresh; one saved 25 hours earlier gives 90,000,000 ms
					// and is stale.
					long ageMillis = loadStartedMillis - playlistSerializer.timestamp;
					
					// A negative age, meaning a timestamp ahead of the clock, counts as stale
					// unless the age check is off.
					if (maxAgeMillis <= 0
							|| (ageMillis >= 0
								&& ageMillis <= maxAgeMillis
								)
							)
					{
						loadedPlaylist = playlistSerializer.readPlaylist(this);
						
						dbg = "playlist ID = " + loadedPlaylist.getId();
						
						dbg = "Playlist deemed fresh, age: "
								+ ageMillis + "ms, loaded: " + filename;
						
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						dbg = "Playlist deemed stale, age: "
								+ ageMillis + "ms, rejected: " + filename;
						
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e1)
			{
				dbg = "File not found, VAVAVOOM: " + filename;
				// Reported as NOT_FOUND, kept apart from the general I/O errors caught below; this
				// catch must come before the IOException catch because FileNotFoundException is a
				// subclass of it.
				Log.w(APPNAME, dbg);
				
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				// Any other read failure leaves a null result with ERROR_LOADING.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}
	
	// ============================================================================================
	/**
	 * Retrieve current playlist loading/saving status from shared preferences
	 * 
	 * @return PlaylistStatus currently stored in shared preferences
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	// ============================================================================================
	{
		// default:
		PlaylistStatus current = PlaylistStatus.UNKNOWN;
		
		// The contains check keeps UNKNOWN when no status has ever been stored.
		SharedPreferences preferences
			= context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	
		if (preferences != null)
	    {
			if (preferences.contains(KEY_PREFS_STATUS))
			{
				String statusString = preferences.getString(KEY_PREFS_STATUS,
						PlaylistStatus.UNKNOWN.name());
				
				// valueOf throws for a string that is no constant name; setStatus stores only
				// name() values, so stored values convert back.
				current = PlaylistStatus.valueOf(statusString);
			}
	    }
		
		return current;
	}
	
	// ============================================================================================
	private void savePlaylist(Playlist playlist, String filename)
	// ============================================================================================
	{
		// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
		// error broadcast.
		if (playlist != null
				&& filename != null
				&& ! "".equals(filename)
				)
		{
			// Needed here for the expand path, which reaches this method without passing through
			// the SAVE branch.
			setStatus(PlaylistStatus.SAVING); 
			
			playlistSerializer = new PlaylistSerializer(playlist);
			
			if (playlistSerializer != null)
			{
				try
				{
					playlistSerializer.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED); 
					
					Intent broadcast = new Intent();
					
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					
					broadcast.putExtra(EXTRA_FILENAME, filename);
					
					sendBroadcast(broadcast);
					
					// Returning skips the error handling below, which catches both rejected input
					// and a failed write.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	// ============================================================================================
	private void setStatus(PlaylistStatus value)
	// ============================================================================================
	{
		// Updated first so a broadcast sent right after this call reports the new value.
		status = value;
		
		//
		// Persist status in shared preferences
		//
		
		SharedPreferences preferences
			= this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (preferences != null)
	    {
	    	SharedPreferences.Editor prefsEditor = preferences.edit();
	    	
	    	if (prefsEditor != null)
	    	{
	    		prefsEditor.putString(KEY_PREFS_STATUS, value.name());
	    		
	    		// commit writes synchronously, so the stored value is in place before the worker
	    		// goes on and other components read it.
	    		prefsEditor.commit();
	    	}
	    }
	}
	
	// ============================================================================================
	private void broadcastError(String filename, String playlistId)
	// ============================================================================================
	{
		Intent broadcast = new Intent();
		
		broadcast.setAction(BROADCAST_ERROR);
		
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcast.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(broadcast);
	}
	
	// ============================================================================================
	static boolean isExpanding(ContextWrapper context)
	// ============================================================================================
	{
		// Reads the persisted status, so it works from any component without a reference to this
		// service.
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	// ============================================================================================
	static boolean isLoading(ContextWrapper context)
	// ============================================================================================
	{
		PlaylistStatus currentStatus = getStatus(context);
		
		// An expansion counts as loading here and as saving in isSaving.
		return (currentStatus == PlaylistStatus.LOADING
				|| currentStatus == PlaylistStatus.EXPANDING
				);
	}
	
	// ============================================================================================
	static boolean isSaving(ContextWrapper context)
	// ============================================================================================
	{
		PlaylistStatus currentStatus = getStatus(context);
		
		return (currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING
				);
	}
    
	// ============================================================================================
    public Radio30898_PlaylistManager()
    // ============================================================================================
    {
		// Names the worker thread that runs onHandleIntent.
		super("Radio30898_PlaylistManager");
	}
	
	// ============================================================================================
	@Override
	public void onCreate()
	// ============================================================================================
	{
		super.onCreate();
    }
    
	// ============================================================================================
    @Override
    public void onDestroy()
    // ============================================================================================
    {
    	// While status is SAVING the serializer is left to finish its write; otherwise a running
    	// or pending one is marked cancelled, and the builder below is cancelled in either case.
    	if (status != PlaylistStatus.SAVING)
		{
	    	if (playlistSerializer != null)
	    	{
				if (playlistSerializer.isRunning()
						|| playlistSerializer.isPending()
						)
			    {
					playlistSerializer.state = TaskState.CANCELLED;
			    }
	    	}
		}
    	
    	if (playlistBuilder != null)
    	{
    		if (playlistBuilder.isRunning()
    				|| playlistBuilder.isPending()
    				)
    		{
    			playlistBuilder.cancel();
    		}
    	}
    	
    	super.onDestroy();
    }
	
	// ============================================================================================
    @Override
    protected void onHandleIntent(Intent intent)
	// ============================================================================================
    {
    	// Runs on the worker thread, one intent at a time in arrival order.
    	if (intent != null)
    	{
	    	String action = intent.getAction();
	    	
	    	if (ACTION_LOAD.equals(action))
			{
	    		setStatus(PlaylistStatus.LOADING);
	    		
	    		String filename = intent.getStringExtra(EXTRA_FILENAME);
	    		
	    		// Default is 24 * 60 * 60 * 1000 = 86,400,000 ms.
	    		long maxAgeMillis =
    				intent.getLongExtra(
							EXTRA_MAX_AGE_MILLISECS, (24 * 60 * 60 * 1000)
									);
				
				if (filename != null
						&& ! "".equals(filename)
						)
				{
					Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked after the load returns, and any of the three sources
					// turns the result into CANCELLED_LOADING even if a playlist was read.
					if (cancelled
							|| (playlistSerializer != null
									&& playlistSerializer.isCancelled()
									)
							|| (playlistBuilder != null
									&& playlistBuilder.isCancelled()
									)
							)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							broadcast.putExtra(EXTRA_PLAYLIST, playlist);
							
							broadcast.putExtra(EXTRA_FILENAME, filename);
							
							sendBroadcast(broadcast);
						}
					}
					else
					{
						// Reached for a stale, missing or unreadable file; the receiver learns
						// which from EXTRA_STATUS.
						Intent broadcast = new Intent();
						
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						broadcast.putExtra(EXTRA_STATUS, status.name());
						
						broadcast.putExtra(EXTRA_FILENAME, filename);
						
						sendBroadcast(broadcast);
					}
				}
				else
				{
					// A missing or empty filename fails the load without touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlistToExpand
					= (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
				
				if (playlistToExpand != null)
				{
					String playlistToExpandId = playlistToExpand.getId();
					
					// All four IDs must name string-array resources: a missing extra gives 0, and
					// getStringArray throws Resources.NotFoundException for an ID that names no
					// resource.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this test because "".equals(null) is false, so with
					// the save flag set savePlaylist is still called and then rejects it with
					// ERROR_SAVING.
					boolean savePlaylistAfterExpanding = ! "".equals(filename);
					
					savePlaylistAfterExpanding = savePlaylistAfterExpanding
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					
					// A cancel that came before this point ends the request before any resources
					// are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistToExpandId);
						
						return;
					}
					else
					{
						if (playlistToExpand != null)
						{
							Resources res = getResources();
							
							if (res != null)
							{
								// The builder takes the ID and activity class name from the source
								// playlist, and the chained calls copy its name, image URL,
								// category and description onto the expanded one.
								playlistBuilder = new PlaylistBuilder(
										playlistToExpand.getId(), playlistToExpand.getActivityClassName()
												);
								
								if (playlistBuilder != null)
								{
									String[] files = res.getStringArray(filesResId);
									
									String[] titles = res.getStringArray(titlesResId);
									
									String[] descriptions = res.getStringArray(descriptionsResId);
									
									String[] trackTypes = res.getStringArray(trackTypesResId);
									
									expandedPlaylist = playlistBuilder
										.withName(playlistToExpand.getName())
										.setImageUrl(playlistToExpand.getImageUrl())
										.setCategory(playlistToExpand.getCategory())
										.setDescription(playlistToExpand.getDescription())
										.withTracks(files, titles, descriptions, trackTypes)
										.build();
								}
							}
						}
					}
					
					// A builder cancelled during build wins over a result it may still have
					// returned.
					if (playlistBuilder != null
							&& playlistBuilder.isCancelled()
							)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistToExpandId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							Intent broadcast = new Intent();
							
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							broadcast.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
							
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							
							sendBroadcast(broadcast);
						}
						
						// The save runs after the expanded broadcast, so status moves EXPANDED,
						// then SAVING, then SAVED or ERROR_SAVING.
						if (savePlaylistAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistToExpandId);
					}
				}
				else
				{
					// No playlist extra means nothing to expand, so neither filename nor ID can be
					// reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				
				String filename
					= intent.getStringExtra(EXTRA_FILENAME);
						
				// savePlaylist sets SAVING again and does all validation and broadcasting.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand()
			}
    	}
    }
    
	// ============================================================================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	// ============================================================================================
	{
		// Runs on the main thread as each intent arrives, so a cancel takes effect while an
		// earlier request is still being handled.
		if (intent != null)
		{
			String action = intent.getAction();
	    	
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (playlistSerializer != null)
				{
					// The serializer is cancelled by setting its state directly, while the builder
					// has its own cancel method.
					playlistSerializer.state = TaskState.CANCELLED;
				}
				
				if (playlistBuilder != null)
				{
					playlistBuilder.cancel();
				}
				
				// Stops the service, which leads to onDestroy.
				stopSelf();
			}
		}
		
		// The cancel intent is still passed on and queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
