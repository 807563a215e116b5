/*
 * Runs playlist loading, expanding and saving as an IntentService, so each request intent is
 * handled in turn on one worker thread by onHandleIntent, which picks the job from the intent
 * action and reports the outcome through broadcasts. The current PlaylistStatus is kept in a
 * volatile field and also written to a private SharedPreferences file on every change, so the
 * static helpers can read it from other components without talking to the service. A cancel intent
 * is caught in onStartCommand on the main thread instead; it raises a flag, cancels the active
 * serializer or builder, and stops the service. The PlaylistSerializer and PlaylistBuilder in use
 * are kept in fields so that both threads can reach them.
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

/**
 * LOADING, EXPANDING, SAVING
 *
 * Uses {@link IntentService} to invoke asynchronous operations on a background thread.<br>
 * Each action is requested, with its parameters, by a separate call to {@link Context#startService}.<br>
 * A service is destroyed as soon as possible after completing its job.
 *
 */
public class Radio30869_PlaylistManager extends IntentService {


	
	// Intent actions
	private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.action.SAVE";
	/**
	 * Matched in onStartCommand rather than in onHandleIntent, because the worker thread may still
	 * be busy with an earlier request and would only see the cancel after that request ends.
	 */
	private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.action.CANCEL";

	// Intent broadcast actions
	public static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Extra data keys
	private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Read with a default of 86400000 ms, which is 24 hours; a value of 0 or less turns the
	 * staleness check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Name of the worker thread
	private static final String SERVICE_NAME = "Radio30869_PlaylistManager";
	// Prefs key to store the last known PlaylistStatus
	private static final String PLAYLIST_MANAGER_STATUS = "STATUS";
	
	
	/**
	 * Volatile because the worker thread writes it, while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus	status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread by handleCancelling and read by the worker; once set, it stays set
	 * for the life of this service instance.
	 */
	private volatile boolean	cancelled;
	private volatile PlaylistBuilder	playlistBuilder;
	private volatile PlaylistSerializer	playlistSerializer;
	
	

	
	/**
	 * Constructor
	 */
	public Radio30869_PlaylistManager() {

		super(SERVICE_NAME);
	}

	
	
	@Override
	public void onCreate() {

		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {

				handleCancelling();
			}
		}

		// The super call queues the intent for onHandleIntent, so a cancel intent also reaches
		// that method, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	public void onDestroy() {

		// A serializer is left alone while the status is SAVING, so a save in progress can finish
		// its write; a builder is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {

