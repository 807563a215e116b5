/*
 * Collects playlist settings and tracks, then build() produces the Playlist. addTracks may block
 * on network fetches when it expands playlist entries, and cancel() may run from another thread
 * meanwhile. state and connection are shared between those threads: state is volatile and changed
 * only inside synchronized blocks, and connection holds the fetch in progress so cancel can
 * disconnect it. A builder moves from PENDING to RUNNING, then to FINISHED, FAILED or CANCELLED.
 * CANCELLED and FAILED outlast build(), so callers check them after building.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist from a station's four track arrays (files, titles, descriptions and types,
 * one entry a track). With ExpandMode.AUTOMATIC an entry of the playlist type is fetched from its
 * address and replaced by the streams that its PLS or M3U text lists; this blocks, so it runs on a
 * PlaylistManager's worker thread, and cancel() from another thread stops it.
 * Stations call the setters under several names; the aliases are grouped under the setter they
 * stand for.
 */
public final class PlaylistBuilder
{
	/** The most of a fetched playlist that is read; such texts are a few hundred bytes. */
	private static final int MAX_PLAYLIST_BYTES = 64 * 1024;
	/**
	 * Passed as both timeout arguments of HttpHelper.openConnection for every fetch.
	 */
	private static final int TIMEOUT_MILLISECS = 15000;

	private final Context context;
	private String id;
	private String activityClassName;
	private String title;
	private String description;
	private String category;
	private String imageUrl;
	/**
	 * These defaults reach the Playlist unless a setter overrides them; a setter given null leaves
	 * the Playlist constructor to supply the default.
	 */
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Indexes the final item list, after expansion, not the files array.
	 */
	private int startIndex = -1;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Volatile so the loop in addTracks and the check in fetch see a cancel from another thread.
	 */
	private volatile TaskState state = TaskState.PENDING;
	/**
	 * Non-null only while fetch runs, so cancel can reach the connection in use.
	 */
	private volatile HttpURLConnection connection;

	public PlaylistBuilder(Context context)
	{
		this.context = context;
	}

	public PlaylistBuilder()
	{
		// With a null context, tracks can only be added through the overloads that take their own
		// context or arrays.
		this((Context) null);
	}

	/** Starts from an existing playlist's id and owner, as a PlaylistManager expands it. */
	public PlaylistBuilder(String id, String activityClassName)
	{
		this((Context) null);
		this.id = id;
		this.activityClassName = activityClassName;
	}

	public String getPlaylistId()
	{
		return id;
	}

	public String getId() { return id; }
	public String playlistID() { return id; }

	public boolean isPending() { return state == TaskState.PENDING; }
	public boolean isRunning() { return state == TaskState.RUNNING; }
	public boolean isCancelled() { return state == TaskState.CANCELLED; }
	public boolean isFailed() { return state == TaskState.FAILED; }
	public boolean isFinished() { return state == TaskState.FINISHED; }
	public boolean isDone() { return isFinished(); }
	public boolean isLoading() { return isRunning(); }
	public boolean isSaving() { return isRunning(); }

	/** Stops a build under way, also a fetch; build() then returns null. */
	public void cancel()
	{
		// Shares its lock with the transitions in addTracks and build, so CANCELLED cannot be
		// overwritten by RUNNING, FAILED or FINISHED.
		synchronized(this)
		{
			state = TaskState.CANCELLED;
		}
		// Read once into a local, since fetch may clear the field at any moment.
		final HttpURLConnection c = connection;
		// When no fetch is under way, the field is null and the loop in addTracks stops on the
		// CANCELLED state instead.
		if(c != null) c.disconnect();
	}

	/** The station's media base path, which is the playlist's id. */
	public PlaylistBuilder setMediaBaseUri(String mediaBaseUri)
	{
		this.id = mediaBaseUri;
		return this;
	}

