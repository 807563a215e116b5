/*
 * Runs playlist work on an IntentService worker thread. A LOAD intent reads a saved playlist and
 * checks its age, an EXPAND intent builds a full playlist from string-array resources and can save
 * it, and a SAVE intent writes a playlist to a file. Each outcome goes out as a broadcast in the
 * default category, and every status change passes through setStatus, which keeps mStatus and
 * SharedPreferences in step so the static readStatus helpers can report progress. CANCEL intents
 * are acted on in onStartCommand on the main thread, so the flag and the serializer and builder
 * references are volatile and shared with the worker.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/** IntentService for loading, expanding and saving of Playlists. It creates no worker thread, because it *is* 
* a IntentService, which has its own worker thread.   */
public class Radio30888_PlaylistManager extends IntentService
{
    /**
     * Prefix of the private SharedPreferences file name, suffixed with ".PlaylistManager";
     * readStatus and setStatus must build the identical name or they would read and write
     * different files.
     */
    private static final String             RADIO_EXPLORER_LID                      =   "andromeda.galaxy.top.hindi.de.Radio30888";
    /**
     * Key holding the status enum's name(), which readStatus turns back into a constant with
     * valueOf.
     */
    private static final String             PREF_STATUS                             =   "STATUS";

    /**
     * Actions this service accepts; LOAD, EXPAND and SAVE are handled on the worker thread, CANCEL
     * in onStartCommand.
     */
    private static final String             ACTION_LOAD                             =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.action.LOAD";
    private static final String             ACTION_EXPAND                           =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.action.EXPAND";
    private static final String             ACTION_SAVE                             =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.action.SAVE";
    private static final String             ACTION_CANCEL                           =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.action.CANCEL";

    /**
     * Result broadcast actions; receivers tell the outcome by action, and the ERROR broadcast
     * carries the failing status name in EXTRA_STATUS.
     */
    private static final String             BROADCAST_PLAYLIST_LOADED               =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String             BROADCAST_PLAYLIST_NOT_LOADED           =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String             BROADCAST_PLAYLIST_EXPANDED             =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String             BROADCAST_PLAYLIST_SAVED                =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String             BROADCAST_ERROR                         =   "andromeda.galaxy.top.hindi.de.Radio30888.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by incoming intents and outgoing broadcasts, so EXTRA_FILENAME and
     * EXTRA_PLAYLIST mean the same thing in both directions.
     */
    private static final String             EXTRA_FILENAME                          =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    private static final String             EXTRA_MAX_AGE_MILLISECS                 =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String             EXTRA_PLAYLIST                          =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    private static final String             EXTRA_PLAYLIST_ID                       =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
    private static final String             EXTRA_STATUS                            =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    private static final String             EXTRA_FILES_RES_ID                      =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    private static final String             EXTRA_TITLES_RES_ID                     =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    private static final String             EXTRA_DESCRIPTIONS_RES_ID               =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String             EXTRA_TRACK_TYPES_RES_ID                =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String             EXTRA_SAVE_AFTER_EXPANDING              =   "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 86400000 ms is 24 hours, the limit used when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS
     * extra.
     */
    private static final long               DEFAULT_MAX_PLAYLIST_AGE_MILLISECS      =   86400000L;

    /**
     * Set by a CANCEL intent on the main thread and read by the worker; once true it stays true
     * for this service instance, so later LOAD and EXPAND intents in the same instance are
     * reported as cancelled.
     */
    private volatile boolean                mCancelled                  =   false;
    /**
     * The serializer of the current load or save, replaced for each one and kept here so
     * onStartCommand and onDestroy can mark it cancelled from the main thread.
     */
    private volatile PlaylistSerializer     mPlaylistSerializer;
    private volatile PlaylistBuilder        mPlaylistBuilder;
    /**
     * In-memory copy of the last status written by setStatus; broadcasts take their EXTRA_STATUS
     * from here.
     */
    private volatile PlaylistStatus           mStatus                     =   PlaylistStatus.UNKNOWN;

