/*
 * Loads saved playlists, builds expanded playlists from string-array resources and saves playlists
 * to files, one queued request at a time on the IntentService worker thread, and reports each
 * outcome by broadcast. onHandleIntent dispatches on the action and routes loading through
 * handleLoading and loadSavedPlaylist, expanding through handleExpanding, and saving through
 * savePlaylist. Progress is kept in a status field and copied to SharedPreferences by setStatus,
 * so the static helpers can query it from any context. A cancel request is acted on in
 * onStartCommand, which flags the service and cancels the current serializer and builder.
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

public class Radio30873_PlaylistManager extends IntentService
{
	/**
	 * Actions handled on the worker thread; ACTION_CANCEL does its work in onStartCommand and does
	 * nothing when it later reaches onHandleIntent.
	 */
	public static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions, all sent with CATEGORY_DEFAULT; the ERROR and NOT_LOADED broadcasts carry
	 * the current status name in EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";

	/**
	 * When absent, loading uses one day (86,400,000 ms); a value of zero or less turns the age
	 * check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Resource ids of the four parallel string arrays for expanding; each one defaults to 0 when
	 * absent.
	 */
	public static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Saving after expanding happens only when this flag is true and the filename is not the empty
	 * string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * The status is stored under PREF_STATUS in this preferences file as the enum constant's name.
	 */
	private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Set by onStartCommand on the main thread and read on the worker thread, so it is volatile
	 * for cross-thread visibility.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Replaced by each operation and volatile, so onStartCommand and onDestroy reach the instance
	 * that is currently in use.
	 */
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio30873_PlaylistManager()
	{
		super("Radio30873_PlaylistManager");
	}

	/**
	 * Returns the playlist only when the file opens and is fresh; a stale, missing or unreadable
	 * file gives null, with the reason left in status. If the serializer reports cancelled or
	 * failed after open, null is returned and status stays LOADING.
	 */
	private Playlist loadSavedPlaylist(
															final String filename,
															final long maxAgeMillisecs)
	{
		Playlist playlist = null;

		serializer = new PlaylistSerializer();
		if (serializer != null)
		{
			try
			{
				// the age is measured against the time before the file was read
				long nowMillisecs = System.currentTimeMillis();
				serializer.open(this, filename);
				if (!serializer.isCancelled()
						&&
						!serializer.isFailed())
				{
					// For example, a file stamped 90,000,000 ms before now, checked against the
					// 86,400,000 ms default, is STALE and is not read; a negative age (a timestamp
					// in the future) also counts as stale.
					long age = (nowMillisecs - serializer.timestamp);

					if (maxAgeMillisecs > 0
							&&
							(age < 0
								||
								age > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = serializer.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (final FileNotFoundException e)
			{
				// This catch must come before the IOException catch, because FileNotFoundException
				// is a subclass and would otherwise be unreachable.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted value rather than the field, so callers outside the service see the last
	 * status written. With no stored key it gives UNKNOWN; valueOf throws if the stored string is
	 * not an enum name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper currentContext)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = currentContext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null
				&&
				prefs.contains(PREF_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * A null or empty filename, or a null playlist, gives ERROR_SAVING and an error broadcast
	 * without touching the file. On success the status becomes SAVED before the saved broadcast
	 * goes out.
	 */
	private void savePlaylist(
			final Playlist playlist,
			final String filename)
	{
		if (playlist != null
				&&
				filename != null
				&&
				!"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so onDestroy can see it; onDestroy leaves the serializer alone
			// while the status is SAVING.
			serializer = new PlaylistSerializer(playlist);
			if (serializer != null)
			{
				try
				{
					serializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename, playlist);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The status extra comes from the field, so callers set the failure status first. The filename
	 * and id extras are added only when they are not null.
	 */
	private void broadcastError(
			final String filename,
			final String id)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so a static status query made right after this call already
	 * sees the new value.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * These helpers compare against the persisted status.
	 */
	static boolean isExpanding(final ContextWrapper currentContext)
	{
		return getStatus(currentContext) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper currentContext)
	{
		PlaylistStatus status = getStatus(currentContext);
		return (status == PlaylistStatus.LOADING
						||
						status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper currentContext)
	{
		PlaylistStatus status = getStatus(currentContext);
		return (status == PlaylistStatus.SAVING
						||
						status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Cancels a serializer that is pending or running unless a save is in progress, so a save is
	 * allowed to finish; a pending or running builder is cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING
				&&
				serializer != null
				&&
				(serializer.isPending()
					||
					serializer.isRunning()))
			serializer.state = TaskState.CANCELLED;
		if (builder != null
				&&
				(builder.isPending()
							||
							builder.isRunning()))
			builder.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time. Each branch sets an in-progress
	 * status first and ends with a final status plus a broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long)24 * 60 * 60 * 1000);

				if (filename == null
						||
						"".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = handleLoading(filename, maxAgeMillisecs);
					// Any cancel signal (the flag, a cancelled serializer or a cancelled builder)
					// turns the result into CANCELLED_LOADING with an error broadcast, even if a
					// playlist was read.
					if (!cancelled
							&&
							(serializer == null
							||
							!serializer.isCancelled())
						&&
							(builder == null
							||
							!builder.isCancelled()))
					{
						if (playlist != null)
						{
							broadcastLoaded(filename, playlist);
						}
						else
						{
							// Reached for STALE, NOT_FOUND, ERROR_LOADING, or a cancelled or
							// failed open; the status extra tells receivers which one.
							broadcastNotLoaded(filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else
				if (ACTION_EXPAND.equals(action))
				{
					setStatus(PlaylistStatus.EXPANDING);
					final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
					if (playlist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
					else
					{
						final String playlistId = playlist.getId();
						final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
						final String filename = intent.getStringExtra(EXTRA_FILENAME);
						final boolean toSaveAfterExpanding =
							(!"".equals(filename)
								&&
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

						final Playlist expandedPlaylist = handleExpanding(filename, playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
						// handleExpanding has already set this status and sent the error when the
						// cancel flag was set before building, so returning avoids a second
						// broadcast.
						if (status == PlaylistStatus.CANCELLED_EXPANDING)
							return;
						// Covers a cancel that arrived while the builder was working.
						if (
								builder != null
								&&
								builder.isCancelled())
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
						else if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							broadcastExpanded(expandedPlaylist);
							// The save runs only after the expanded broadcast has been sent, and
							// it sends its own saved or error broadcast.
							if (toSaveAfterExpanding)
								savePlaylist(expandedPlaylist,filename);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else
					if (ACTION_SAVE.equals(action))
					{
						// savePlaylist sets SAVING again itself, or sets ERROR_SAVING when its
						// input is rejected.
						setStatus(PlaylistStatus.SAVING);
						Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
						String filename = intent.getStringExtra(EXTRA_FILENAME);
						savePlaylist(playlist, filename);
					}
					else
						if (ACTION_CANCEL.equals(action))
						{
							// cancelling is done in onStartCommand()
						}
		}
	}

	/**
	 * Builds a new playlist from playlist's metadata and the four parallel string-array resources. It
	 * returns null when cancelled before starting or when playlist is null.
	 */
	private Playlist handleExpanding(
			final String filename,
			final Playlist playlist,
			final int filesResId,
			final int titlesResId,
			final int descriptionsResId,
			final int trackTypesResId)
	{
		Playlist expandedPlaylist = null;
		// When the flag is set, nothing is built and null is returned.
		if (cancelled)
		{
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.getId());
		}
		else if (playlist != null)
		{
			final Resources resources = getResources();

			if (resources != null)
			{
				// Kept in the field so onStartCommand and onDestroy can cancel the build.
				builder =  new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
				if (builder != null)
				{
					// The four arrays are handed to addTracks together as parallel arrays.
					final String[] files = resources.getStringArray(filesResId);
					final String[] titles = resources.getStringArray(titlesResId);
					final String[] descriptions = resources.getStringArray(descriptionsResId);
					final String[] trackTypes = resources.getStringArray(trackTypesResId);

					expandedPlaylist = builder
															.setTitle(playlist.getTitle())
															.setCategory(playlist.getCategory())
															.setDescription(playlist.getDescription())
															.setImageUrl(playlist.getImageUrl())
															.addTracks(files, titles, descriptions, trackTypes)
															.build();
				}
			}
		}

		return expandedPlaylist;
	}

	/**
	 * Passes the maximum age through unchanged; the status is set inside loadSavedPlaylist.
	 */
	private Playlist handleLoading(
			final String filename,
			final long maxAge)
	{
		Playlist playlist = loadSavedPlaylist(filename, maxAge);

		return playlist;
	}

	/**
	 * The playlist travels as a parcelable extra, which is how ACTION_EXPAND and ACTION_SAVE read
	 * it back. Nothing is sent for a null playlist.
	 */
	private void broadcastLoaded(
			final String filename,
			final Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	/**
	 * Only the filename is put on this broadcast.
	 */
	private void broadcastSaved(
			final String filename,
			final Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}


	/**
	 * The id is sent alongside the playlist so receivers can match it with the id carried by
	 * expand error broadcasts.
	 */
	private void broadcastExpanded(final Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	/**
	 * Runs on the main thread as each start request arrives, before the intent is queued. This
	 * lets a cancel reach work already running instead of waiting behind it. The cancel intent is
	 * still passed to super and queued, where onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(
			Intent intent,
			int flags,
			int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (serializer != null)
					serializer.state = TaskState.CANCELLED;
				if (builder != null)
					builder.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
