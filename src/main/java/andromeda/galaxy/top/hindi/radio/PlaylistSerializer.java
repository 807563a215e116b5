/*
 * Saves one playlist as a JSON file in the app's private storage and reads it back. Reading takes
 * two steps: open() loads and parses the whole file and keeps it in json, and readPlaylist() later
 * builds the Playlist from that object. save() writes the playlist given to the constructor. Every
 * run moves through start() and finish(), which share state with the cancelling thread. A cancel
 * before start() turns open() and save() into silent no-ops, and a cancel during the run is never
 * overwritten.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a playlist as a JSON file in the app's private files: its id, the time it was saved and
 * its tracks. open() reads the file and its header (playlistId, timestamp), readPlaylist() then
 * gives the playlist; save() writes one. A PlaylistManager runs it on its worker thread and
 * cancels it from the main thread by setting state to CANCELLED.
 */
public class PlaylistSerializer
{
	/**
	 * Volatile, so the worker's writes are visible to the thread polling the is...() methods.
	 * start() and finish() change it only under the object's lock, and CANCELLED stays once set.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** The id of the playlist read or to be written; null until open() has read one. */
	String playlistId;
	/** When the playlist was saved, in milliseconds since 1970. */
	long timestamp;
	private final Playlist playlist;
	private JSONObject json;

	/**
	 * Reading constructor: playlist stays null, so only open() and readPlaylist() have data to
	 * work on, and save() needs the other constructor.
	 */
	PlaylistSerializer()
	{
		this.playlist = null;
	}

	PlaylistSerializer(Playlist playlist)
	{
		this.playlist = playlist;
		// The id is known before any save, so callers can match a pending save to its playlist.
		this.playlistId = (playlist != null) ? playlist.getId() : null;
	}

	public boolean isPending() { return state == TaskState.PENDING; }
	public boolean isRunning() { return state == TaskState.RUNNING; }
	public boolean isCancelled() { return state == TaskState.CANCELLED; }
	public boolean isFailed() { return state == TaskState.FAILED; }
	public boolean isFinished() { return state == TaskState.FINISHED; }

	/** Moves from PENDING to RUNNING; false when the task was cancelled first. */
	private boolean start()
	{
		synchronized(this)
		{
			// Any state other than CANCELLED becomes RUNNING, so a finished or failed task can be
			// run again.
			if(state == TaskState.CANCELLED) return false;
			state = TaskState.RUNNING;
			return true;
		}
	}

	private void finish(TaskState result)
	{
		synchronized(this)
		{
			// A cancel that arrives mid-run keeps CANCELLED and the result is dropped. Fields such
			// as json or timestamp may still have been set.
			if(state != TaskState.CANCELLED) state = result;
		}
	}