    /** Must always have constructor with no arguments */
    public Radio30888_PlaylistManager()
                                                                        {   super( "Radio30888_PlaylistManager" );}

    
    //=============================================================
    //------------------------------------------------------
    /** Load() helper */
    private Playlist loadSavedPlaylist( String filename, long maxAgeMillisecs )
    {	Playlist playlist = null;
        
    	// create and execute serializer
        mPlaylistSerializer = new PlaylistSerializer();
        if( mPlaylistSerializer != null )
        {   try     {   final long   now         = System.currentTimeMillis();
            			mPlaylistSerializer.open( this, filename );
        		if( !mPlaylistSerializer.isCancelled()  &&  !mPlaylistSerializer.isFailed() )
        		{   // check if loaded playlist is still fresh
        			// Worked case with the default limit: a file stamped 90,000,000 ms ago has an
        			// age above 86,400,000 and is marked STALE, and a timestamp in the future
        			// gives a negative age, which is also STALE.
        			final long ageMillisecs = now - mPlaylistSerializer.timestamp;
        			if(    maxAgeMillisecs > 0  &&  (  ageMillisecs < 0  ||  ageMillisecs > maxAgeMillisecs  )  )
        			{   // playlist is set to never expire if maxAgeMillisecs <= 0
        				setStatus( PlaylistStatus.STALE );
        			}
        			else
        			{   playlist = mPlaylistSerializer.readPlaylist( this );
		                // Only this branch returns a non-null playlist; stale, missing, failed or
		                // cancelled reads return null and leave the reason, if any, in mStatus.
		                setStatus( PlaylistStatus.FRESH );
        			}
        		}
        	}
        	catch( FileNotFoundException fnfe )   {   Log.w( "PlaylistManager", "File not found, VAVAVOOM: "+ filename );   setStatus( PlaylistStatus.NOT_FOUND );   } // non-fatal
        	catch( IOException           ioe )   {   ioe.printStackTrace();                                       setStatus( PlaylistStatus.ERROR_LOADING );   }
        }
        return playlist;
    }
    
