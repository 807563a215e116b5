package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is an {@link IntentService} subclass for loading, expanding or saving a playlist
 * in the background.
 * <ul>
 * <li>
 * Broadcasts {@link #ACTION_LOADED} if a saved playlist was loaded, or {@link #ACTION_NOT_LOADED}
 * if it was not found, stale or could not be read.
 * </li><li>
 * Broadcasts {@link #ACTION_EXPANDED} if a playlist was successfully expanded.
 * </li><li>
 * Broadcasts {@link #ACTION_SAVED} if a playlist was successfully saved.
 * </li><li>
 * Broadcasts {@link #ACTION_ERROR} on errors and cancellations.
 * </li>
 * </ul>
 * The current {@link PlaylistStatus} is also stored in {@link SharedPreferences}.
 */
public class Radio30920_PlaylistManager extends IntentService {
	// ACTIONS
	/** Load a saved playlist. Broadcast {@link #ACTION_LOADED} or {@link #ACTION_NOT_LOADED} when done. */
	private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.action.LOAD";
	/** Expand a playlist. Broadcast {@link #ACTION_EXPANDED} when done. */
	private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.action.EXPAND";
	/** Save a playlist. Broadcast {@link #ACTION_SAVED} when done. */
	private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.action.SAVE";
	/** Cancel a running load or expansion. */
	private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.action.CANCEL";

	// PARAM Strings
	/**
	 * The playlist filename for the playlist itself, passed as a String with key:
	 * <code>EXTRA_FILENAME</code>. Also included in the broadcasts.
	 */
	private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	/**
	 * Maximum age of a playlist. Only used for {@link #ACTION_LOAD} actions. Default is one day,
	 * 86400000ms.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** Default constant is one day, 86400000ms. */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Playlist to be saved or expanded, and the Playlist carried by {@link #ACTION_LOADED} and
	 * {@link #ACTION_EXPANDED}.
	 */
	private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";

	/**
	 * Flag for the {@link #ACTION_EXPAND} action that requests that the Playlist be saved to
	 * <code>EXTRA_FILENAME</code> after expanding.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Resource IDs for playlist expansion.
	 */
	private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// BROADCAST Strings
	/** Error broadcast. Contains a {@link PlaylistStatus}.name() as a String passed with key:
	 * <code>EXTRA_STATUS</code>.
	 */
	private static final String ACTION_ERROR = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.ERROR";
	/**
	 * Playlist not loaded notification. Contains a {@link PlaylistStatus}.name() as a String passed
	 * with key: <code>EXTRA_STATUS</code>.
	 */
	private static final String ACTION_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// STATUS for ACTION_ERROR, ACTION_NOT_LOADED
	private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	/**
	 * Loaded saved {@link Playlist} broadcast. Contains a loaded {@link Playlist} flattened as a
	 * Parcelable passed with key: <code>EXTRA_PLAYLIST</code>.
	 */
	private static final String ACTION_LOADED = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Playlist expanded broadcast. Contains the expanded {@link Playlist} passed with key:
	 * <code>EXTRA_PLAYLIST</code> and its ID passed with key: <code>EXTRA_PLAYLIST_ID</code>.
	 */
	private static final String ACTION_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	// PLAYLIST_ID for ACTION_EXPANDED, ACTION_ERROR
	private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	/** Playlist saved broadcast. Contains a saved {@link Playlist} filename as a String passed with
	 * key: <code>EXTRA_FILENAME</code>. */
	private static final String ACTION_SAVED = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * These fields are volatile because onStartCommand() and onDestroy() run on the main thread,
	 * while onHandleIntent() runs on the IntentService worker thread. Cancellation written on one
	 * thread must be seen by the other.
	 */
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio30920_PlaylistManager() {
		super("Radio30920_PlaylistManager");
	}


	/**
	 * Sets a new current {@link PlaylistStatus} status and stores it in the {@link
	 * SharedPreferences} so that it can be read with {@link #getStatus(ContextWrapper)}.
	 *
	 * @param status The new {@link PlaylistStatus} status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final String PREFERENCES = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				final String PLAYLIST_STATUS = "STATUS";
				editor.putString(PLAYLIST_STATUS, status.name());
				// commit() writes synchronously, so a getStatus() call made right after this
				// returns already sees the new value. That is acceptable here because setStatus()
				// is called from the worker thread.
				editor.commit();
			}
		}
	}

	// return the current Playlist status from the SharedPreferences
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when nothing has been stored yet.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// This file name and key must match the ones in setStatus(), otherwise the status written
		// there is never read back.
		final String PREFERENCES = "andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager";
		final String PLAYLIST_STATUS = "STATUS";
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PLAYLIST_STATUS)) {
			// valueOf() throws IllegalArgumentException if the stored name is no longer a
			// PlaylistStatus constant. Renaming or removing a constant therefore breaks reading a
			// status saved earlier.
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	/**
	 * Loads a saved {@link Playlist} from local storage. If the saved Playlist is older than
	 * maxAgeMillis it is rejected as stale.
	 *
	 * @param filename     file name of the saved {@link Playlist} to load.
	 * @param maxAgeMillis maximum age in milliseconds of the saved {@link Playlist} to load.
	 * @return the loaded {@link Playlist} if valid or <code>null</code> if invalid or not found.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		// The serializer is kept in a field so that ACTION_CANCEL and onDestroy() can flag it
		// while this method is running.
		serializer = new PlaylistSerializer();
		if (serializer != null) {
			try {
				// The time is taken before open(), so the age is measured from when the load
				// started rather than from when reading finished.
				long loadTime = System.currentTimeMillis();
				serializer.open(this, filename);
				// If the serializer was cancelled or failed, no playlist is returned and the
				// status is left as the caller set it. onHandleIntent() then reports the
				// cancellation or sends ACTION_NOT_LOADED.
				if (!serializer.isCancelled() && !serializer.isFailed()) {
					long age = loadTime - serializer.timestamp;
					// A maxAgeMillis of 0 or less turns the staleness check off. A negative age
					// means the saved timestamp is later than now, which is also treated as stale.
					// With the default of 86400000ms, a file saved 90000000ms ago is rejected,
					// while one saved 3600000ms ago is loaded.
					if (maxAgeMillis > 0L && ( age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = serializer.readPlaylist(this);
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
		return loadedPlaylist;
	}

	private void broadcastError(String filename, String playlistID) {
		// ACTION_ERROR
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reports whatever status was set last, so callers must call setStatus() before
		// calling this method.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(intent);
	}

	/**
	 * Save a {@link Playlist} to local storage.
	 * Handle action <code>ACTION_SAVE</code> in the provided background thread with the provided
	 * parameter: <code>EXTRA_PLAYLIST</code>. If saving succeeds then
	 * <code>ACTION_SAVED</code> is broadcast, otherwise <code>ACTION_ERROR</code>.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		// Quit immediately if playlist is invalid or there's no filename
		if (playlistToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// save internally & broadcast status
		serializer = new PlaylistSerializer(playlistToSave);
		if (serializer == null) {
			return;
		}
		try {
			serializer.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Playlist saved! - Broadcast ACTION_SAVED & return
		Intent saved = new Intent();
		saved.setAction(ACTION_SAVED);
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(saved);
	}

	/**
	 * See whether the stored Playlist status is currently expanding.
	 *
	 * @param contextWrapper context used to read the stored status.
	 * @return true if playlist is currently expanding, else false.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These checks read the stored status, not the running instance. They therefore report the
		// last value written, even after the service has stopped.
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * See whether the stored Playlist status is currently loading or expanding.
	 *
	 * @param contextWrapper context used to read the stored status.
	 * @return true if playlist is currently loading or expanding, else false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * See whether the stored Playlist status is currently saving or expanding.
	 *
	 * @param contextWrapper context used to read the stored status.
	 * @return true if playlist is currently saving or expanding, else false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Flag running work as cancelled; a save in progress is not cancelled.
		if (status != PlaylistStatus.SAVING && serializer != null &&
				( serializer.isRunning() || serializer.isPending() )) {
			// The state is set directly, so onHandleIntent() will see isCancelled() once the
			// current step returns.
			serializer.state = TaskState.CANCELLED;
		}
		if (builder != null && (builder.isRunning() || builder.isPending() )) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (serializer != null) {
					serializer.state = TaskState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// stopSelf() without a start ID stops the service even if intents are still
				// queued. When IntentService is destroyed its worker looper quits, so those
				// pending intents are never handled.
				this.stopSelf();
			}
		}
		// ACTION_CANCEL is still passed to super, so it is also queued for onHandleIntent(), where
		// it does nothing. The flags above are set first, so the task that is already running sees
		// them without waiting in the queue.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load a saved Playlist, Broadcast:
				// On Success: ACTION_LOADED
				// Not found, stale or unreadable: ACTION_NOT_LOADED
				// On missing filename or cancellation: ACTION_ERROR
				setStatus(PlaylistStatus.LOADING);
				// Retrieve the filename and maxAgeMillis
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				// Quit if there's no filename
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked after the load returns, so a cancel that arrives during
				// loading wins over a successfully read playlist.
				if (cancelled || (serializer != null && serializer.isCancelled()) ||
						(builder != null && builder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (loadedPlaylist != null) {
					// Playlist loaded successfully, broadcast ACTION_LOADED
					Intent loaded = new Intent();
					loaded.setAction(ACTION_LOADED);
					loaded.addCategory(Intent.CATEGORY_DEFAULT);
					if (loadedPlaylist != null) {
						loaded.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
						loaded.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(loaded);
					}
				} else {
					// Playlist not loaded successfully, broadcast ACTION_NOT_LOADED
					Intent notLoaded = new Intent();
					notLoaded.setAction(ACTION_NOT_LOADED);
					notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
					notLoaded.putExtra(EXTRA_STATUS, this.status.name());
					notLoaded.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notLoaded);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand a Playlist, Broadcast:
				// On Success: ACTION_EXPANDED, optionally followed by saving
				// On Error or cancellation: ACTION_ERROR
				setStatus(PlaylistStatus.EXPANDING);
				// Quit if no Playlist was passed
				Playlist playlistToExpand = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistID = playlistToExpand.getId();
				// All four resource IDs are required. 0 is never a valid resource ID, so
				// getStringArray() below would throw Resources.NotFoundException if any of them
				// were left out.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				// Retrieve the filename
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Retrieve whether the Playlist should be saved after expanding
				boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.getId());
					return;
				}
				else if (playlistToExpand != null) {
					// Rebuild the Playlist from the string array resources
					Resources resources = getResources();
					if (resources != null) {
						// The builder is kept in a field so that ACTION_CANCEL and onDestroy() can
						// cancel a build that is in progress.
						builder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());
						if (builder != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expandedPlaylist = builder
									.setTitle(playlistToExpand.getTitle())
									.setImageUrl(playlistToExpand.getImageUrl())
									.setCategory(playlistToExpand.getCategory())
									.setDescription(playlistToExpand.getDescription())
									.setTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				// A cancelled build is reported as a cancellation even if build() returned a
				// playlist.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Broadcast ACTION_EXPANDED
					Intent expanded = new Intent();
					expanded.setAction(ACTION_EXPANDED);
					expanded.addCategory(Intent.CATEGORY_DEFAULT);
					if (expandedPlaylist != null) {
						expanded.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
						expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(expanded);
					}
					// optionally save the expanded Playlist
					if (saveAfterExpanding) {
						// Saving happens only after ACTION_EXPANDED has been sent, so receivers
						// always get the expanded playlist before ACTION_SAVED or ACTION_ERROR.
						// The status then moves from EXPANDED to SAVING.
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save a Playlist, Broadcast:
				// On Success: ACTION_SAVED
				// On Error: ACTION_ERROR
				setStatus(PlaylistStatus.SAVING);
				// see if a Playlist was passed to save
				Playlist extra = intent.getParcelableExtra(EXTRA_PLAYLIST);
				// Retrieve the filename
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(extra, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}
}