	/**
	 * Reads the saved file and its header. Throws FileNotFoundException when there is none, and
	 * IOException when it cannot be read or is not a saved playlist; the state is then FAILED.
	 */
	public void open(Context context, String filename) throws IOException
	{
		// A cancelled task returns here without throwing, so callers must check isCancelled()
		// instead of relying on an exception.
		if(!start()) return;
		try
		{
			final InputStream in = context.openFileInput(filename);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				// Reads the whole file into memory in 8 KB chunks. For example, a 20000-byte file
				// takes reads of 8192, 8192 and 3616 bytes, then -1.
				final byte[] buffer = new byte[8192];
				int n;
				while((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			}
			finally
			{
				// The stream is closed even when a read fails, and that IOException then reaches
				// the catch below.
				in.close();
			}
			// Decoded as UTF-8, the same charset save() writes.
			json = new JSONObject(out.toString("UTF-8"));
			playlistId = json.getString("id");
			timestamp = json.getLong("timestamp");
			// Only checks that the items array exists, so a file without it fails here in open().
			// The tracks themselves are parsed later by readPlaylist().
			json.getJSONArray("items");
			finish(TaskState.FINISHED);
		}
		catch(IOException e)
		{
			// Also covers the FileNotFoundException that openFileInput throws when there is no
			// such file.
			finish(TaskState.FAILED);
			throw e;
		}
		catch(JSONException e)
		{
			finish(TaskState.FAILED);
			throw new IOException("Not a saved playlist: " + filename, e);
		}
	}

	/** The playlist that open() read. Throws IOException when open() read none. */
	public Playlist readPlaylist(Context context) throws IOException
	{
		// json stays null until open() has parsed a file.
		if(json == null) throw new IOException("No playlist was opened");
		try
		{
			final JSONArray array = json.getJSONArray("items");
			final List<AudioItem> items = new ArrayList<AudioItem>();
			for(int i = 0; i < array.length(); i++)
			{
				final JSONObject o = array.getJSONObject(i);
				final AudioItemBuilder builder = new AudioItemBuilder();
				builder.url = o.getString("url");
				// optString gives "" and optInt gives 0 for a missing field, so only url and type
				// are required per track.
				builder.title = o.optString("title");
				builder.artist = o.optString("artist");
				// An unknown type name makes valueOf throw IllegalArgumentException, which the
				// catch below turns into IOException.
				builder.type = PlayerMode.valueOf(o.getString("type"));
				builder.album = o.optString("album");
				builder.genre = o.optString("genre");
				builder.artwork = o.optString("artwork");
				builder.duration = o.optInt("duration");
				builder.description = o.optString("description");
				builder.year = o.optString("year");
				items.add(builder.build());
			}
			// The id comes from the header that open() read. The three mode names are required,
			// while the text fields fall back to "".
			return new Playlist(playlistId, json.optString("activityClassName"), json.optString("title"),
					json.optString("description"), json.optString("category"), json.optString("imageUrl"),
					ExpandMode.valueOf(json.getString("expandMode")), ShuffleMode.valueOf(json.getString("shuffleMode")),
					RepeatMode.valueOf(json.getString("repeatMode")), items);
		}
		catch(JSONException | IllegalArgumentException e)
		{
			throw new IOException("Not a saved playlist", e);
		}
	}

	/** Writes the playlist given to the constructor to filename, stamped with the time now. */
	public void save(Context context, String filename) throws IOException
	{
		if(!start()) return;
		try
		{
			// Set before writing, so the field holds the new time even when the write then fails.
			timestamp = System.currentTimeMillis();
			final JSONObject o = new JSONObject();
			// On Android, putting a null value removes the key, so null fields are left out of the
			// file and read back as "" by optString.
			o.put("id", playlist.getId());
			o.put("timestamp", timestamp);
			o.put("activityClassName", playlist.getActivityClassName());
			o.put("title", playlist.getTitle());
			o.put("description", playlist.getDescription());
			o.put("category", playlist.getCategory());
			o.put("imageUrl", playlist.getImageUrl());
			o.put("expandMode", playlist.getExpandMode().name());
			o.put("shuffleMode", playlist.getShuffleMode().name());
			o.put("repeatMode", playlist.getRepeatMode().name());
			final JSONArray array = new JSONArray();
			for(AudioItem item : playlist.getItems())
			{
				final JSONObject i = new JSONObject();
				i.put("url", item.url);
				i.put("title", item.title);
				i.put("artist", item.artist);
				i.put("type", item.type.name());
				i.put("album", item.album);
				i.put("genre", item.genre);
				i.put("artwork", item.artwork);
				i.put("duration", item.duration);
				i.put("description", item.description);
				i.put("year", item.year);
				array.put(i);
			}
			o.put("items", array);
			// MODE_PRIVATE replaces any existing file. A write that fails part way can leave a
			// file that open() later rejects as not a saved playlist.
			final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try
			{
				out.write(o.toString().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			finish(TaskState.FINISHED);
		}
		catch(JSONException e)
		{
			finish(TaskState.FAILED);
			// Wrapped so callers of save() only ever deal with IOException.
			throw new IOException(e);
		}
		catch(IOException e)
		{
			finish(TaskState.FAILED);
			throw e;
		}
	}
}