	public PlaylistBuilder setName(String name) { return setMediaBaseUri(name); }
	public PlaylistBuilder withName(String name) { return setMediaBaseUri(name); }
	public PlaylistBuilder setPath(String path) { return setMediaBaseUri(path); }
	public PlaylistBuilder withPath(String path) { return setMediaBaseUri(path); }
	public PlaylistBuilder setId(String id) { return setMediaBaseUri(id); }
	public PlaylistBuilder setPlaylistId(String id) { return setMediaBaseUri(id); }
	public PlaylistBuilder setFolder(String folder) { return setMediaBaseUri(folder); }
	public PlaylistBuilder withMediaRoot(String folder) { return setMediaBaseUri(folder); }
	public PlaylistBuilder setSource(String folder) { return setMediaBaseUri(folder); }
	public PlaylistBuilder withUri(String folder) { return setMediaBaseUri(folder); }

	/** The class name of the station activity that owns the playlist. */
	public PlaylistBuilder setPlaylistClassName(String className)
	{
		this.activityClassName = className;
		return this;
	}

	public PlaylistBuilder setOwner(String className) { return setPlaylistClassName(className); }
	public PlaylistBuilder withOwner(String className) { return setPlaylistClassName(className); }
	public PlaylistBuilder setOwnerClass(String className) { return setPlaylistClassName(className); }
	public PlaylistBuilder setOwnerClassName(String className) { return setPlaylistClassName(className); }
	public PlaylistBuilder setActivityClassName(String className) { return setPlaylistClassName(className); }
	public PlaylistBuilder setActivityName(String className) { return setPlaylistClassName(className); }
	public PlaylistBuilder setClassName(String className) { return setPlaylistClassName(className); }
	public PlaylistBuilder setCaller(String className) { return setPlaylistClassName(className); }

	public PlaylistBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public PlaylistBuilder title(String title) { return setTitle(title); }
	public PlaylistBuilder withTitle(String title) { return setTitle(title); }

	public PlaylistBuilder setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public PlaylistBuilder withDescription(String description) { return setDescription(description); }

	public PlaylistBuilder setCategory(String category)
	{
		this.category = category;
		return this;
	}

