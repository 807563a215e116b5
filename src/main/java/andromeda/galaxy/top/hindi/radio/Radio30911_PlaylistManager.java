/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast with the default category. A CANCEL intent is
 * acted on earlier, in onStartCommand on the main thread, where it raises a flag and cancels
 * whatever serializer or builder the worker is using. Every status change goes through setStatus,
 * which keeps it in a field and in private shared preferences. Because of that, the static query
 * methods can read the current state from any context without binding to the service.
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

public class Radio30911_PlaylistManager
		extends IntentService {

	/**
	 * Written by onStartCommand on the main thread and read by the worker in onHandleIntent, so it
	 * is volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * The builder and serializer of the most recent job, kept so that onStartCommand and onDestroy
	 * can cancel the job from another thread.
	 */
	private volatile PlaylistBuilder builder;
	private volatile PlaylistSerializer serializer;
	/**
	 * Mirrors the value last stored in preferences; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast read it as their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio30911_PlaylistManager() {
		super("Radio30911_PlaylistManager");
	}

	/**
	 * Returns the saved playlist or null. A maxAgeMillis of zero or less turns the age check off.
	 * For example, with the one-day default of 86400000 and a file saved 90000000 ms ago, age
	 * exceeds the limit, so the status becomes STALE and null is returned. If the serializer is
	 * still pending or running after open, null comes back and the status stays LOADING.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
		Playlist savedPlaylist = null;

		serializer = new PlaylistSerializer();

		if (serializer != null) {
			try {
				final long now = System.currentTimeMillis();

				// A FileNotFoundException thrown from here leads to NOT_FOUND; any other
				// IOException leads to ERROR_LOADING.
				serializer.open(Radio30911_PlaylistManager.this, filename);

				if (!serializer.isPending() && !serializer.isRunning()) {
					final long age = now - serializer.timestamp;
					// A negative age or one above the maximum age makes the saved playlist stale.
					if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						savedPlaylist = serializer.readPlaylist(Radio30911_PlaylistManager.this);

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

		return savedPlaylist;
	}

	/**
	 * Only path to SAVED and PLAYLIST_SAVED. A null playlist, a null or empty filename, or an
	 * IOException from save all fall through to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			serializer = new PlaylistSerializer(playlist);

			if (serializer == null) {
				return;
			}
			try {
				serializer.save(Radio30911_PlaylistManager.this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intentBroadcast);
				// Returning here keeps the success path from reaching the error tail below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a getStatus call from any context sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the field, so callers set the failure status first and then
	 * broadcast. Null arguments are simply left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.ERROR");
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		Radio30911_PlaylistManager.this.sendBroadcast(intentBroadcast);
	}

	/**
	 * Returns UNKNOWN when no status has been stored. A stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts here as loading, and isSaving also counts it as saving, because an expand
	 * may be followed by a save.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);

		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);

		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * While SAVING, a live serializer is not marked cancelled, so a save under way is not flagged
	 * by teardown; an unfinished build is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && (serializer != null) &&
				(serializer.isPending() || serializer.isRunning())) {
			serializer.state = TaskState.CANCELLED;
		}

		if ((builder != null) && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");

				// Get max age of a saved playlist in milliseconds, one day by default.
				final long maxAgeMillis = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

					// A loaded result is reported only if no cancel arrived, the serializer is not
					// running and no builder was cancelled; otherwise the load is reported as
					// CANCELLED_LOADING.
					if (!cancelled &&
							((serializer == null) || (!serializer.isRunning())) &&
							((builder == null) || (!builder.isCancelled()))) {
						if (playlist != null) {
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
							intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentBroadcast);
						} else {
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// At this point status is STALE, NOT_FOUND or ERROR_LOADING, or still
							// LOADING if the serializer was pending.
							intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
							intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentBroadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Without a PLAYLIST extra, the expand fails with ERROR_EXPANDING and an ERROR
				// broadcast that has neither filename nor id.
				Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

				Playlist expandedPlaylist = null;

				if (playlist != null) {
					final String playlistId = playlist.getId();

					// Each id must name a string array resource. getStringArray throws
					// Resources.NotFoundException for an id it cannot resolve, including the
					// default 0.
					final int filesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null one does not, and savePlaylist
					// then ends with ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel seen before building stops the job at once, and no builder is
					// created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlist.getId());
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();

						if (resources != null) {
							builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

							if (builder != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Title, description, image URL and category are copied from the
								// incoming playlist; the tracks come from the four resource
								// arrays.
								expandedPlaylist = builder.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).
								setImageUrl(playlist.getImageUrl()).setCategory(playlist.getCategory()).setTracks(files,
										titles, descriptions, trackTypes).build();
							}
						}
					}

					// A builder cancelled during build takes precedence over any result it
					// returned.
					if ((builder != null) && (builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
							intentBroadcast.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(intentBroadcast);

							// PLAYLIST_EXPANDED goes out before saving, so receivers get the
							// expanded playlist even if the save then fails.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError((String) null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again only when its arguments are valid; otherwise
				// this status is replaced by ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// A missing playlist or filename extra reaches savePlaylist as null and ends in
				// ERROR_SAVING.
				savePlaylist((Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST"), intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME"));
			} else if ("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	/**
	 * Runs on the main thread before super queues the intent, so CANCEL takes effect at once
	 * instead of waiting behind a running job. The CANCEL intent is still queued and later reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("andromeda.galaxy.top.hindi.de.Radio30911.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (serializer != null) {
					serializer.state = TaskState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// stopSelf ends the service after the current job returns, and onDestroy then
				// cancels any serializer or builder still live.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isBusy(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper).isBusy();
	}
}