			if (playlistSerializer != null) {

				if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {

					playlistSerializer.state = TaskState.CANCELLED;
				}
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
	 * Starting point for asynchronous operations, launched via {@link Context#startService(Intent)}.
	 * 
	 * 
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			String action = intent.getAction();

			// load the playlist
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;

				if (filename != null && !"".equals(filename)) {

					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any one of the three cancel sources counts, so the outcome is reported as a
					// cancellation even if the load returned a playlist.
					if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						
						broadcastError(filename, null);

					}
					else if (playlist != null) {

						if (playlist != null) {

							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_PLAYLIST, playlist);
							i.putExtra(EXTRA_FILENAME, filename);

							sendBroadcast(i);
						}
					}
					else {
						// The status sent here is whatever loadPlaylist left behind: for example
						// STALE when the file is older than the max age, or NOT_FOUND when it is
						// missing. Receivers can use it to decide whether to rebuild the playlist.
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);

						sendBroadcast(i);
					}
				}
				else {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			}

			// expand the playlist with the tracks from the given resource arrays
			else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String playlistId = null;
				Playlist expandedPlaylist = null;

				if (playlist != null) {

					playlistId = playlist.getId();
					// All four resource IDs must be supplied, because each one is passed to
					// getStringArray with no check.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, since "".equals(null) is false;
					// savePlaylist then rejects it and broadcasts ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null) {

						Resources res = getResources();
						if (res != null) {

							// Stored in the field rather than a local, so that handleCancelling or
							// onDestroy on the main thread can cancel it mid-build.
							playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
							if (playlistBuilder != null) {

								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// The new playlist keeps the ID, activity class, title,
								// description, category and shuffle flag of the incoming one, and
								// gets its tracks from the four parallel resource arrays.
								expandedPlaylist = playlistBuilder.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setCategory(playlist.getCategory()).setShuffled(
										playlist.isShuffled()).addTracks(files, titles, descriptions, trackTypes).build();
								
							}
						}
					}
					// Checked after build so that a build cancelled partway is reported as
					// CANCELLED_EXPANDING, even when build still returned a playlist.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {

						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) {

							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(i);
						}

						// save the playlist if requested
						if (saveAfterExpanding) {

							// Runs on the same worker thread right after the EXPANDED broadcast,
							// so receivers get that broadcast before the SAVED or error broadcast.
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			// save the playlist
			else if (ACTION_SAVE.equals(action)) {

				// SAVING is set before any work starts, so that a destroy arriving now leaves the
				// serializer running.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			}

			// cancelling is handled in onStartCommand()
			else

			if (ACTION_CANCEL.equals(action)) {

			}
		}
	}


	/**
	 * Runs on the main thread while the worker may be inside loadPlaylist or the builder. It sets
	 * the serializer state directly, and the worker checks it through isCancelled. stopSelf
	 * without a start ID asks for the whole service to stop, not just this request.
	 */
	private void handleCancelling() {

		cancelled = true;

		if (playlistSerializer != null) {

			playlistSerializer.state = TaskState.CANCELLED;
		}

		if (playlistBuilder != null) {

			playlistBuilder.cancel();
		}

		stopSelf();
	}


	/**
	 * Load the playlist.
	 * 
	 * 
	 * @param filename
	 * @param maxAgeMillisecs - (0 == don't check for staleness!!)
	 * @return
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist playlist = null;
		playlistSerializer = new PlaylistSerializer();

		

		if (playlistSerializer != null) {

			try {
				// The time is taken before open, so the time spent opening the file does not add
				// to the computed age.
				long now = System.currentTimeMillis();

				playlistSerializer.open(this, filename);

				if (!playlistSerializer.isCancelled() && !playlistSerializer.isFailed()) {

					long age = now - playlistSerializer.timestamp;
					// Example: with the default max age, a file saved one hour ago gives an age of
					// 3,600,000, which is within 86,400,000, so it is read as FRESH. A timestamp
					// later than now gives a negative age and counts as STALE, unless the check is
					// off.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {

						playlist = playlistSerializer.readPlaylist(this);

						// FRESH is set even if readPlaylist returns null; the caller then
						// broadcasts PLAYLIST_NOT_LOADED with status FRESH.
						setStatus(PlaylistStatus.FRESH);
					}
					else {

						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND apart from other read errors.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Reads the same preferences file and key that setStatus writes. valueOf throws
	 * IllegalArgumentException if the stored text is not the name of a PlaylistStatus constant.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences statusSPref = context.getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager", Context.MODE_PRIVATE);
		if (statusSPref != null) {

			if (statusSPref.contains(PLAYLIST_MANAGER_STATUS)) {
				status = PlaylistStatus.valueOf(statusSPref.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN
						.name()));
			}

		}

		return status;
	}


	private void setStatus(PlaylistStatus status) {

		this.status = status;

		SharedPreferences statusSPref = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.Radio30869.PlaylistManager", MODE_PRIVATE);
		if (statusSPref != null) {

			SharedPreferences.Editor statusEditor = statusSPref.edit();
			if (statusEditor != null) {

				statusEditor.putString(PLAYLIST_MANAGER_STATUS, status.name());
				// commit writes synchronously before returning, so a getSavedStatus call made
				// afterwards sees the new value.
				statusEditor.commit();

			}

		}
	}


	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist, or a null or empty filename, skips straight to the ERROR_SAVING
		// broadcast at the end.
		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			playlistSerializer = new PlaylistSerializer(playlist);

			if (playlistSerializer != null) {

				try {
					playlistSerializer.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_SAVED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);

					// Returning here is what keeps a successful save from also falling through to
					// the error broadcast; an IOException falls through to it.
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

	}
	
	private void broadcastError(String filename, String playlistId) {

		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status name, so receivers can tell a cancellation from a failed
		// load, expand or save. The filename and playlist ID are added only when known.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper context) {

		return getSavedStatus(context) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoading(ContextWrapper context) {

		PlaylistStatus playlistStatus = getSavedStatus(context);
		// EXPANDING counts as loading too, since the expand job also produces a playlist.
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}


	static boolean isSaving(ContextWrapper context) {

		PlaylistStatus playlistStatus = getSavedStatus(context);
		// EXPANDING counts as saving as well, because an expand request may end with a save.
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}
}