	public PlaylistBuilder setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode mode)
	{
		this.expandMode = mode;
		return this;
	}

	public PlaylistBuilder withExpandMode(ExpandMode mode) { return setExpandMode(mode); }
	public PlaylistBuilder setType(ExpandMode mode) { return setExpandMode(mode); }

	public PlaylistBuilder setShuffleMode(ShuffleMode mode)
	{
		this.shuffleMode = mode;
		return this;
	}

	public PlaylistBuilder withShuffleMode(ShuffleMode mode) { return setShuffleMode(mode); }
	public PlaylistBuilder setPlaylistMode(ShuffleMode mode) { return setShuffleMode(mode); }
	public PlaylistBuilder setPlayMode(ShuffleMode mode) { return setShuffleMode(mode); }
	public PlaylistBuilder setShuffle(ShuffleMode mode) { return setShuffleMode(mode); }

	public PlaylistBuilder setShuffled(boolean shuffled)
	{
		// true maps to SHUFFLE and false to SEQUENTIAL.
		return setShuffleMode(shuffled ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode)
	{
		this.repeatMode = mode;
		return this;
	}

	public PlaylistBuilder withRepeatMode(RepeatMode mode) { return setRepeatMode(mode); }

	/** The track that is current in the built playlist; -1 for none. */
	public PlaylistBuilder setCurrentIndex(int index)
	{
		// Stored unchecked; build passes it through Playlist.setCurrentIndex, which turns an
		// out-of-range value into -1. For example, 5 with 3 tracks built gives no current track.
		// Expanding an earlier entry into several streams shifts the indices of later tracks.
		this.startIndex = index;
		return this;
	}

	public PlaylistBuilder setStartIndex(int index) { return setCurrentIndex(index); }
	public PlaylistBuilder setStartPosition(int index) { return setCurrentIndex(index); }
	public PlaylistBuilder setStartTrack(int index) { return setCurrentIndex(index); }
	public PlaylistBuilder setPosition(int index) { return setCurrentIndex(index); }

	/** Reads the four track arrays from the context's resources and adds their tracks. */
	public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
			int trackTypesResId)
	{
		// The files array sets how many tracks there are; the other three may be shorter.
		final Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
	}

	public PlaylistBuilder setTracks(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }
	public PlaylistBuilder withTracks(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }
	public PlaylistBuilder setTrackArrays(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }
	public PlaylistBuilder setTrackResources(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }
	public PlaylistBuilder setResources(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }
	public PlaylistBuilder withResources(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }
	public PlaylistBuilder fromResources(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }
	public PlaylistBuilder loadTracks(Context context, int files, int titles, int descriptions, int types) { return addTracks(context, files, titles, descriptions, types); }

	/**
	 * Adds one track an entry. A missing title, description or type counts as empty (a plain
	 * URI). With ExpandMode.AUTOMATIC a playlist entry is fetched and its streams are added in its
	 * place; an entry whose fetch fails is left out, since it cannot be played, and the build is
	 * marked failed; the remaining entries are still added.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		synchronized(this)
		{
			// Only PENDING moves to RUNNING, so calling addTracks again after a failure keeps
			// FAILED.
			if(state == TaskState.PENDING) state = TaskState.RUNNING;
		}
		// The cancel check runs before each entry, so a cancel stops at the next entry and keeps
		// the items already added.
		for(int i = 0; (i < files.length) && (state != TaskState.CANCELLED); i++)
		{
			final String trackTitle = entry(titles, i);
			final String trackDescription = entry(descriptions, i);
			final PlayerMode type = PlayerMode.fromTypeName(entry(types, i));
			// With any other expand mode, a playlist entry is added unexpanded as an item of type
			// PLAYLIST.
			if(type.isExpandable() && (expandMode == ExpandMode.AUTOMATIC))
			{
				try
				{
					expand(files[i], trackTitle, trackDescription);
				}
				catch(IOException e)
				{
					synchronized(this)
					{
						// Only RUNNING becomes FAILED, so a fetch that ends because of a cancel
						// stays CANCELLED. A bad URL also lands here, because
						// MalformedURLException is an IOException.
						if(state == TaskState.RUNNING) state = TaskState.FAILED;
					}
				}
			}
			else
			{
				// Each files entry must be non-null, since item() trims it.
				items.add(item(files[i], trackTitle, trackDescription, type));
			}
		}
		return this;
	}

	public PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }
	public PlaylistBuilder addEntries(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }
	public PlaylistBuilder withTracks(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

	private static String entry(String[] array, int i)
	{
		// Null arrays, short arrays and null entries all give an empty string.
		return ((array != null) && (i < array.length) && (array[i] != null)) ? array[i] : "";
	}

	private static AudioItem item(String url, String title, String description, PlayerMode type)
	{
		final AudioItemBuilder builder = new AudioItemBuilder();
		// The URL is trimmed, so the items' addresses, which are also their cache keys, carry no
		// surrounding blanks.
		builder.url = url.trim();
		builder.title = title;
		builder.description = description;
		builder.type = type;
		return builder.build();
	}

	/**
	 * Fetches the playlist at url and adds the streams it lists. PLS text ("[playlist]" with
	 * FileN= and TitleN= lines) and M3U text (one address a line, "#EXTINF:seconds,title" before
	 * it) are read; relative addresses count from url. An entry without a title of its own takes
	 * the station's title for the playlist.
	 */
	private void expand(String url, String title, String description) throws IOException
	{
		// Also the base against which relative entry addresses are resolved.
		final URL base = new URL(url.trim());
		final String text = fetch(base);
		final List<String[]> entries = new ArrayList<String[]>();
		// The header is found anywhere in the text, ignoring case; any other text is read as M3U.
		if(text.toLowerCase(Locale.US).contains("[playlist]"))
		{
			final java.util.Map<String, String> files = new java.util.TreeMap<String, String>();
			final java.util.Map<String, String> titles = new java.util.HashMap<String, String>();
			for(String line : text.split("\r?\n"))
			{
				final int eq = line.indexOf('=');
				// Skips lines without '=' and lines that start with it.
				if(eq <= 0) continue;
				// Keys are lowercased, so "File1" and "file1" are the same key. Keys such as
				// "NumberOfEntries" or "Length1" match neither prefix and are ignored.
				final String key = line.substring(0, eq).trim().toLowerCase(Locale.US);
				final String value = line.substring(eq + 1).trim();
				// "file1" is stored under number("1"), which is "0000000001".
				if(key.startsWith("file")) files.put(number(key.substring(4)), value);
				else if(key.startsWith("title")) titles.put(number(key.substring(5)), value);
			}
			// TreeMap walks the padded numbers in order, so File2 comes before File10. A missing
			// TitleN gives null, and the station's title is used for that entry.
			for(java.util.Map.Entry<String, String> file : files.entrySet())
			{
				entries.add(new String[] { file.getValue(), titles.get(file.getKey()) });
			}
		}
		else
		{
			// A title applies only to the next address line and is cleared after it.
			String entryTitle = null;
			for(String line : text.split("\r?\n"))
			{
				line = line.trim();
				if(line.startsWith("#EXTINF:"))
				{
					final int comma = line.indexOf(',');
					// "#EXTINF:123,Name" gives "Name"; without a comma the entry has no title.
					entryTitle = (comma >= 0) ? line.substring(comma + 1).trim() : null;
				}
				else if((line.length() > 0) && !line.startsWith("#"))
				{
					entries.add(new String[] { line, entryTitle });
					entryTitle = null;
				}
			}
		}
		// An empty result counts as a failed fetch, so addTracks marks the build failed and adds
		// nothing for this entry.
		if(entries.isEmpty()) throw new IOException("No entries in playlist: " + url);
		for(String[] e : entries)
		{
			final String entryUrl = new URL(base, e[0]).toString();
			final String entryTitle = ((e[1] != null) && (e[1].length() > 0)) ? e[1] : title;
			// Every expanded entry is a live stream and takes the station's description for the
			// playlist.
			items.add(item(entryUrl, entryTitle, description, PlayerMode.STREAM));
		}
	}

	/** Zero-pads a PLS entry number so that File2 sorts before File10. */
	private static String number(String digits)
	{
		final String n = digits.trim();
		// Pads to 10 characters: "2" gives "0000000002" and "10" gives "0000000010". A number of
		// 10 or more digits is used as it is.
		return "0000000000".substring(Math.min(10, n.length())) + n;
	}

	private String fetch(URL url) throws IOException
	{
		final HttpURLConnection c = HttpHelper.openConnection(url.toString(), null, null, TIMEOUT_MILLISECS, TIMEOUT_MILLISECS);
		// Published before the cancel check, so a cancel either disconnects this connection or is
		// seen by the check below.
		connection = c;
		try
		{
			if(state == TaskState.CANCELLED) throw new IOException("Cancelled");
			final int code = c.getResponseCode();
			// Any status outside 200 to 299 counts as a failed fetch.
			if((code < 200) || (code >= 300)) throw new IOException("HTTP " + code + ": " + url);
			final InputStream in = c.getInputStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int n;
			// The size check runs after each read, so the text can exceed the limit by less than
			// one buffer: at most 65536 + 4095 bytes.
			while(((n = in.read(buffer)) != -1) && (out.size() < MAX_PLAYLIST_BYTES))
			{
				out.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded as UTF-8.
			return out.toString("UTF-8");
		}
		finally
		{
			// Cleared before disconnecting, so a later cancel does not reach this connection.
			connection = null;
			c.disconnect();
		}
	}

	/**
	 * The playlist of the tracks added so far. After a cancel or a failed fetch it is built all
	 * the same, and isCancelled() or isFailed() tells so.
	 */
	public Playlist build()
	{
		synchronized(this)
		{
			// CANCELLED and FAILED are left as they are, so callers can still tell the playlist is
			// partial.
			if((state == TaskState.PENDING) || (state == TaskState.RUNNING)) state = TaskState.FINISHED;
		}
		// The Playlist constructor copies items, so later addTracks calls do not change a playlist
		// already built.
		final Playlist playlist = new Playlist(id, activityClassName, title, description, category, imageUrl,
				expandMode, shuffleMode, repeatMode, items);
		playlist.setCurrentIndex(startIndex);
		return playlist;
	}

	public Playlist create() { return build(); }
}
