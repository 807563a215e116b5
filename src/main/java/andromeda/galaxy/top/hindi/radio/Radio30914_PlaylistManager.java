/*
 * An IntentService that loads, expands and saves playlists on a worker thread in response to LOAD,
 * EXPAND and SAVE intents, and reports each outcome as a broadcast. Every step records a
 * PlaylistStatus through setStatus, which writes it to private SharedPreferences, so the static
 * getStatus helpers can read the latest status from any context. LOAD reads a saved file through a
 * PlaylistSerializer and checks its age. EXPAND builds a fuller playlist with a PlaylistBuilder
 * from four string-array resources and can go on to save it. CANCEL is handled in onStartCommand
 * by setting a flag and cancelling the current serializer and builder, and the handlers check for
 * this after their work returns.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio30914_PlaylistManager extends IntentService {
	protected static final String LOG_TAG = "PlaylistManager";
	private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	/**
	 * Holds the status most recently passed to setStatus. It is volatile because onStartCommand
	 * and onDestroy run on the main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by CANCEL in onStartCommand. Nothing in this class clears it, so a later LOAD or
	 * EXPAND handled by the same service instance is reported as cancelled.
	 */
	private volatile boolean mCancelled;

	/**
	 * Keeps the current serializer and builder in fields so that CANCEL and onDestroy can reach
	 * them from the main thread while work is running.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;

	/**
	 * Returns a playlist only when the file opens and is fresh enough; otherwise it returns null.
	 * When the serializer reports cancellation or failure, no status is set here, and the caller's
	 * LOADING status stays in place.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		this.mPlaylistSerializer = new PlaylistSerializer();
		if (this.mPlaylistSerializer != null) {
			try {
				// Taken before open so that the time spent opening does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				this.mPlaylistSerializer.open(this, filename);
				if (!this.mPlaylistSerializer.isCancelled() && !this.mPlaylistSerializer.isFailed()) {
					long elapsedTime = now - this.mPlaylistSerializer.timestamp;
					// A maxAgeMillis of zero or less turns off the age check. For example, with
					// maxAgeMillis 86400000 and a file stamped two days ago, elapsedTime is
					// 172800000, so the file is STALE. A timestamp in the future gives a negative
					// elapsedTime and is also treated as stale.
					if ((maxAgeMillis > 0L) && ((elapsedTime < 0L) || (elapsedTime > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = this.mPlaylistSerializer.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException because it is a
				// subclass; in the reverse order the code would not compile.
				Log.w(LOG_TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	public Radio30914_PlaylistManager() {
		super("Radio30914_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws if the stored text is not a
	 * constant name, but setStatus only ever stores status.name().
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREFS_STATUS,
							PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Success broadcasts PLAYLIST_SAVED and returns early. A null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.mPlaylistSerializer = new PlaylistSerializer(playlist);
			if (mPlaylistSerializer == null) {
				return;
			}
			try {
				this.mPlaylistSerializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory("android.intent.category.DEFAULT");
				broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null); 
	}

	/**
	 * commit writes synchronously, so the status is stored before the broadcast that usually
	 * follows, and a receiver calling getStatus sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.mStatus = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current mStatus name, so callers set the error status before calling this.
	 * Filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory("android.intent.category.DEFAULT");
		errorIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", this.mStatus.name());
		if (filename != null) {
			errorIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * These helpers read the stored status, not the field. That status outlives the service
	 * instance, so if the process ends mid-task, EXPANDING stays stored until the next setStatus
	 * call.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A serializer that is still pending or running is marked cancelled unless a save is under
	 * way. A pending or running builder is always cancelled.
	 */
	public void onDestroy() {
		if ((this.mStatus != PlaylistStatus.SAVING)
				&& (this.mPlaylistSerializer != null)
				&& ((this.mPlaylistSerializer.isPending())
						|| (this.mPlaylistSerializer.isRunning()))) {
			this.mPlaylistSerializer.state = TaskState.CANCELLED;
		}
		if (this.mPlaylistBuilder != null && 
				(this.mPlaylistBuilder.isPending() || this.mPlaylistBuilder.isRunning())) {
			this.mPlaylistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService delivers queued intents here one at a time on its worker thread.
	 */
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
				// Defaults to one day when the caller gives no maximum age.
				long maxAgeMillis = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				if (filename != null && !("".equals(filename))) {
					playlist = loadSavedPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load returns, so a cancelled request
					// reports CANCELLED_LOADING even when a playlist was read.
					if ((this.mCancelled) || ((this.mPlaylistSerializer != null) && (this.mPlaylistSerializer.isCancelled())) || ((this.mPlaylistBuilder != null) && (this.mPlaylistBuilder.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory("android.intent.category.DEFAULT");
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND or
						// ERROR_LOADING. It is still LOADING when the serializer reported failure.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory("android.intent.category.DEFAULT");
						notLoadedIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", this.mStatus.name());
						notLoadedIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					}
				} else {
					// A missing or empty filename is treated as a load error and no file is
					// touched.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				Playlist expandedPlaylist = null;

				if (playlist != null) {
					String playlistId = playlist.getId();
					// Each resource id defaults to 0, and Resources.getStringArray throws for an
					// id that does not exist. Callers must therefore supply all four ids.
					int callNumbersId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
					int artistsId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
					int genresId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int mediaTypesId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// An empty filename turns off saving. A null filename leaves the flag set, so
					// savePlaylist later reports ERROR_SAVING.
					if ("".equals(filename)) {
						saveAfterExpanding = false;
					}
					if (this.mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							this.mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
							if (this.mPlaylistBuilder != null) {
								// The four arrays are handed to setTracks in this order, along
								// with the title, description, image URL and category copied from
								// the incoming playlist.
								String[] callNumbers = res.getStringArray(callNumbersId);
								String[] artists = res.getStringArray(artistsId);
								String[] genres = res.getStringArray(genresId);
								String[] mediaTypes = res.getStringArray(mediaTypesId);

								expandedPlaylist = this.mPlaylistBuilder.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl())
										.setCategory(playlist.getCategory())
										.setTracks(callNumbers, artists, genres, mediaTypes)
										.build();
							}
						}
					}
					// The builder can be cancelled from the main thread during build, so its state
					// is checked before the result is trusted.
					if ((this.mPlaylistBuilder != null) && (this.mPlaylistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory("android.intent.category.DEFAULT");
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
							broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast, so receivers get the
						// expanded playlist first and the status then moves on to SAVING and SAVED
						// or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set here and again inside savePlaylist, which also handles a null
				// playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else {
				// CANCEL is acted upon in onStartCommand
			}
		}
	}

	/**
	 * This runs on the main thread as each intent arrives, before it is queued. That lets CANCEL
	 * take effect while an earlier intent is still being handled. The super call still queues
	 * CANCEL, which then reaches the empty branch in onHandleIntent.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.action.CANCEL".equals(action)) {
				this.mCancelled = true;
				if (this.mPlaylistSerializer != null) {
					this.mPlaylistSerializer.state = TaskState.CANCELLED;
				}
				if (this.mPlaylistBuilder != null) {
					this.mPlaylistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
