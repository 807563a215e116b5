/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast. A load opens a serialized playlist file, compares its
 * timestamp with a maximum age, and reads it only when it is fresh. An expand builds a full
 * playlist from four string-array resources and can chain straight into a save. Each step records
 * a PlaylistStatus both in a field and in private SharedPreferences, so other components can poll
 * it through the static helpers. A cancel intent is caught on the main thread and flags the
 * current serializer and builder, which the handlers check after their work returns.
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

public class Radio30903_PlaylistManager extends IntentService {
	/**
	 * Actions this service accepts. CANCEL is acted on in onStartCommand and the others in
	 * onHandleIntent.
	 */
	public static final String action_LOAD = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.action.LOAD";
	public static final String action_SAVE = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.action.SAVE";
	public static final String action_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.action.EXPAND";
	public static final String action_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.action.CANCEL";
	
	public static final String extra_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	public static final String extra_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	public static final String extra_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String extra_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	public static final String extra_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Resource ids of the four string arrays that expansion reads: files, titles, descriptions and
	 * track types.
	 */
	public static final String extra_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	public static final String extra_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	public static final String extra_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String extra_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Actions of the result broadcasts. ERROR and NOT_LOADED carry the status name under
	 * extra_STATUS.
	 */
	public static final String broadcast_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String broadcast_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String broadcast_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String broadcast_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String broadcast_ERROR = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.ERROR";
	
	public static final String extra_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	
	/**
	 * Preferences file and key that hold the name of the last status set, read back by getStatus.
	 */
	public static final String PREFERENCES_NAME = "andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager";
	public static final String PREFERENCES_STATUS_KEY = "STATUS";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus		status						= PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so afterwards every later load or expand in
	 * this instance is reported as cancelled.
	 */
	private volatile boolean			cancelled;
	
	/**
	 * Keep the latest serializer and builder so that a cancel from the main thread can reach them.
	 * Each is replaced by the next request and never cleared.
	 */
	private volatile PlaylistSerializer	serializer;
	private volatile PlaylistBuilder	builder;
	
