/*
 * Runs playlist jobs one at a time on the IntentService worker thread: it loads a saved playlist
 * from a file within an age limit, builds ("expands") a playlist from four string-array resources,
 * and saves a playlist to a file. Each step records a PlaylistStatus both in a field and in a
 * private SharedPreferences file, so the static helpers can read progress from any ContextWrapper
 * without a reference to the service. Results leave as broadcasts in the default category,
 * carrying the playlist, filename, playlist id or status name as extras. A CANCEL intent is acted
 * on in onStartCommand on the calling thread. There it sets a flag and marks the current
 * serializer or builder cancelled, and the worker checks these once its step returns.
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

public class Radio30882_PlaylistManager extends IntentService  {


	/**
	 * Name of the preferences file holding the last status under the key "STATUS"; setStatus
	 * writes it and loadStatus reads it.
	 */
	private static final String _PREF_FILE = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager";

	/**
	 * Request actions: LOAD, EXPAND and SAVE are handled in onHandleIntent, while CANCEL is
	 * handled in onStartCommand.
	 */
	static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.action.SAVE";
	static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.action.CANCEL";

	/**
	 * Result actions sent by the broadcast helpers below; ERROR always carries EXTRA_STATUS so
	 * receivers can tell which job failed and how.
	 */
	static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_SAVED";

	static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";

	/**
	 * Age limit for LOAD; a missing extra means 24 hours, and zero or a negative value turns the
	 * age check off.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";


/**
 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them on
 * the main thread.
 */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
private volatile PlaylistSerializer playlistSerializer;
private volatile PlaylistBuilder playlistBuilder;
/**
 * Set only by a CANCEL intent and never cleared here, so every later load or expand handled by the
 * same service instance reports a cancelled status.
 */
