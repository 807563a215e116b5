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
 * This class manages playlist tasks such as loading saved playlists, 
 * building (expanding) a playlist from resource arrays, saving a playlist, 
 * and broadcasting events. The current status is kept in shared preferences.
 */
public class Radio30899_PlaylistManager extends IntentService {
	private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder playlistBuilder;
	private volatile boolean cancelled;
	/**
	 * Last status set by this instance. The shared preference holds the value seen across
	 * instances.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// =========================================================================
	// PRIVATE METHODS
	// =========================================================================

	/**
	 * Load a specified playlist from local storage. Returns null if no playlist 
	 * can be loaded.
	 * 
	 * @param filename Name of playlist file to load.
	 * @param maxAge Maximum age in milliseconds; zero or less accepts any age.
	 * @return Loaded playlist, or null if loading failed or playlist is stale.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null) {
			try {
				// The time is taken before loading, so the time spent reading the file does not
				// count toward the playlist's age.
				long currentTime = System.currentTimeMillis();
				playlistSerializer.open(this, filename);
				// If the serializer was cancelled or failed, no status is set here and null is
				// returned, so the status stays LOADING.
				if (!playlistSerializer.isCancelled() && !playlistSerializer.isFailed()) {
					long age = 
							currentTime - playlistSerializer.timestamp;
					// A positive maxAge turns on the staleness check. A saved time later than now
					// (negative age) is also rejected. For example, with maxAge 86400000 (24 h), a
					// file saved 90000000 ms ago has age > maxAge, so it is marked STALE and null
					// is returned.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistSerializer.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// =========================================================================
	// STATIC METHODS
	// =========================================================================
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when no status has ever been stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			// valueOf() accepts only exact constant names, so the stored string must be one
			// written by setStatus().
			status = PlaylistStatus.valueOf(settings.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Reads the shared preference, so it reflects whichever instance last set the status.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		if (PlaylistStatus.EXPANDING == getStatus(contextWrapper)) {
			result = true;
		}
		return result;
	}

	/**
	 * True while a load or an expansion is under way.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		PlaylistStatus status = getStatus(contextWrapper);
		if (PlaylistStatus.LOADING == status || 
				PlaylistStatus.EXPANDING == status) {
			result = true;
		}
		return result;
	}

	/**
	 * True while a save or an expansion is under way.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		PlaylistStatus status = getStatus(contextWrapper);
		if (PlaylistStatus.SAVING == status || 
				PlaylistStatus.EXPANDING == status) {
			result = true;
		}
		return result;
	}

	
	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public Radio30899_PlaylistManager() {
		super("Radio30899_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A serializer is not cancelled while SAVING, so a save in progress is left to finish. The
		// builder is cancelled regardless.
		if (PlaylistStatus.SAVING != status && playlistSerializer != null) {
			if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {
				playlistSerializer.state = TaskState.CANCELLED;
			}
		}
		if (playlistBuilder != null) {
			if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
				playlistBuilder.cancel();
			}
		}		
		super.onDestroy();
	}

	/**
	 * Called on the worker thread with the intent that started the service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.LOAD".equals(action)) {
				// =========================
				// Action: LOAD PLAYLIST FILE
				// =========================
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
						"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours.
				final long maxAge = intent.getLongExtra(
						"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				// A missing or empty filename fails before any file access. A null filename is
				// left out of the error broadcast.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = null;
					loadedPlaylist = loadSavedPlaylist(filename, maxAge);
					// CANCEL is handled on the main thread in onStartCommand while this runs on
					// the worker thread. The volatile fields make the flags visible here.
					// Cancellation wins even if a playlist was loaded.
					if (cancelled || (playlistSerializer != null &&
							playlistSerializer.isCancelled())	|| 
							(playlistBuilder != null && 
							playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							broadcastLoaded(loadedPlaylist, filename);
						} else {
							// The STATUS extra tells receivers why: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING after a failed or cancelled read.
							broadcastNotLoaded(filename);
						}
					}
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.EXPAND".equals(action)) {
				// =========================
				// Action: BUILD PLAYLIST FROM RESOURCE ARRAYS
				// =========================
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				String playlistID = null;
				int filesResID = 0;
				int titlesResID = 0;
				int descriptionsResID = 0;
				int trackTypesResID = 0;
				String destPlaylistFilename = null;
				boolean saveAfterExpanding = false;
				// Without a playlist extra nothing can be built, and the error carries neither
				// filename nor ID.
				Playlist playlistToExpand = intent.getParcelableExtra(
						"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (playlistToExpand != null) {
					playlistID = playlistToExpand.getId();
					filesResID = intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResID = intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResID = intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResID = intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					destPlaylistFilename = intent.getStringExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					if (!"".equals(destPlaylistFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else {
						if (playlistToExpand != null) {
							Resources resources = getResources();
							if (resources != null) {
								playlistBuilder = new PlaylistBuilder(
										playlistToExpand.getId(), playlistToExpand.getActivityClassName());
								if (playlistBuilder != null) {
									// Each of the four resource IDs must name a string array; the
									// default of 0 names none.
									String[] files = resources.
											getStringArray(filesResID);
									String[] titles = resources.
											getStringArray(titlesResID);
									String[] descriptions = resources.
											getStringArray(descriptionsResID);
									String[] trackTypes = resources.
											getStringArray(trackTypesResID);
									expandedPlaylist = playlistBuilder.
											setTitle(playlistToExpand.getTitle()).setDescription(playlistToExpand.getDescription()).
											setCategory(playlistToExpand.getCategory()).setImageUrl(playlistToExpand.getImageUrl()).
											addTracks(files, titles, descriptions, 
													trackTypes).build();
								}
							}
						}
					}
					// Builder cancellation is checked before the result, so a cancelled build
					// reports CANCELLED_EXPANDING even if build() returned a playlist.
					if (playlistBuilder != null 
							&& playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						// EXPANDED is broadcast before saving. savePlaylist then moves the status
						// to SAVING and on to SAVED or ERROR_SAVING, with its own broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, destPlaylistFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.SAVE".equals(action)) {
				// =========================
				// Action: SAVE PLAYLIST TO FILE
				// =========================
				setStatus(PlaylistStatus.SAVING);
				Playlist playlistToSave = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, filename);
			} else if("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.CANCEL".equals(action)) {
				// =========================
				// Action: CANCEL
				// =========================
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is acted on here rather than in onHandleIntent so it takes effect at once,
			// instead of waiting in the queue behind the running task.
			if("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.action.CANCEL".equals(action)) {
			    // =========================
			    // Action: CANCEL
			    // =========================
			    cancelled = true;
			    if (playlistSerializer != null) {
			    	playlistSerializer.state = TaskState.CANCELLED;
			    }
			    if (playlistBuilder != null) {
			    	playlistBuilder.cancel();
			    }
			    stopSelf();
			}
		}
		// The CANCEL intent is still queued by the superclass and later reaches the empty CANCEL
		// branch in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Save a playlist to storage. Broadcasts an error if the playlist or 
	 * filename is invalid or saving fails.
	 * 
	 * @param playlist Playlist to save.
	 * @param filename Name of the file to save to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, goes straight to the failure path below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistSerializer = new PlaylistSerializer(playlist);
			if (playlistSerializer != null) {
				try {
					playlistSerializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					// Returning here skips the shared failure path.
					return; // SUCCESS
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// FAILURE
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Set current playlist status to a given value and store in shared 
	 * preferences. Note that a status set here is not necessarily the same as 
	 * the status obtained in particular instance of this asynchronously run
	 * class, as a previous object instance may have executed in a background 
	 * thread. Use getStatus() to get the current status value.
	 * 
	 * @param status New status value
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is updated first so the broadcasts that follow read the new status.
		this.status = status;
		SharedPreferences settings = this.getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so getStatus() called from another component sees
				// the new value at once.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast that a playlist was loaded successfully.
	 * 
	 * @param playlist The Playlist object that was loaded.
	 * @param filename The filename of the loaded playlist.
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent i = new Intent();
			i.setAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_LOADED");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
			i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(i);
		}
	}

	/**
	 * Broadcast that a playlist was not loaded.
	 * 
	 * @param filename Filename of playlist that was requested.
	 */
	private void broadcastNotLoaded(String filename) {
		Intent i = new Intent();
		i.setAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers use the status name to tell stale, missing and failed loads apart.
		i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
		i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	/**
	 * Broadcast that a playlist was built successfully.
	 * 
	 * @param playlist The built Playlist object.
	 */
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent i = new Intent();
			i.setAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
			i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			sendBroadcast(i);
		}
	}

	/**
	 * Broadcast that a playlist was successfully saved.
	 * 
	 * @param filename Filename of saved file.
	 */
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.PLAYLIST_SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(i);
	}
	
	/**
	 * STATUS is always sent. FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent i = new Intent();
		i.setAction("andromeda.galaxy.top.hindi.de.Radio30899.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			i.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(i);
	}	
	
}
