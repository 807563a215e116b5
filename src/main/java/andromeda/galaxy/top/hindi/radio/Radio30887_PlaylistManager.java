/*
 * Runs playlist requests sent as intents: LOAD reads a saved playlist from a file, EXPAND builds a
 * full playlist from four string-array resources, and SAVE writes a playlist to a file.
 * onHandleIntent handles these one at a time on the service's worker thread and reports each
 * outcome as a broadcast. Every step goes through setStatus, which keeps the status in memory for
 * broadcast extras and also persists it to SharedPreferences, so the static helpers can query it
 * from other components. A CANCEL intent is handled earlier, in onStartCommand on the main thread,
 * through the shared volatile fields cancelled, serializer and builder, which the running request
 * then checks.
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

public class Radio30887_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread during EXPAND and read on the main thread by onStartCommand and
	 * onDestroy, hence volatile; it also keeps its value into later requests.
	 */
	private volatile PlaylistBuilder	builder;
	/**
	 * Set only by a CANCEL intent and checked by LOAD and EXPAND; nothing in this class sets it
	 * back to false.
	 */
	private volatile boolean			cancelled;
	private volatile PlaylistSerializer serializer;

	/**
	 * Holds the latest status so broadcasts can report it without reading the preferences back.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio30887_PlaylistManager() {
		super("Radio30887_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the file opens and its timestamp is recent enough, setting
	 * FRESH; a too-old file gives STALE and null. If the serializer reports cancelled or failed,
	 * no status is set here and the caller's LOADING stays. Example: with maxAgeMillis 86400000, a
	 * file saved 7200000 ms ago is FRESH, while one saved 90000000 ms ago is STALE. A negative
	 * age, a timestamp in the future, is also STALE unless maxAgeMillis is zero or below.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		serializer = new PlaylistSerializer();
		if (serializer != null) {
			try {
				// The time is taken before open, so the time spent opening the file does not add
				// to the age.
				long now = System.currentTimeMillis();

				serializer.open(this, filename);

				if (!serializer.isCancelled() && !serializer.isFailed()) {
					long age = now - serializer.timestamp;
					// A non-positive maximum age accepts any saved playlist
					if (maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis) {

						playlist = serializer.readPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, since FileNotFoundException is
				// a subclass and would otherwise never be reached.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Falls back to UNKNOWN when no status was ever stored; a stored string that is not an enum
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			serializer = new PlaylistSerializer(playlist);

			if (serializer == null) {
				return;
			}

			try {
				serializer.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);

				// Returning here keeps a successful save away from the error status and broadcast
				// below; an IOException falls through to them.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the field, so callers set the status first; the filename and id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		}
		if (id != null) {
			broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", id);
		}

		sendBroadcast(broadcastIntent);
	}

	/**
	 * These helpers read only the persisted preference, so they report whatever status was stored
	 * last, even by an earlier run.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A serializer in the middle of a save is left running so that the write can finish; the
		// builder is cancelled in any state.
		if (status != PlaylistStatus.SAVING) {
			if (serializer != null && (serializer.isPending() || serializer.isRunning())) {
				serializer.state = TaskState.CANCELLED;
			}
		}

		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles the LOAD, EXPAND and SAVE actions on the worker thread and broadcasts the result.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, that is, 24 hours.
				final long maxAgeMillis = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !"".equals(filename)) {

					Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
					// Besides the flag, a serializer cancelled through its state and a builder
					// still cancelled from an earlier EXPAND request also make this load count as
					// cancelled.
					if (!cancelled && (serializer == null || !serializer.isCancelled()) && (builder == null || !builder.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
								broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// The STATUS extra tells why nothing loaded: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the serializer failed.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.EXPAND".equals(action)) {
				Playlist playlist = null;

				setStatus(PlaylistStatus.EXPANDING);

				Playlist unexpandedPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				String id = null;
				if (unexpandedPlaylist != null) {
					id = unexpandedPlaylist.getId();
					// The ids default to 0, and getStringArray throws Resources.NotFoundException
					// for an id that does not exist, so all four ids must be present.
					final int filesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
					// An empty filename turns off saving after expansion. A null filename still
					// enables it, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel that arrives before building starts ends the request here with no
					// further broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					} else if (unexpandedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							builder = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getActivityClassName());
							if (builder != null) {
								String[] filePaths = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								playlist = builder.setTitle(unexpandedPlaylist.getTitle()).setDescription(unexpandedPlaylist.getDescription()).setImageUrl(unexpandedPlaylist.getImageUrl()).setCategory(unexpandedPlaylist.getCategory())
									  .addTracks(filePaths, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation is checked before the result, so a cancel during the build is
					// reported as CANCELLED_EXPANDING even if build returned a playlist.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}

						// The save runs after the EXPANDED broadcast, so the status goes on from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again only when its inputs are valid, so this call
				// makes the status read SAVING before that check.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} else if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Handles CANCEL immediately, before the request reaches the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// onStartCommand runs on the main thread even while onHandleIntent is busy, so setting
			// these shared fields lets the running request notice the cancel. The intent still
			// goes on to super and is queued, but it does nothing when it reaches onHandleIntent.
			if ("andromeda.galaxy.top.hindi.de.Radio30887.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				if (serializer != null) {
					// The serializer is cancelled by setting its state field directly; the builder
					// has its own cancel method.
					serializer.state = TaskState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels a pending or running
				// builder again.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
