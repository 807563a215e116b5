/*
 * Runs playlist jobs on a background worker thread: loading a saved playlist, expanding a playlist
 * from string-array resources, and saving one to a file. Each outcome is reported by broadcast.
 * onHandleIntent picks the job from the intent action. Loads go through loadSavedPlaylist, expands
 * use a PlaylistBuilder and may then call savePlaylist, and saves call savePlaylist directly.
 * Every job records its progress with setStatus, which updates mStatus and a shared preference, so
 * the static helpers can read the state from any context. Error and not-loaded broadcasts carry
 * mStatus, so the status must be set before they are sent.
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

public class Radio30917_PlaylistManager  extends IntentService {

	/**
	 * Replaced on each load or save. It is volatile because onStartCommand and onDestroy reach it
	 * from the main thread while the worker thread is using it.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;
	/**
	 * Set by a CANCEL intent and never cleared in this instance, so any LOAD or EXPAND handled
	 * afterwards also ends as cancelled.
	 */
	private volatile boolean mCancelled;
	/**
	 * Mirrors the status stored in the preferences; onDestroy and the error and not-loaded
	 * broadcasts read it from here.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

	public Radio30917_PlaylistManager() {
		super("Radio30917_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A save in progress is left to finish on destroy; only a pending or running load
		// serializer is marked cancelled.
		if (mStatus != PlaylistStatus.SAVING) {
			if (mPlaylistSerializer != null) {
				if (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning()) {
					mPlaylistSerializer.state = TaskState.CANCELLED;
				}
			}
		}

		// The builder is cancelled whatever the status, so an expand cut short by destroy reports
		// CANCELLED_EXPANDING.
		if (mPlaylistBuilder != null) {
			if (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()) {
				mPlaylistBuilder.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// from the incoming Intent, determine what kind of task will be performed
		if (intent != null) {
			final String action = intent.getAction();

			if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, one day.
				final long maxAgeMilliSecs = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				Playlist loadedPlaylist = null;
				// A null or empty filename skips loading and goes straight to ERROR_LOADING.
				if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
					loadedPlaylist = loadSavedPlaylist(playlistFilename, maxAgeMilliSecs);
					// Cancellation is checked after the load, so a playlist read just before a
					// cancel is dropped, and CANCELLED_LOADING replaces FRESH or STALE.
					if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else {
						if (loadedPlaylist != null) {
							broadcastLoaded(loadedPlaylist, playlistFilename);
						} else {
							// Reached for STALE, NOT_FOUND and ERROR_LOADING. When the serializer
							// failed without an exception, the broadcast status is still LOADING.
							broadcastNotLoaded(playlistFilename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
			}

			else if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlistToExpand = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				String playlistId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descritpionsResId = 0;
				int trackTypesResId = 0;
				Playlist expandedPlaylist = null;
				String playlistFilename = null;
				boolean saveAfterExpanding = false;
				if (playlistToExpand != null) {
					playlistId = playlistToExpand.getId();
					// The four resource ids name string arrays of files, titles, descriptions and
					// track types, handed to addTracks in that order.
					filesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
					descritpionsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					playlistFilename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
					// An empty filename turns off saving after expanding. A null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(playlistFilename)
							&& intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// The flag is checked only once, before building; a cancel that arrives later
					// is seen through the builder instead.
					if (mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else {
						if (playlistToExpand != null) {
							final Resources res = getResources();
							if (res != null) {
								// Kept in the field rather than a local so that onStartCommand or
								// onDestroy can cancel it while build runs.
								mPlaylistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getActivityClassName());
								if (mPlaylistBuilder != null) {

									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descritpionsResId);
									String[] tracktypes = res.getStringArray(trackTypesResId);

									expandedPlaylist = mPlaylistBuilder
											.setTitle(playlistToExpand.getTitle())
											.setDescription(playlistToExpand.getDescription())
											.setImageUrl(playlistToExpand.getImageUrl())
											.setCategory(playlistToExpand.getCategory())
											.addTracks(files, titles, descriptions, tracktypes)
											.build();
								}
							}
						}
					}
					// A cancelled builder wins over any result it produced.
					if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							broadcastExpanded(expandedPlaylist);
							// The expanded playlist is broadcast before saving; savePlaylist then
							// sends its own SAVED or error broadcast, and its status replaces
							// EXPANDED.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, playlistFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			else if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlistToSave = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				final String playlistFilename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
				// savePlaylist checks the playlist and filename itself and reports ERROR_SAVING
				// when either is missing.
				savePlaylist(playlistToSave, playlistFilename);
			}

			else if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * IntentService runs intents one at a time, so a CANCEL reaching onHandleIntent would only be
	 * seen after the current job. This method runs on the main thread as the intent arrives, so it
	 * can flag the job while it is still running. The intent is still passed to super and queued,
	 * and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.action.CANCEL".equals(action)) {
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

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The same preferences file and STATUS key are written by setStatus.
		SharedPreferences settings = context.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				// valueOf accepts only enum constant names; setStatus always stores status.name().
				status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * commit writes synchronously, so a getStatus call on any thread sees the new value once this
	 * returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		mStatus = status;
		final SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor edit = settings.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}

	/**
	 * The filename and playlist id are added only when non-null, so receivers must treat either
	 * extra as optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", mStatus.name());
		if (filename != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	private Playlist loadSavedPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		mPlaylistSerializer = new PlaylistSerializer();
		if (mPlaylistSerializer != null) {
			try {
				// now is taken before open, so the time spent opening the file does not add to the
				// playlist's age.
				long now = System.currentTimeMillis();
				mPlaylistSerializer.open(this, filename);
				if (!mPlaylistSerializer.isCancelled()) {
					if (!mPlaylistSerializer.isFailed()) {
						long age = now - mPlaylistSerializer.timestamp;
						// With the one-day default, a timestamp 90000000 ms old gives an age
						// greater than 86400000, so the playlist is STALE and is not read. A
						// timestamp in the future gives a negative age and is also stale. A
						// maxAgeMilliSecs of zero or less turns the age check off.
						if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
							setStatus(PlaylistStatus.STALE);
						} else {
							// Status is set to FRESH after the read, so an exception thrown while
							// reading leaves ERROR_LOADING or NOT_FOUND instead.
							playlist = mPlaylistSerializer.readPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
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

	private void savePlaylist(Playlist playlist, String filename) {
		// Saving needs a playlist and a non-empty filename; otherwise control falls through to the
		// error report below.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			// Set again here because the EXPAND path reaches this method without passing through
			// the SAVE branch.
			setStatus(PlaylistStatus.SAVING);
			mPlaylistSerializer = new PlaylistSerializer(playlist);
			if (mPlaylistSerializer == null) {
				return;
			}
			try {
				mPlaylistSerializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				final Intent intent = new Intent();
				intent.setAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				// The return skips the shared error report below, which handles invalid input and
				// IOException alike.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist id is sent as a separate extra as well, so receivers can match the
			// result without unparcelling the playlist.
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
			// The filename goes back with the playlist so a receiver can tell which load request
			// this answers.
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction("andromeda.galaxy.top.hindi.de.Radio30917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// mStatus tells receivers why nothing was loaded, for example STALE or NOT_FOUND.
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", mStatus.name());
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isRunning(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper).isBusy();
	}

	/** True while a save is under way, as kept in the preferences. */
	static boolean isSaved(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper) == PlaylistStatus.SAVING;
	}
}
