/*
 * An IntentService that loads a playlist from a file, expands a stub playlist into a full one from
 * string-array resources, and saves playlists, one queued intent at a time on its worker thread.
 * Each request moves through PlaylistStatus values that setStatus keeps in a volatile field and
 * also commits to a private SharedPreferences file under "STATUS", so the static getStatus,
 * isLoading, isExpanding and isSaving helpers can read it from other components. Results go out as
 * broadcasts whose extras carry the status, filename, playlist or playlist id. CANCEL is handled
 * in onStartCommand on the main thread, which sets the cancelled flag and cancels the current
 * serializer and builder; the worker checks these after its work finishes.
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

// IntentService that loads, expands and saves playlists
public class Radio30884_PlaylistManager extends IntentService {
	
	/**
	 * Replaced by each load or save; volatile because onStartCommand and onDestroy read it on the
	 * main thread while the worker thread assigns it.
	 */
	private volatile PlaylistSerializer          serializer;
	private volatile PlaylistBuilder    playlistBuilder;
	/**
	 * Only ever set to true here, so once a CANCEL arrives, later LOAD and EXPAND requests in the
	 * same service instance take their cancelled branches.
	 */
	private volatile boolean                  cancelled;
	/**
	 * Last value passed to setStatus; onDestroy and the STATUS extras of the error and not-loaded
	 * broadcasts read it.
	 */
	private volatile PlaylistStatus            status   = PlaylistStatus.UNKNOWN;
	
	public Radio30884_PlaylistManager() {
		
		super( "Radio30884_PlaylistManager" );
		
	}	// constructor()
	
	/**
	 * Returns the playlist only when the serializer opens the file without being cancelled or
	 * failing and the file's timestamp is within maxAgeInMillis; otherwise it returns null. On a
	 * cancel or failure with no exception, no status is set, so the caller's LOADING remains.
	 */
	private Playlist loadPlaylist( String filename, long maxAgeInMillis ) {
		
		Playlist playlist = null;
		serializer = new PlaylistSerializer();
		if ( serializer != null ) {
			try {
				final long now = System.currentTimeMillis();
				serializer.open( this, filename );
				if ( !serializer.isCancelled() && !serializer.isFailed() ) {
					final long ageInMillis = now - serializer.timestamp;
					// A maxAgeInMillis of zero or less turns the age check off. With the one-day
					// default (86400000), a file written two hours ago has age 7200000 and is
					// FRESH, while a timestamp in the future gives a negative age and is STALE.
					if ( !( maxAgeInMillis > 0 && ( ageInMillis < 0
							|| ageInMillis > maxAgeInMillis ))) {
						// success!
						playlist = serializer.readPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					} else {
						setStatus( PlaylistStatus.STALE );
					}
				}	// if
			} catch (FileNotFoundException e) {
				// The null result makes onHandleIntent broadcast NOT_LOADED carrying NOT_FOUND.
				Log.w("PlaylistManager",
						"File not found, VAVAVOOM: " + filename);
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch (IOException e) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}	// if
		return playlist;
	}
	
	/**
	 * Reads the file and key that setStatus writes and returns UNKNOWN when the key is absent; the
	 * stored text must be a constant name, because valueOf throws otherwise, and setStatus writes
	 * only name().
	 */
	static
	PlaylistStatus getStatus( ContextWrapper context ) {
		PlaylistStatus status  = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs
				= context.getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager",
				Context.MODE_PRIVATE );
		if ( prefs != null
				&& prefs.contains(
				"STATUS" )) {
			status = PlaylistStatus.valueOf(
					prefs.getString( "STATUS",
							PlaylistStatus.UNKNOWN.name()));
			
		}
		return status;
	}
	
	/**
	 * A null playlist or a null or empty filename gets ERROR_SAVING and an ERROR broadcast.
	 * Otherwise it goes SAVING, then SAVED plus a PLAYLIST_SAVED broadcast, or ERROR_SAVING plus
	 * ERROR if save throws IOException.
	 */
	private 
	void savePlaylist( Playlist playlist, String filename ) {
		if ( playlist != null && filename != null
				&& !"".equals( filename )) {
			setStatus( PlaylistStatus.SAVING );
			// This replaces the field that onDestroy inspects; onDestroy leaves it alone while
			// status is SAVING, so a save in progress is not marked cancelled there.
			serializer = new PlaylistSerializer( playlist );
			if ( serializer == null ) {
				return;
			}
			try {
				serializer.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				broadcastSaved( filename );
			} catch (IOException e) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_SAVING );
				broadcastError( filename, null );
			}
		} else {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
	}	// savePlaylist()
	
	/**
	 * The field is updated first, and commit() then writes synchronously on the calling thread, so
	 * getStatus in another component sees the new value once this returns.
	 */
	private
	void setStatus( PlaylistStatus status ) {
		this.status = status;
		final SharedPreferences prefs
				= this.getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager",
				Context.MODE_PRIVATE );
		if ( prefs != null ) {
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( "STATUS",
						status.name() );
				editor.commit();
			}
		}
	}
	
	private
	void broadcastSaved( String filename ) {
		final Intent intent  = new Intent();
		     intent.setAction(
		    		 "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_SAVED" );
		     intent.addCategory(
		    		 Intent.CATEGORY_DEFAULT );
		     intent.putExtra(
		    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
		     sendBroadcast( intent );
	}
	
	/**
	 * Nothing is sent for a null playlist; the LOAD branch already sends NOT_LOADED in that case.
	 */
	private
	void broadcastLoaded( Playlist playlist, String filename ) {
		if ( playlist != null ) {
			final Intent intent  = new Intent();
			     intent.setAction(
			    		 "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			     intent.addCategory(
			    		 Intent.CATEGORY_DEFAULT );
			     intent.putExtra(
			    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist );
			     intent.putExtra(
			    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
			     sendBroadcast( intent );
		}
	}
	
	/**
	 * The STATUS extra tells receivers why, for example NOT_FOUND, STALE, ERROR_LOADING, or
	 * LOADING when the serializer failed without throwing.
	 */
	private
	void broadcastNotLoaded( String filename ) {
		final Intent intent  = new Intent();
		     intent.setAction(
		    		 "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
		     intent.addCategory(
		    		 Intent.CATEGORY_DEFAULT );
		     intent.putExtra(
		    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS",
		    		 status.name() );
		     intent.putExtra(
		    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
		     sendBroadcast( intent );
	}
	
	private
	void broadcastExpanded( Playlist playlist ) {
		if ( playlist != null ) {
			final Intent intent  = new Intent();
			     intent.setAction(
			    		 "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			     intent.addCategory(
			    		 Intent.CATEGORY_DEFAULT );
			     intent.putExtra(
			    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist );
			     intent.putExtra(
			    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID",
			    		 playlist.getPlaylistId() );
			     sendBroadcast( intent );
		}
	}
	
	/**
	 * FILENAME and PLAYLIST_ID are added only when non-null, so a malformed EXPAND intent yields
	 * an ERROR carrying only STATUS=ERROR_EXPANDING.
	 */
	private
	void broadcastError( String filename, String playlistID ) {
		final Intent intent  = new Intent();
		     intent.setAction(
		    		 "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.ERROR" );
		     intent.addCategory(
		    		 Intent.CATEGORY_DEFAULT );
		     intent.putExtra(
		    		 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS",
		    		 status.name() );
		     if ( filename != null ) {
		    	 intent.putExtra(
		    			 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename );
		     }
		     if ( playlistID != null ) {
		    	 intent.putExtra(
		    			 "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistID );
		     }
		     sendBroadcast( intent );
	}
	
	static boolean isExpanding( ContextWrapper context ) {
		return getStatus( context ) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so during an expand isLoading,
	 * isSaving and isExpanding all return true.
	 */
	static boolean isLoading( ContextWrapper context ) {
		final PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving( ContextWrapper context ) {
		final PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The serializer is marked cancelled only when no save is in progress; the builder is
		// cancelled in any state if it is pending or running.
		if ( status != PlaylistStatus.SAVING ) {
			if ( serializer != null ) {
				if ( serializer.isPending() || serializer.isRunning()) {
					serializer.state = TaskState.CANCELLED;	
				}
			}	// if ( serializer != null )
		}	// if ( status != PlaylistStatus.SAVING ) {
		if ( playlistBuilder != null ) {
			if ( playlistBuilder.isPending() || playlistBuilder.isRunning() ) {
				playlistBuilder.cancel();	
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Dispatches on the action; each branch sets a starting status before doing work so observers
	 * see progress, then sets the outcome and broadcasts.
	 */
	@Override
	protected void onHandleIntent( Intent intent ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.LOAD".equals( action )) {
				setStatus( PlaylistStatus.LOADING );
				final String filename
						= intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
				final long maxAgeInMillis
						= intent.getLongExtra(
						"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L );
				if ( filename != null && !"".equals( filename )) {
					Playlist playlist = loadPlaylist( filename, maxAgeInMillis );
					// Any of three signals counts as a cancel: the flag, the serializer's state,
					// or a builder left cancelled by an earlier EXPAND. The result is
					// CANCELLED_LOADING and an ERROR broadcast even if a playlist was read.
					if ( !cancelled
							&& !(serializer != null ? serializer.isCancelled() : false )
							&& !(playlistBuilder != null ? playlistBuilder.isCancelled() : false )) {
						if ( playlist != null ) {
							broadcastLoaded( playlist, filename );
						} else {
							broadcastNotLoaded( filename );
						}
					} else {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			} else if ( "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.EXPAND".equals( action )) {
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist stubPlaylist
						= intent.getParcelableExtra(
						"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
				String  playlistID = null;
				Playlist playlist  = null;
				if ( stubPlaylist != null ) {
					playlistID = stubPlaylist.getPlaylistId();
					final int filesResID
							= intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0 );
					final int titlesResID
							= intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0 );
					final int descriptionsResID
							= intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					final int metaDataResID
							= intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					final String filename
							= intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" );
					// An empty filename turns saving off, but a null filename passes this test and
					// then fails in savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding
							= !"".equals( filename )
							&& intent.getBooleanExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
					// A cancel seen before building returns early, so no builder is created for
					// this request.
					if ( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, stubPlaylist.getPlaylistId() );
						return;
					} else {
						Resources resources = stubPlaylist != null? this.getResources(): null;
						if ( resources != null ) {
							playlistBuilder
									= new PlaylistBuilder( stubPlaylist.getPlaylistId(), stubPlaylist.getActivityClassName() );
							if ( playlistBuilder != null ) {
								final String[] files
										= resources.getStringArray( filesResID );
								final String[] titles
										= resources.getStringArray( titlesResID );
								final String[] descriptions
										= resources.getStringArray( descriptionsResID );
								final String[] metaData
										= resources.getStringArray( metaDataResID );
								// The stub's title, description, image URL and category are copied
								// first, then the tracks are added from the four resource arrays.
								playlist
										= playlistBuilder
										.setTitle( stubPlaylist.getTitle() )
										.setDescription( stubPlaylist.getDescription() )
										.setImageUrl( stubPlaylist.getImageUrl() )
										.setCategory( stubPlaylist.getCategory() )
										.addTracks( files, titles, descriptions, metaData )
										.build();
							}
						}
					}
					// a builder left over from an earlier request counts as well
					if ( playlistBuilder != null && playlistBuilder.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistID );
					} else if ( playlist != null ) {
						// EXPANDED is broadcast before the optional save, so receivers get the
						// playlist even if saving then fails.
						setStatus( PlaylistStatus.EXPANDED );
						broadcastExpanded( playlist );
						if ( saveAfterExpanding ) {
							savePlaylist( playlist, filename );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistID );
					}
				} else {
					// error in intent, playlist is null
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			} else if ( "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.SAVE".equals( action )) {
				// The payload is checked in savePlaylist, which sets ERROR_SAVING for a missing
				// playlist or filename.
				setStatus( PlaylistStatus.SAVING );
				final Playlist playlist = intent.getParcelableExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST" );
				savePlaylist(
						playlist,
						intent.getStringExtra( "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME" ));
			} else if ( "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.CANCEL".equals( action )) {
				// cancelling is handled in onStartCommand()
			}
		}
	}	// onHandleIntent()
	
	/**
	 * This runs on the main thread before the intent is queued, so a CANCEL takes effect while the
	 * worker is busy with another intent. The super call still queues CANCEL, and onHandleIntent
	 * does nothing with it.
	 */
	@Override
	public
	int onStartCommand( Intent intent, int flags, int startId ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( "andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.action.CANCEL".equals( action )) {
				cancelled = true;
				if ( serializer != null ) {
				     serializer.state = TaskState.CANCELLED;	
				}
				if ( playlistBuilder != null )
				     playlistBuilder.cancel();
				// This requests that the service stop, which leads to onDestroy and its own cancel
				// checks.
				stopSelf();
			}
		}
		return super.onStartCommand( intent, flags, startId );
	}

}	// class Radio30884_PlaylistManager
