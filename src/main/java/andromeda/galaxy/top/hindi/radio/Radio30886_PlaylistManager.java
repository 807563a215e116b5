/*
 * Runs playlist jobs on the background worker thread of an IntentService: loading a saved playlist
 * from a file, expanding a submitted playlist into tracks from string-array resources, and saving
 * a playlist to a file. Each job reports its outcome by broadcast. Status is kept twice: in
 * mStatus for the broadcasts, and in SharedPreferences so the static helpers can read it without a
 * reference to the running service. A cancel request is handled in onStartCommand on the caller's
 * side of the queue. It sets volatile flags and cancels the current serializer or builder, which
 * the worker thread checks after each step.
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

public class Radio30886_PlaylistManager extends IntentService {

	/**
	 * Request actions for starting the service; LOAD, EXPAND and SAVE are queued for
	 * onHandleIntent, while CANCEL takes effect in onStartCommand.
	 */
	public final static String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.action.CANCEL";
	public final static String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.action.EXPAND";
	public final static String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.action.LOAD";
	public final static String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.action.SAVE";

	/**
	 * Outcome broadcasts sent with CATEGORY_DEFAULT; of these, only the error action is public in
	 * this class.
	 */
	private final static String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys serve both requests and outgoing broadcasts; for example EXTRA_FILENAME is read
	 * from a LOAD request and echoed in the LOADED or NOT_LOADED broadcast.
	 */
	public final static String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	public final static String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	public final static String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * The status enum name is stored under this preference file and key.
	 */
	private final static String PREFNAME_PLAYLIST_MANAGER = "andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager";
	private final static String PREFNAME_STATUS = "STATUS";	

	/**
	 * Volatile because onStartCommand and onDestroy write these fields while onHandleIntent reads
	 * them on the worker thread; mCancelled is never reset in this class, so later intents handled
	 * by the same instance also see it.
	 */
	private volatile boolean mCancelled = false;
	private volatile PlaylistBuilder mPlaylistBuilder;
	private volatile PlaylistSerializer mPlaylistSerializer;
	/**
	 * Last status set; broadcasts copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	
	public Radio30886_PlaylistManager() {
		super("Radio30886_PlaylistManager");
	}

	static boolean isExpanding(ContextWrapper serviceOwner) {
		return (getStatus(serviceOwner) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper serviceOwner) {
		PlaylistStatus status = getStatus(serviceOwner);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper serviceOwner) {
		PlaylistStatus status = getStatus(serviceOwner);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when the key is absent; otherwise valueOf parses the stored name, which
	 * setStatus always writes with name().
	 */
	static PlaylistStatus getStatus(ContextWrapper serviceOwner) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = serviceOwner.getSharedPreferences(PREFNAME_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFNAME_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFNAME_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Returns null unless the file opens, is neither cancelled nor failed, and is young enough.
	 * Example: max age 1000 with a timestamp 5000 ms before now gives age 5000, so STALE and null.
	 * A timestamp in the future gives a negative age, also STALE. If the serializer ends cancelled
	 * or failed, the status is left unchanged.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeOfPlaylistToLoad) {
		Playlist playlist = null;

		final String TAG = "PlaylistManager";

		// Kept in a field so a cancel request can mark it while the file is being read.
		mPlaylistSerializer = new PlaylistSerializer();
		if (mPlaylistSerializer != null) {
			try {
				// Taken before open, so the time spent opening the file does not add to the
				// measured age.
				long now = System.currentTimeMillis();

				mPlaylistSerializer.open(this, filename);
				if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed()) {
					long age = now - mPlaylistSerializer.timestamp;

					// A max age of zero or less skips the age test and always reads the playlist.
					if (maxAgeOfPlaylistToLoad > 0 && (age < 0 || age > maxAgeOfPlaylistToLoad)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = mPlaylistSerializer.readPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Each branch first sets an in-progress status so the static helpers report it while the job
	 * runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Maximum age in ms; zero or negative accepts a playlist of any age
				final long ageOfPlaylist = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadSavedPlaylist(filename, ageOfPlaylist);
					// Any of the three cancel flags turns the load into CANCELLED_LOADING, even if
					// a playlist was read.
					if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
							|| (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								loadedIntent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							// Carries the status left by loadSavedPlaylist, such as STALE or
							// NOT_FOUND, so receivers can tell why nothing was loaded.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, mStatus.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notLoadedIntent);
						}
					}
				} else {
					// A null or empty filename is reported as ERROR_LOADING; broadcastError omits
					// the filename extra when it is null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist submittedPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);

				if (submittedPlaylist != null) {
					// Captured before building so the error broadcasts can still name the playlist
					// when expansion yields nothing.
					String playlistIdForBroadcast = submittedPlaylist.getId();

					// Every one of the four ids must name a string-array resource; getStringArray
					// throws Resources.NotFoundException for an id with no array, and 0 is the
					// default here.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. savePlaylist then rejects it and
					// broadcasts ERROR_SAVING after the EXPANDED broadcast.
					final boolean saveAfterExpanding = (!"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;
					// A cancel that arrived before this point ends the job before any builder is
					// created.
					if (mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, submittedPlaylist.getId());
						return;
					} else {
						if (submittedPlaylist != null) {
							Resources res = getResources();
							if (res != null) {

								// Stored in a field so onStartCommand and onDestroy can cancel it
								// during addTracks or build.
								mPlaylistBuilder = new PlaylistBuilder(submittedPlaylist.getId(),
										submittedPlaylist.getActivityClassName());
								
								if (mPlaylistBuilder != null) {

									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);

									// Copies the submitted playlist's metadata and adds tracks
									// from the four parallel arrays.
									expandedPlaylist = mPlaylistBuilder
											.setTitle(submittedPlaylist.getTitle())
											.setCategory(submittedPlaylist.getCategory())
											.setDescription(submittedPlaylist.getDescription())
											.setImageUrl(submittedPlaylist.getImageUrl())
											.addTracks(files, titles, descriptions,
													trackTypes).
											build();
								}
							}
						}
					}
					// Builder cancellation is checked before the result, so a cancelled build
					// reports CANCELLED_EXPANDING whatever build returned.
					if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistIdForBroadcast);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							expandedIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						// The save runs after the EXPANDED broadcast and sends its own SAVED or
						// error broadcast, moving the status from EXPANDED to SAVING and then on.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else { // an error has occurred
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistIdForBroadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist checks the playlist and filename itself.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Each call ends in exactly one broadcast: SAVED on success, or ERROR with ERROR_SAVING when
	 * an argument is null or empty or save throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field that onDestroy checks; onDestroy leaves the serializer running
			// while the status is SAVING.
			mPlaylistSerializer = new PlaylistSerializer(playlist);
			if (mPlaylistSerializer == null) {
				return;
			}
			try {
				mPlaylistSerializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Runs as each intent is delivered, before IntentService queues it, so a cancel reaches a job
	 * still running in onHandleIntent. super still queues the CANCEL intent, which onHandleIntent
	 * then ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				mCancelled = true;

				if (mPlaylistSerializer != null) {
					mPlaylistSerializer.state = TaskState.CANCELLED;
				}
				if (mPlaylistBuilder != null) {
					mPlaylistBuilder.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * commit writes synchronously, so getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		mStatus = status;
		SharedPreferences prefs = getSharedPreferences(PREFNAME_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREFNAME_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS comes from mStatus, so each caller sets the status first.
	 */
	private void broadcastError(String filename, String playlistIdentifier) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistIdentifier != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistIdentifier);
		}
		sendBroadcast(intent);
	}

	/**
	 * Cancels a serializer or builder that is still pending or running; a serializer is left alone
	 * while the status is SAVING.
	 */
	@Override
	public void onDestroy() {
		if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null
				&& (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
			mPlaylistSerializer.state = TaskState.CANCELLED;
		}
		if (mPlaylistBuilder != null) {
			if (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()) {
				mPlaylistBuilder.cancel();
			}
		}
		super.onDestroy();
	}
}
