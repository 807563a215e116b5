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
 * An {@link IntentService} subclass to load and save <code>Playlist</code>s in the background.
 */
public class Radio30890_PlaylistManager extends IntentService {
	private static final  String PKG_NAME = "andromeda.galaxy.top.hindi.de";
	private static final  String SHARED_PREFS_NAME = PKG_NAME + ".Radio30890.PlaylistManager";
	private static final  String STATUS_PREFS_KEY = "STATUS";

	private static final String ACTION_LOAD = PKG_NAME + ".Radio30890.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = PKG_NAME + ".Radio30890.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = PKG_NAME + ".Radio30890.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = PKG_NAME + ".Radio30890.PlaylistManager.action.CANCEL";

	static final String ACTION_PLAYLIST_LOADED = PKG_NAME + ".Radio30890.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED = PKG_NAME + ".Radio30890.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_SAVED = PKG_NAME + ".Radio30890.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String ACTION_PLAYLIST_NOT_LOADED = PKG_NAME + ".Radio30890.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_ERROR = PKG_NAME + ".Radio30890.PlaylistManager.broadcast.ERROR";

	/**
	 * Broadcast Intent extra containing an expanded <code>Playlist</code>...
	 */
	static final String EXTRA_PLAYLIST = PKG_NAME + ".PlaylistManager.extra.PLAYLIST";

	/**
	 * Broadcast Intent extra containing the PlaylistManager status...
	 */
	static final String EXTRA_STATUS = PKG_NAME + ".PlaylistManager.extra.STATUS";

	/**
	 * Intent extra containing the maximum age of the <code>Playlist</code> to load, in milliseconds (long)...
	 */
	private static final String EXTRA_MAX_AGE_MILLIS = PKG_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Intent extra (boolean) a flag to indicate whether or not to save the expanded <code>Playlist</code> after expanding.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PKG_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Intent extra containing the filename of the serialized <code>Playlist</code> to load or save...
	 */
	static final String EXTRA_FILENAME = PKG_NAME + ".PlaylistManager.extra.FILENAME";

	/**
	 * Intent extra containing an ID that uniquely identifies the expanded
	 * <code>Playlist</code> returned in a playlist expansion Intent...
	 */
	static final String EXTRA_PLAYLIST_ID = PKG_NAME + ".PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Intent extra containing the resource ID of the track filenames to expand the
	 * <code>Playlist</code> with...
	 */
	static final String EXTRA_FILES_RES_ID = PKG_NAME + ".PlaylistManager.extra.FILES_RES_ID";