    //------------------------------------------------------
    /** Reads the last status stored in the app's SharedPreferences; needs a Context 
    * (contextWrapper) to get them. */
    static PlaylistStatus readStatus( ContextWrapper contextWrapper )
    {	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences( RADIO_EXPLORER_LID +".PlaylistManager", Context.MODE_PRIVATE );
        // Without a stored value the result is UNKNOWN; a stored string that is not a constant
        // name makes valueOf throw IllegalArgumentException.
        if( prefs != null  &&  prefs.contains( PREF_STATUS ) )
        {   status = PlaylistStatus.valueOf( prefs.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) );
        }
        return status;
    }

    @Override
    public void onCreate()
    {	super.onCreate();
    }
    
    /**
     * Cancels unfinished background work as the service goes away, but leaves the serializer alone
     * while mStatus is SAVING so a write in progress is not marked cancelled.
     */
    @Override
    public void onDestroy()
    {	if( mStatus != PlaylistStatus.SAVING  &&  mPlaylistSerializer != null  &&  ( mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning() ) )   mPlaylistSerializer.state = TaskState.CANCELLED;
    	if( mPlaylistBuilder != null  &&  ( mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning() ) )   mPlaylistBuilder.cancel();
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent( Intent intent )
    {	if( intent == null )   {   return;   }
    	
    	// IntentService hands intents over one at a time on a single worker thread, so these
    	// branches never overlap each other, only onStartCommand and onDestroy on the main thread.
    	String     action   =   intent.getAction();

        // handle loading of a saved playlist
        if(       ACTION_LOAD.equals( action )      )
		{   setStatus( PlaylistStatus.LOADING );
        	final String   filename        	= intent.getStringExtra(     EXTRA_FILENAME );
            // Passing zero or a negative max age disables the freshness check in
            // loadSavedPlaylist.
            final long     maxAge         	= intent.getLongExtra(       EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS );
            // A missing or empty filename fails before any file access; broadcastError adds the
            // filename only when it is non-null.
            if( filename == null  ||  "".equals( filename ) )
			{   setStatus( PlaylistStatus.ERROR_LOADING );
            	broadcastError( filename, null );
                return;
            }

            final Playlist	loadedPlaylist	= loadSavedPlaylist( filename, maxAge );
            // Cancellation is checked after loading and wins, so even a successfully read playlist
            // is dropped and reported as CANCELLED_LOADING; the builder check also catches a
            // builder cancelled during an earlier EXPAND in this instance.
            if(    mCancelled  ||  ( mPlaylistSerializer != null  &&  mPlaylistSerializer.isCancelled() ) ||
            	( mPlaylistBuilder != null  &&  mPlaylistBuilder.isCancelled() )    )
            {   setStatus( PlaylistStatus.CANCELLED_LOADING );
            	broadcastError( filename, null );
            }
            else if( loadedPlaylist != null )  // loading succeeded
            {	if( loadedPlaylist != null )
            	{   final Intent loadedIntent = new Intent();
            		// On success the status stays FRESH as set by loadSavedPlaylist, and the
            		// playlist travels as a Parcelable extra.
            		loadedIntent.setAction( BROADCAST_PLAYLIST_LOADED );
            		loadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
            		loadedIntent.putExtra( EXTRA_PLAYLIST, loadedPlaylist );
            		loadedIntent.putExtra( EXTRA_FILENAME, filename );
                	sendBroadcast( loadedIntent );
            	}
            }
            else   // loading failed
            {	final Intent notLoadedIntent = new Intent();
        		notLoadedIntent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
        		notLoadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
        		// Tells receivers why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING, or
        		// still LOADING when the serializer reported failure without throwing, because
        		// loadSavedPlaylist sets no status in that case.
        		notLoadedIntent.putExtra( EXTRA_STATUS,   mStatus.name() );
        		notLoadedIntent.putExtra( EXTRA_FILENAME, filename        );
            	sendBroadcast( notLoadedIntent );
            }
		}
        
        // handle expansion of a passed in playlist
        else if(  ACTION_EXPAND.equals( action )       )
		{   setStatus( PlaylistStatus.EXPANDING );
        	final Playlist	playlist	= (Playlist) intent.getParcelableExtra( EXTRA_PLAYLIST );
            if( playlist == null )   // expanding failed
            {	setStatus( PlaylistStatus.ERROR_EXPANDING );
            	broadcastError( null, null );
                return;
            }
            
        	// Captured early so the error broadcasts below can name the playlist even when no
        	// expanded playlist exists.
        	final String    playlistId               = playlist.getId();
            // Each resource id defaults to 0 when its extra is absent; the arrays reach setTracks
            // in the order paths, titles, descriptions, track types.
            final int       pathsResId              = intent.getIntExtra(     EXTRA_FILES_RES_ID,           0 );
            final int       titlesResId             = intent.getIntExtra(     EXTRA_TITLES_RES_ID,          0 );
            final int       descriptionsResId       = intent.getIntExtra(     EXTRA_DESCRIPTIONS_RES_ID,    0 );
            final int       trackTypesResId         = intent.getIntExtra(     EXTRA_TRACK_TYPES_RES_ID,     0 );
            final String    filename               	= intent.getStringExtra(  EXTRA_FILENAME                    );
            // Only the empty string is excluded here. A null filename still passes, and
            // savePlaylist() then rejects it with ERROR_SAVING.
            final boolean   saveAfterExpanding  	= !"".equals( filename )  &&  intent.getBooleanExtra(       EXTRA_SAVE_AFTER_EXPANDING, false );

            if( mCancelled )   // expanding was cancelled before it started
            {	setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            	broadcastError( null, playlist.getId() );
                return;
            }
            // The conditional chain yields null at the first failing guard, and otherwise assigns
            // mPlaylistBuilder before calling build(), so a CANCEL arriving during build() reaches
            // the builder through the shared field.
            final Playlist	expandedPlaylist	=
        		mCancelled                   ?   null  :
        		playlist  ==  null           ?   null  :
                getResources() == null       ?   null  :
                (mPlaylistBuilder            =   new PlaylistBuilder(  playlist.getId(),  playlist.getActivityClassName()  )   )   ==   null ?   null   :
                mPlaylistBuilder.setTitle(   playlist.getTitle()   ).setImageUrl(   playlist.getImageUrl()   ).setCategory(   playlist.getCategory()   ).
                	setDescription(   playlist.getDescription()   ).
                	setTracks(   getResources().getStringArray( pathsResId        ),
                		 getResources().getStringArray( titlesResId       ), 
                		 getResources().getStringArray( descriptionsResId ),
                		 getResources().getStringArray( trackTypesResId   )   ).build();
            // A builder cancelled during build() is reported as CANCELLED_EXPANDING whatever
            // build() returned.
            if( ( mPlaylistBuilder != null && mPlaylistBuilder.isCancelled() ) )   // building was cancelled
            {	setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            	broadcastError( null, playlistId );
            }
            else if( expandedPlaylist != null )  // expanding succeeded
            {	setStatus( PlaylistStatus.EXPANDED );
            	if( expandedPlaylist != null )
            	{   final Intent expandedIntent = new Intent();
            		// Sent before any save, so receivers may get this broadcast followed by a
            		// SAVED or ERROR broadcast for the same expansion.
            		expandedIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
            		expandedIntent.addCategory( Intent.CATEGORY_DEFAULT );
            		expandedIntent.putExtra( EXTRA_PLAYLIST,    expandedPlaylist );
            		expandedIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
                	sendBroadcast( expandedIntent );
            	}

                // Saving runs inline on this worker thread, moving the status from EXPANDED to
                // SAVING and then to SAVED or ERROR_SAVING.
                if( saveAfterExpanding )  // storing new playlist
                    savePlaylist( expandedPlaylist, filename );
            }
            else   // expanding failed
            {	setStatus( PlaylistStatus.ERROR_EXPANDING );
            	broadcastError( null, playlistId );
            }
        }
        
        // handle saving of the expanded playlist to disk
        else if(   ACTION_SAVE.equals( action )        )
        {   setStatus( PlaylistStatus.SAVING );
            // Null checks on the playlist and filename are left to savePlaylist, which reports
            // ERROR_SAVING.
            final Playlist    playlist  =  (Playlist) intent.getParcelableExtra( EXTRA_PLAYLIST );
            final String      filename  =             intent.getStringExtra(     EXTRA_FILENAME );
            savePlaylist( playlist, filename );
        }
        
        // cancellations of loading or expanding
        else if(   ACTION_CANCEL.equals( action )      ) // already handled in onStartCommand()
        {   
        }
    }
    
    //------------------------------------------------------
    /** Save the passed in ("expanded") Playlist to filename */
    private void savePlaylist( Playlist playlist, String filename )
    {   if( playlist == null  ||  filename == null  ||  "".equals( filename ) )
        {   setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
            return;
        }
        
        // Set again because the EXPAND path arrives here with status EXPANDED, and onDestroy
        // spares the serializer only while the status is SAVING.
        setStatus( PlaylistStatus.SAVING );
        mPlaylistSerializer = new PlaylistSerializer( playlist );
        if( mPlaylistSerializer != null )
        {   try
            {   // save playlist
                // An IOException from save() skips the SAVED status and broadcast and falls
                // through to the error report below.
                mPlaylistSerializer.save( this, filename );
                setStatus( PlaylistStatus.SAVED );
                
                final Intent savedIntent = new Intent();
                savedIntent.setAction( BROADCAST_PLAYLIST_SAVED );
                savedIntent.addCategory( Intent.CATEGORY_DEFAULT );
                savedIntent.putExtra( EXTRA_FILENAME, filename );
                sendBroadcast( savedIntent );
                return;
            }
            catch( IOException ioe   )   {   ioe.printStackTrace();   }
        }
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }
    
    //------------------------------------------------------
    /** set mStatus variable plus SharedPreferences */
    private void setStatus( PlaylistStatus status )
    {   this.mStatus  =  status;
        // Same file name as readStatus, so the static helpers see what the worker last wrote.
        final SharedPreferences     prefs               = getSharedPreferences( RADIO_EXPLORER_LID +".PlaylistManager", Context.MODE_PRIVATE );
        if( prefs != null )
        {   final SharedPreferences.Editor   editor     = prefs.edit();
            if( editor != null )
            {   editor.putString( PREF_STATUS, status.name() );
                // commit() writes synchronously on the worker thread; its returned success flag is
                // not checked.
                editor.commit();
            }
        }
    }
    
    //------------------------------------------------------
    /** put status plus passed in info in the broadcast to notify UI of the error */
    private void broadcastError( String filename, String playlistName )
    {   final Intent erronousIntent = new Intent();
        erronousIntent.setAction( BROADCAST_ERROR );
        erronousIntent.addCategory( Intent.CATEGORY_DEFAULT );
        // Reads mStatus at send time, so callers must call setStatus with the failure status
        // first, as each caller here does.
        erronousIntent.putExtra( EXTRA_STATUS,       mStatus.name() );
        if( filename != null )
        	erronousIntent.putExtra( EXTRA_FILENAME, filename );
        if( playlistName != null )
            erronousIntent.putExtra( EXTRA_PLAYLIST_ID, playlistName );
        sendBroadcast( erronousIntent );
    }
    
    //------------------------------------------------------
    static boolean isExpanding( ContextWrapper contextWrapper )   {   return    readStatus( contextWrapper ) == PlaylistStatus.EXPANDING;   }
    /**
     * isLoading is true for LOADING or EXPANDING, while isExpanding matches EXPANDING alone.
     */
    static boolean isLoading(   ContextWrapper contextWrapper )
    {   final PlaylistStatus status = readStatus( contextWrapper );
        return ( status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING );   }
    /**
     * isSaving is true for SAVING or EXPANDING, so during an expansion isLoading and isSaving both
     * report true.
     */
    static boolean isSaving(    ContextWrapper contextWrapper )
    {   final PlaylistStatus status = readStatus( contextWrapper );
        return ( status == PlaylistStatus.SAVING   ||  status == PlaylistStatus.EXPANDING );   }

    //------------------------------------------------------
    /**  handles cancellation right away, before the worker thread picks up the intent  */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {   if( intent == null )   {   return super.onStartCommand( intent, flags, startId );   }
    	
    	// Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
    	// earlier intent is still being processed instead of waiting behind it.
    	String     action   =   intent.getAction();

        // handle cancellations of loading or expanding
        if(   ACTION_CANCEL.equals( action )      )
        {   mCancelled = true;
			// The serializer is cancelled by setting its state field directly, the builder through
			// cancel(); the worker notices either through the isCancelled() checks in
			// onHandleIntent.
			if( mPlaylistSerializer != null )   mPlaylistSerializer.state = TaskState.CANCELLED;
			if( mPlaylistBuilder    != null )   mPlaylistBuilder.cancel();
    		// Stopping the service leads to onDestroy, which again cancels any serializer or
    		// builder still pending or running.
    		stopSelf();
        }
        // The CANCEL intent still reaches IntentService's queue, where the empty CANCEL branch of
        // onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }



}
