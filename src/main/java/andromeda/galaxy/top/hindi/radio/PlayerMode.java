/*
 * Maps each track types array entry to a source kind and answers capability questions about it.
 * Every capability check (live, online, stream, streaming allowed) comes down to being STREAM.
 * Only PLAYLIST is expandable, which makes PlaylistBuilder fetch the entry and replace it.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * The kind of an audio source. Each playlist item has one, read from the station's track types
 * array, and a station keeps its preferred one in PodcastPreferences.
 * STREAM is a live stream, which can be neither cached nor set as a ringtone; URI an audio file
 * at an address; ASSET a file among the app's assets; PLAYLIST a PLS or M3U playlist at an
 * address, which must be fetched and expanded into the streams it lists.
 */
public enum PlayerMode
{
	/**
	 * These strings must match the entries of the track types arrays, apart from case and
	 * surrounding blanks.
	 */
	URI("uri"),
	STREAM("stream"),
	ASSET("asset"),
	PLAYLIST("playlist");

	/** The name used for this kind in the track types arrays. */
	final String typeName;

	PlayerMode(String typeName)
	{
		this.typeName = typeName;
	}

	/**
	 * Reads a track types array entry, ignoring case and surrounding blanks. Anything unknown or
	 * missing is a plain URI.
	 */
	static PlayerMode fromTypeName(String typeName)
	{
		if(typeName != null)
		{
			// Trimming and equalsIgnoreCase let " Stream " match STREAM.
			final String name = typeName.trim();
			for(PlayerMode mode : values())
			{
				if(mode.typeName.equalsIgnoreCase(name)) return mode;
			}
		}
		// Null, empty and unknown names fall back to URI; for example, "m3u" becomes URI, not
		// PLAYLIST.
		return URI;
	}

	public boolean isLiveStream()
	{
		return this == STREAM;
	}

	/**
	 * These aliases answer exactly as isLiveStream.
	 */
	public boolean isLive() { return isLiveStream(); }
	public boolean isOnline() { return isLiveStream(); }

	public boolean isStream()
	{
		return isLiveStream();
	}

	public boolean isStreamingAllowed()
	{
		return isLiveStream();
	}

	/** True for entries that must be fetched and replaced by the tracks they list. */
	public boolean isExpandable()
	{
		return this == PLAYLIST;
	}
}