	/**
	 * Intent extra containing the resource ID of the track titles to expand the
	 * <code>Playlist</code> with...
	 */
	static final String EXTRA_TITLES_RES_ID = PKG_NAME + ".PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * Intent extra containing the resource ID of the track descriptions to expand the
	 * <code>Playlist</code> with...
	 */
	static final String EXTRA_DESCRIPTIONS_RES_ID = PKG_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * Intent extra containing the resource ID of the track types to expand the
	 * <code>Playlist</code> with...
	 */
	static final String EXTRA_TRACK_TYPES_RES_ID = PKG_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** The current status of the PlaylistManager. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio30890_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio30890_PlaylistManager");
	}

	/**
	 * These fields are written on the main thread by handleCancel() and onDestroy() and read on
	 * the worker thread, so they are volatile. Once set, cancelled stays true for the life of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;

	/** Check if the PlaylistManager is currently expanding a playlist... */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/** Check if the PlaylistManager is currently loading a playlist... */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// Expansion counts as loading because it builds a playlist.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/** Check if the PlaylistManager is currently saving a playlist... */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// Expansion also counts as saving because it may end in a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Get the actual status of the PlaylistManager from the shared preferences.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_PREFS_KEY)) {
			String statusString = sharedPreferences.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save that is already under way is left to finish when the service is destroyed.
		// Pending or running loads and builds are cancelled.
		if(status != PlaylistStatus.SAVING && serializer != null && (serializer.isPending() || serializer.isRunning()))
			serializer.state = TaskState.CANCELLED;
		if(builder != null && (builder.isPending() || builder.isRunning()))
			builder.cancel();

		super.onDestroy();
	}

	/**
	 * Performs the requested action on the service's worker thread.
	 *
	 * @param intent the {@link Intent} to handle
	 * @see IntentService
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);	// default = 24 hrs
				handleLoading(filename, maxAge);
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				handleExpanding((Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST),
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0),
						intent.getStringExtra(EXTRA_FILENAME),
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			}
			else if (ACTION_SAVE.equals(action)) {
				handleSaving((Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST),
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!= null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				handleCancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** Save the playlist to a serialized file... */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips serialization and ends in
		// ERROR_SAVING, the same result as an IOException.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			serializer = new PlaylistSerializer(playlist);
			if (serializer == null)
				return;
			try {
				serializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Only a successful save returns early. Every other path falls through to the
				// error broadcast below.
				broadcastSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Load the serialized <code>Playlist</code> from file.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		serializer = new PlaylistSerializer();
		if(serializer != null) {
			try {
				// The time is taken before the file is opened, so slow file access adds to the
				// measured age.
				long currentTime = System.currentTimeMillis();
				serializer.open(this, filename);
				// If the serializer was cancelled or failed, null is returned and the status is
				// left as it was.
				if (!serializer.isCancelled() && !serializer.isFailed()) {
					long ageOfFile = currentTime - serializer.timestamp;
					// A maxAge of 0 or less turns off the freshness check. A negative age means
					// the timestamp is in the future, and that also counts as stale. With the
					// default of 86400000 ms, a file saved 25 hours ago is 90000000 ms old. It is
					// rejected as STALE and null is returned.
					if ((maxAge > 0) && (ageOfFile < 0 || ageOfFile > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = serializer.readPlaylist(this);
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

	private void handleCancel() {
		cancelled = true;
		if(serializer != null)
			serializer.state = TaskState.CANCELLED;
		if(builder != null)
			builder.cancel();
	}

	/** Load a serialized <code>Playlist</code> from the file system... */
	private void handleLoading(String filename, long maxAgeMillis) {
		if (filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		}

		Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
		// Cancellation is checked after the load and takes priority. Even a playlist that loaded
		// successfully is reported as CANCELLED_LOADING.
		if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		}
		else {
			if (playlist != null) {
				broadcastLoaded(playlist, filename);
			}
			else {
				// The status extra tells receivers why nothing was loaded, for example STALE,
				// NOT_FOUND or ERROR_LOADING.
				broadcastNotLoaded(filename);
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString(STATUS_PREFS_KEY, status.name());
				// commit() writes synchronously, so the stored status is already updated when the
				// broadcast that follows is sent.
				sharedPreferencesEditor.commit();
			}
		}
	}

	/**
	 * Handle action ExpandPlaylist in the provided background thread with the
	 * provided parameters.
	 */
	private void handleExpanding(Playlist playlist, int filesResId, int titlesResId,
								 int descriptionsResId, int trackTypesResId,
								 String filename, boolean saveAfterExpanding) {
		if (playlist == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
		// A null filename keeps the save flag as it is. savePlaylist() then rejects the null
		// filename and reports ERROR_SAVING.
		String playlistId = playlist.getId();
		// saving needs a non-empty filename
		saveAfterExpanding = !"".equals(filename) && saveAfterExpanding;
		Playlist expandedPlaylist = null;
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.getId());
			return;
		}
		else {
			Resources resources = this.getResources();
			if (resources != null) {
				builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
				if (builder != null) {
					// Each resource ID must name a string array. The extras default to 0 when they
					// are absent.
					String[] fileArray = resources.getStringArray(filesResId);
					String[] titleArray = resources.getStringArray(titlesResId);
					String[] descriptionArray = resources.getStringArray(descriptionsResId);
					String[] typeArray = resources.getStringArray(trackTypesResId);
					expandedPlaylist = builder.title(playlist.getTitle()).setImageUrl(playlist.getImageUrl()).setCategory(playlist.getCategory()).
										  setDescription(playlist.getDescription()).addTracks(fileArray, titleArray, descriptionArray, typeArray).build();
				}
			}
		}

		// A cancelled builder takes priority over any playlist it returned.
		if (builder != null && builder.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		}
		else if (expandedPlaylist != null) {
			setStatus(PlaylistStatus.EXPANDED);
			// The expanded playlist is broadcast before it is saved, so receivers get it even if
			// the save fails afterwards.
			broadcastExpanded(expandedPlaylist);
			if (saveAfterExpanding)
				savePlaylist(expandedPlaylist, filename);
		}
		else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
		}
	}

	/**
	 * Handle action SavePlaylist in the provided background thread with the
	 * provided parameters.
	 */
	private void handleSaving(Playlist playlist, String filename) {

		// SAVING is set before the arguments are checked, so isSaving() reports true until
		// savePlaylist() records SAVED or ERROR_SAVING.
		setStatus(PlaylistStatus.SAVING);
		savePlaylist(playlist, filename);
	}

	/** A serialized <code>Playlist</code> has been loaded. */
	private void broadcastLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}


	/** A playlist has been expanded. */
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	/** A <code>Playlist</code> has been serialized to storage. */
	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	/** Could not load the requested <code>Playlist</code> from storage. */
	private void broadcastNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra carries the status name. A receiver can turn it back into the enum with
		// PlaylistStatus.valueOf.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// The filename and playlist ID extras are added only when they are known, so receivers
		// must allow for either one being absent.
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isBusy(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper).isBusy();
	}
}