	public Radio30903_PlaylistManager () {
		super("Radio30903_PlaylistManager");
	}
	
	
	@Override
	public void onCreate () {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy () {
		// A serializer still pending or running is cancelled unless the status says SAVING, so a
		// write in progress is left to finish.
		if (status != PlaylistStatus.SAVING && serializer != null) {
			if (serializer.isPending() || serializer.isRunning()) { serializer.state = TaskState.CANCELLED; }
		}
		if (builder != null) {
			if (builder.isPending() || builder.isRunning()) { builder.cancel(); }
		}
		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			// Handled here because onStartCommand runs right away on the main thread, while
			// onHandleIntent would see this intent only after the running request ended. The
			// intent is still queued and later ignored there.
			if (action_CANCEL.equals(action)) {
				cancelled = true;
				if (serializer != null) { serializer.state = TaskState.CANCELLED; }
				if (builder != null) { builder.cancel(); }
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	protected void onHandleIntent (final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (action_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(extra_FILENAME);
				// When the extra is absent the default is 86400000 ms, which is 24 hours.
				final long maxAgeInMilliseconds = intent.getLongExtra(extra_MAX_AGE_MILLISECS, 86400000L);
				
				handleLoading(filename, maxAgeInMilliseconds);
			}
			else if (action_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlistToExpand = intent.getParcelableExtra(extra_PLAYLIST);
				
				if (playlistToExpand != null) {
					final String playlistId = playlistToExpand.getId();
					final int filesResId = intent.getIntExtra(extra_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(extra_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(extra_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(extra_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(extra_FILENAME);
					// An empty filename turns saving off, but a null one does not. With the flag
					// set, handleSaving then rejects the null name and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(extra_SAVE_AFTER_EXPANDING, false);
					
					handleExpanding(playlistToExpand, playlistId, filesResId, titlesResId, descriptionsResId, trackTypesResId, filename, saveAfterExpanding);
				}
				else { setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, null); }
			}
			else if (action_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(extra_PLAYLIST);
				final String filename = intent.getStringExtra(extra_FILENAME);
				
				handleSaving(playlist, filename);
			}
			else if (action_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
	
	/**
	 * Cancellation is checked only after loadPlaylist returns, and it wins over any result. A
	 * cancelled builder left from an earlier expand in this instance also counts. Otherwise a
	 * non-null playlist is broadcast as LOADED, and anything else as NOT_LOADED with the status
	 * that loadPlaylist set.
	 */
	private void handleLoading (final String filename, final long maxAgeInMilliseconds) {
		Playlist playlist = null;
		// A null or empty filename fails before any file access.
		if (filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
		}
		else {
			playlist = loadPlaylist(filename, maxAgeInMilliseconds);
			if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				if (playlist != null) {
					broadcastLoaded(playlist, filename);
				}
				else {
					broadcastNotLoaded(playlist, filename);
				}
			}
		}
	}
	
	
	private void handleExpanding (final Playlist playlistToExpand, final String playlistId, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId, final String filename, final boolean saveAfterExpanding) {
		Playlist expandedPlaylist = null;
		
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistToExpand.getId());
			return;
		}
		else {
			if (playlistToExpand != null) {
				final Resources resources = getResources();
				if (resources != null) {
					// Stored in the field before building so that a cancel from the main thread
					// can stop it while build runs.
					builder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());
					if (builder != null) {
						// A missing resource extra arrives as 0. getStringArray throws
						// Resources.NotFoundException for an id that does not exist, and nothing
						// here catches it.
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						expandedPlaylist = builder.setTitle(playlistToExpand.getTitle()).setCategory(playlistToExpand.getCategory()).setDescription(playlistToExpand.getDescription()).setImageUrl(playlistToExpand.getImageUrl()).setTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
		}
		
		// Checked after build returns: a cancelled builder wins over any playlist it produced.
		if (builder != null && builder.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		}
		else {
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				broadcastExpanded(expandedPlaylist);
				
				// The save runs on the same worker thread after EXPANDED is broadcast, so
				// listeners get EXPANDED before SAVED or ERROR.
				if (saveAfterExpanding) {
					handleSaving(expandedPlaylist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
	}
	
	
	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING with no file access.
	 */
	private void handleSaving (final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Set again because the call chained from handleExpanding arrives with status
			// EXPANDED, and onDestroy looks for SAVING to leave the write running.
			setStatus(PlaylistStatus.SAVING);
			serializer = new PlaylistSerializer(playlist);
			
			if (serializer == null) { return; }
			try {
				serializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
			catch (final IOException ioe) {
				// Only an IOException is turned into ERROR_SAVING. Other exceptions propagate out
				// of the handler.
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	
	/**
	 * Returns a playlist only when the file opens, the serializer is neither cancelled nor failed,
	 * and the timestamp is within the limit. Every other path returns null. The early return for
	 * cancelled or failed leaves the status at LOADING, and the others set STALE, NOT_FOUND or
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist (final String filename, final long maxAgeInMilliseconds) {
		Playlist playlist = null;
		
		serializer = new PlaylistSerializer();
		if (serializer != null) {
			try {
				// Taken before opening, so the time spent opening does not add to the age.
				final long now = System.currentTimeMillis();
				serializer.open(this, filename);
				
				if (serializer.isCancelled() || serializer.isFailed()) { return playlist; }
				final long ageInMilliseconds = now - serializer.timestamp;
				// && binds tighter than ||, so a limit of zero or less accepts any age. Otherwise
				// the age must lie between 0 and the limit, inclusive. Example: a timestamp 1000
				// ms old with a limit of 86400000 is fresh. A timestamp 5000 ms in the future
				// gives an age of -5000 and is stale.
				if (maxAgeInMilliseconds <= 0 || ageInMilliseconds >= 0 && ageInMilliseconds <= maxAgeInMilliseconds) {
					playlist = serializer.readPlaylist(this);
					// FRESH is set even when readPlaylist returns null, and handleLoading then
					// broadcasts NOT_LOADED with status FRESH.
					setStatus(PlaylistStatus.FRESH);
				}
				else {
					setStatus(PlaylistStatus.STALE);
				}
			}
			catch (final FileNotFoundException fnfe) {
				// A missing file gets its own status, NOT_FOUND, apart from other read errors.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * Sends nothing for a null playlist.
	 */
	private void broadcastLoaded (final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(broadcast_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(extra_PLAYLIST, playlist);
			intent.putExtra(extra_FILENAME, filename);
			sendBroadcast(intent);
		}
	}
	
	
	/**
	 * The playlist argument is not put in the intent. The status name tells receivers why loading
	 * failed.
	 */
	private void broadcastNotLoaded (final Playlist playlist, final String filename) {
		final Intent intent = new Intent();
		intent.setAction(broadcast_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extra_STATUS, status.name());
		intent.putExtra(extra_FILENAME, filename);
		sendBroadcast(intent);
	}
	
	
	private void broadcastExpanded (final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(broadcast_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(extra_PLAYLIST, playlist);
			intent.putExtra(extra_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}
	
	
	private void broadcastSaved (final String filename) {
		final Intent intent = new Intent();
		intent.setAction(broadcast_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extra_FILENAME, filename);
		sendBroadcast(intent);
	}
	
	
	/**
	 * The status name is always included. The filename and id are added only when they are
	 * non-null.
	 */
	private void broadcastError (final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(broadcast_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extra_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(extra_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(extra_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	
	/**
	 * Reads the persisted status for callers outside the service, and gives UNKNOWN when the key
	 * is absent. valueOf throws IllegalArgumentException if the stored string is not a constant
	 * name.
	 */
	static PlaylistStatus getStatus (final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFERENCES_STATUS_KEY)) {
			status = PlaylistStatus.valueOf(preferences.getString(PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	
	static boolean isExpanding (final ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading (final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * EXPANDING also counts as saving.
	 */
	static boolean isSaving (final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * Updates the field and the preferences. commit writes synchronously on the worker thread, so
	 * a status read after the next broadcast already sees the new value.
	 */
	private void setStatus (final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}
}
