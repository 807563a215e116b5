/*
 * Runs playlist work for the radio app as an IntentService: each LOAD, EXPAND or SAVE intent is
 * handled in turn on the service's worker thread, and the outcome goes out as a broadcast carrying
 * a filename, playlist or playlist ID. Loading reads a saved playlist through PlaylistSerializer
 * and rejects it when older than a maximum age. Expanding builds a full playlist from four
 * string-array resources through PlaylistBuilder. Each step records a PlaylistStatus in a field
 * and in SharedPreferences, so the static query methods can report progress to other components.
 * CANCEL is caught in onStartCommand on the main thread, so it can flag the task that the worker
 * thread is running.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio30908_PlaylistManager extends IntentService
{
	private static final String TAG = "PlaylistManager";

	/**
	 * Preferences file and key where setStatus persists the status name and readStatus reads it
	 * back.
	 */
	private static final String SHARED_PREFS_MANAGER = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.action.CANCEL";

	/**
	 * Result broadcasts, all sent with CATEGORY_DEFAULT; the error broadcast is shared by all
	 * three actions and tells them apart by its status extra.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30908.PlaylistManager.broadcast.ERROR";

	/**
	 * Keys for extras used both in incoming request intents and in outgoing result broadcasts.
	 */
	private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Mirrors the last value given to setStatus; volatile because onDestroy reads it on the main
	 * thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Checked by the LOAD and EXPAND paths after work or before building.
     */
    private volatile boolean cancelled;				// set when a CANCEL action arrives
    /**
     * Holds the task currently in use so onStartCommand and onDestroy, on the main thread, can
     * flag it cancelled.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;

    
    
    public Radio30908_PlaylistManager()
	{
		super("Radio30908_PlaylistManager");
	}
	
	
    /**
     * Returns null unless the file opens, the serializer is neither cancelled nor failed, and the
     * age check passes; the status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING
     * if the serializer ends failed or cancelled without an exception.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
    {
    	String msg = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMilliseconds;
		
		Playlist playlist = null;

        msg = "Checking for playlist: " + filename;
        // Stored in the field before open so a CANCEL arriving during the read can reach it.
        serializer = new PlaylistSerializer();
        if (serializer != null)
        {
        	try
        	{
        		// Taken before opening the file, so age is measured from when the load began.
        		long lNow = System.currentTimeMillis();
        		serializer.open(this, filename);
        		if ((!serializer.isCancelled()) && (!serializer.isFailed()))
        		{
        	        msg = "mPlaylistSerializer ID = " + serializer.playlistId;;
            		
        			long lTimestamp = serializer.timestamp;
        			long lAge = lNow - lTimestamp;
        			// A maxAge of zero or less turns the check off. With the default 86400000 and
        			// a timestamp 1000 ms ago, age is 1000 and the playlist is fresh; a timestamp
        			// in the future gives a negative age, which counts as stale.
        			if ((maxAgeMilliseconds <= 0) || ((lAge >= 0) && (lAge <= maxAgeMilliseconds)))
        			{
        				playlist = serializer.readPlaylist(this);
        				msg = "playlist ID = " + playlist.getId();
                        msg = "Playlist deemed fresh, age: " + lAge + "ms, loaded: " + filename;
        				
        				setStatus(PlaylistStatus.FRESH);
        			}
        			else
        			{
        				msg = "Playlist deemed stale, age: " + lAge + "ms, rejected: " + filename;
        				
        				setStatus(PlaylistStatus.STALE);
        			}
        		}
        	}
        	catch (FileNotFoundException e)
        	{
        		msg = "File not found, VAVAVOOM: " + filename;
        		Log.w(TAG, msg);
        		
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
     * Returns UNKNOWN when nothing has been stored yet; otherwise maps the stored name back
     * through PlaylistStatus.valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
		SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_MANAGER,
				                                                      Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(PREF_KEY_STATUS))
			{
				status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
    }

    
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy()
	{
		// While a save is under way the serializer is not flagged, so a write is not marked
		// cancelled when the service stops; the builder is flagged either way.
		if (status != PlaylistStatus.SAVING)
		{
			if ((serializer != null) && (serializer.isRunning() || (serializer.isPending())))
			{
				serializer.state = TaskState.CANCELLED;
			}
		}
		if ((builder != null) && (builder.isRunning() || (builder.isPending())))
		{
			builder.cancel();
		}

		super.onDestroy();
	}
    
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			Playlist playlist;
			String filename;
			if (ACTION_LOAD.equals(action))
			{
				// Persisted first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is tested before the null result, so a cancelled load sends the
					// error broadcast with CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
					if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null)
					{
						
						// The status extra tells receivers why nothing loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the serializer failed without throwing.
						Intent doneIntent = new Intent();
			
						doneIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
						doneIntent.putExtra(EXTRA_STATUS, status.name());
						doneIntent.putExtra(EXTRA_FILENAME, filename);
		
						sendBroadcast(doneIntent);
					}
					else
					{
						if (playlist != null)
						{
							Intent doneIntent = new Intent();
				
							doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
							doneIntent.putExtra(EXTRA_PLAYLIST, playlist);
							doneIntent.putExtra(EXTRA_FILENAME, filename);
			
							sendBroadcast(doneIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				Playlist returnedPlaylist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
				String playlistId = null;
				if (returnedPlaylist != null)
				{
					Playlist expandedPlaylist = null;
					filename = null;
					boolean saveAfterExpanding = false;
					if (returnedPlaylist != null)
					{
						playlistId = returnedPlaylist.getId();
						
						// Each ID defaults to 0 when absent; all four must name string-array
						// resources for getStringArray below to return.
						filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
						
						filename = intent.getStringExtra(EXTRA_FILENAME);
						// A null filename still passes this test: with the flag set, expansion
						// succeeds, then savePlaylist rejects the null name and sends an
						// ERROR_SAVING broadcast after the EXPANDED one.
						if ((!"".equals(filename)) &&
							(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)))
						{
							saveAfterExpanding = true;
						}
						
						// A CANCEL handled before this point ends the request here, before any
						// resources are read.
						if (cancelled)
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, returnedPlaylist.getId());
							return;
						}
						else if (returnedPlaylist != null)
						{
							Resources resources = getResources();
							if (resources != null)
							{
								// Stored in the field before building so CANCEL or onDestroy can
								// call cancel while tracks are added.
								builder = new PlaylistBuilder(returnedPlaylist.getId(), returnedPlaylist.getActivityClassName());
								if (builder != null)
								{
									String[] mLocalFiles = resources.getStringArray(filesResId);
									String[] mLocalTitles = resources.getStringArray(titlesResId);
									String[] mLocalDescriptions = resources.getStringArray(descriptionsResId);
									String[] mLocalTrackTypes = resources.getStringArray(trackTypesResId);
									// Metadata is copied from the incoming playlist; tracks come
									// from the four arrays.
									expandedPlaylist = builder
											           .setTitle(returnedPlaylist.getTitle())
									                   .setImageUrl(returnedPlaylist.getImageUrl())
													   .setCategory(returnedPlaylist.getCategory())
													   .setDescription(returnedPlaylist.getDescription())
													   .addTracks(mLocalFiles, mLocalTitles, mLocalDescriptions, mLocalTrackTypes)
													   .build();
								}
							}
						}
					}
					
					// A cancelled builder is reported as CANCELLED_EXPANDING even if build
					// returned a playlist; otherwise a null result is ERROR_EXPANDING.
					if ((builder == null) || (!builder.isCancelled()))
					{
						if (expandedPlaylist == null)
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						else
						{
							setStatus(PlaylistStatus.EXPANDED);
							
							if (expandedPlaylist != null)
							{
								Intent doneIntent = new Intent();
					
								doneIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
								doneIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
								doneIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
					
								sendBroadcast(doneIntent);
							}
							// Saving happens after the EXPANDED broadcast, so receivers see the
							// expansion first; the status then moves through SAVING to SAVED or
							// ERROR_SAVING.
							if (saveAfterExpanding)
							{
								savePlaylist(expandedPlaylist, filename);
							}
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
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
				setStatus(PlaylistStatus.SAVING);

				playlist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand()
			}
		}
	}
	
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while another
	 * intent is still in onHandleIntent; the CANCEL intent itself is still queued and ignored
	 * there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (serializer != null)
				{
					serializer.state = TaskState.CANCELLED;
				}
				if (builder != null)
				{
					builder.cancel();
				}
				
				// With no start ID this stops the service regardless of other queued intents, and
				// onDestroy then flags any running task.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Null playlist, null or empty filename, and an IOException while writing all end in
	 * ERROR_SAVING and an error broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean failed = false;
		if ((playlist == null) ||
		    (filename == null) ||
		    ("".equals(filename)))
		{
			failed = true;
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces any serializer left from loading; since status is SAVING, onDestroy leaves
			// this one unflagged.
			serializer = new PlaylistSerializer(playlist);
	        
	        if (serializer == null)
	        {
	        	return;
	        }
	        else try
			{
				serializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent doneIntent = new Intent();
	
				doneIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
				doneIntent.putExtra(EXTRA_FILENAME, filename);
	
				sendBroadcast(doneIntent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				failed = true;
			}
		}
		
		if (!failed)

		{
			return;
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	/**
	 * commit writes synchronously, so a readStatus call made right after this returns sees the new
	 * value; it runs on the worker thread, where blocking is acceptable.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
	
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_MANAGER,
				                                       Context.MODE_PRIVATE);
		if (prefs != null)
		{
			Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * The status extra is always present; filename and playlist ID are added only when non-null,
	 * so receivers must allow for missing extras.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent doneIntent = new Intent();
		
		doneIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		doneIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			doneIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
	
		sendBroadcast(doneIntent);
	}
	
	
	/**
	 * Reads the persisted status, so callers can query progress without binding to the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
}