private volatile boolean cancelled;


	/**
	 * Calls the super constructor with a name for the worker thread.
	 */
	public Radio30882_PlaylistManager() {
		super("Radio30882_PlaylistManager");
	}


    /**
     * Returns a playlist only when the file opens, the serializer is neither cancelled nor failed,
     * and the age fits the limit; otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or leaves LOADING if cancelled or failed.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge_ms) {
		Playlist playlist = null;

		playlistSerializer = new PlaylistSerializer();
		if (null != playlistSerializer) {
			try {
				// Taken before opening so the time spent reading does not count toward the age.
				final long currentTimeMs = System.currentTimeMillis();

				playlistSerializer.open(this, filename);
				if (! playlistSerializer.isCancelled() && ! playlistSerializer.isFailed()) {
					final long playlistAgeMs = (currentTimeMs - playlistSerializer.timestamp);
					// Example: with maxAge_ms 86400000 and a timestamp 90000000 ms old, the age
					// exceeds the limit and the status becomes STALE; a timestamp in the future
					// gives a negative age, which is also stale unless the limit is off.
					if ((maxAge_ms <= 0) || ((playlistAgeMs >= 0) && (playlistAgeMs <= maxAge_ms))) {
						playlist = playlistSerializer.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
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
	 * Reads the status persisted by setStatus, defaulting to UNKNOWN when none was stored; valueOf
	 * throws IllegalArgumentException if the stored text names no constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = ctx.getSharedPreferences(_PREF_FILE, Context.MODE_PRIVATE);
        if ((null != settings) && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

		return status;
	}

	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((null != playlist) && (null != filename) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistSerializer = new PlaylistSerializer(playlist);
			if (null != playlistSerializer) {
				try {
					playlistSerializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					// Returning here keeps the error path below for failed or skipped saves only.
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

	private void setStatus(PlaylistStatus status) {

		this.status = status;

        // the status is also persisted so that it can be read via loadStatus()
        final SharedPreferences settings = getSharedPreferences(_PREF_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor;
        if ((null != settings) && (null != (editor = settings.edit()))) {
            editor.putString("STATUS", status.name());
            // commit writes synchronously, so the status is on disk before the broadcast that
            // follows and before any loadStatus caller looks.
            editor.commit();
        }
	}

	private void broadcastSaved(String filename) {
        Intent intent = null;
        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
	}

	/**
	 * Sends the current status field as EXTRA_STATUS, so callers must call setStatus first; the
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistId) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(intent);
	}

	/**
	 * These read the persisted status, so they report the last status written, which stays in the
	 * file after the service stops.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return PlaylistStatus.EXPANDING == loadStatus(ctx);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = loadStatus(ctx);
		return (PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = loadStatus(ctx);
		return (PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status);
	}


    @Override
    public void onCreate() {
        super.onCreate();

	}

    @Override
    public void onDestroy() {
        // A serializer that is saving is left alone so a write in progress is not cut short; a
        // load or a running build is cancelled.
        if ((PlaylistStatus.SAVING != status) && (null != playlistSerializer) && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
            playlistSerializer.state = TaskState.CANCELLED;
        }

        if ((null != playlistBuilder) && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();

            // Handled here rather than in the queue because onHandleIntent would see it only after
            // the current job ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != playlistSerializer) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (null != playlistBuilder) {
                    playlistBuilder.cancel();
                }

                stopSelf();
            }
        }

        // The intent still goes to the superclass, which queues it; onHandleIntent then ignores
        // CANCEL since no branch matches it.
        return super.onStartCommand(intent, flags, startId);
    }


	@Override
	protected void onHandleIntent(Intent intent) {

		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // 86400000ms = 24 hrs

				if ((null != filename) && !"".equals(filename)) {
					handleLoading(filename, maxAgeMillisecs);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlistToExpand = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (null != playlistToExpand) {
					// Missing resource ids arrive as 0, and saving follows only when
					// EXTRA_SAVE_AFTER_EXPANDING is true and the filename is not the empty string.
					handleExpanding(playlistToExpand,
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0),
							intent.getStringExtra(EXTRA_FILENAME),
							!"".equals(intent.getStringExtra(EXTRA_FILENAME)) &&
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
					);
				}
				else {  // can only send playlist id in case of error with non-null playlist obj
					// No playlist id can be sent because there is no playlist object to take it
					// from.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Status is set before validation. savePlaylist then replaces it with SAVING,
				// SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist((Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST), intent.getStringExtra(EXTRA_FILENAME));
			}

		}
	}


	/**
	 * Builds the expanded playlist with the metadata of playlistToExpand plus entries from the
	 * four string arrays, then reports CANCELLED_EXPANDING, EXPANDED or ERROR_EXPANDING, and saves
	 * afterwards if asked.
	 */
	private void handleExpanding(Playlist playlistToExpand, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId, String filename, boolean saveAfterExpanding) {
		final String playlistId = playlistToExpand.getId();
		Playlist expandedPlaylist = null;

		// A cancel that arrived earlier stops the job before any resources are read.
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistToExpand.getId());
			return;
		}
		else {
				final Resources res = getResources();
				if (null != res) {
					playlistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());
					if (null != playlistBuilder) {
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionsResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);

						expandedPlaylist = playlistBuilder.setTitle(playlistToExpand.getTitle()).setDescription(playlistToExpand.getDescription()).setImageUrl(playlistToExpand.getImageUrl()).setCategory(playlistToExpand.getCategory()).addEntries(files, titles, descriptions, trackTypes).build();
								}
							}
		}

			// Cancellation of the builder wins over a result, so a playlist built just before the
			// cancel is dropped.
			if ((null != playlistBuilder) && playlistBuilder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else {
				if (null != expandedPlaylist) {
					setStatus(PlaylistStatus.EXPANDED);
					broadcastExpanded(expandedPlaylist);
					// The save runs after the EXPANDED broadcast, so receivers get the playlist
					// before the save outcome, and its status then replaces EXPANDED.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
	}

	private void broadcastExpanded(final Playlist playlist) {
		if (null != playlist) {
			Intent intent = null;
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

			sendBroadcast(intent);
		}
	}

	/**
	 * Cancellation is checked after the load returns, so a playlist already read is discarded when
	 * a cancel arrived meanwhile.
	 */
	private void handleLoading(String filename, long maxAge) {
		Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAge);

		if (cancelled || ((null != playlistSerializer) && playlistSerializer.isCancelled()) || ((null != playlistBuilder) && playlistBuilder.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		}
		else {
			if (null != loadedPlaylist) {
				broadcastLoaded(loadedPlaylist, filename);
			}
			else {
				// Covers stale, missing, unreadable, failed or cancelled-by-serializer cases;
				// broadcastNotLoaded sends the status that tells them apart.
				broadcastNotLoaded(filename);
			}
		}
	}

	private void broadcastNotLoaded(String filename) {
        Intent intent = null;
        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
	}

	private void broadcastLoaded(Playlist loadedPlaylist, String filename) {
		Intent intent;
		if (null != loadedPlaylist) {
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			intent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
			intent.putExtra(EXTRA_FILENAME, filename);

			sendBroadcast(intent);
		}
	}

	/**
	 * Same result as loadStatus, offered under a getter name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		return loadStatus(contextWrapper);
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isBusy(ContextWrapper contextWrapper)
	{
		return loadStatus(contextWrapper).isBusy();
	}

	/** True while a save is under way, as kept in the preferences. */
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		return loadStatus(contextWrapper) == PlaylistStatus.SAVING;
	}
}
