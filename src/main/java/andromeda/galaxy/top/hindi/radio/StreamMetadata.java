/*
 * Immutable value built in this package from a server status: every field is final and set once in
 * the constructor. The track info callbacks read the getters to build their text and compare
 * against empty() by reference, so an all-zero instance built elsewhere still counts as real data.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * A Shoutcast server's status line: the song now playing, whether a source is connected (a
 * nonzero status), the listener counts and the bitrate in kbit/s. empty() stands for no status;
 * callers tell it apart by reference.
 */
public final class StreamMetadata {

	/**
	 * A single shared instance with a blank title and URL and every count at zero; empty() always
	 * returns this same object.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0, "");

	private final String songTitle;
	private final int status;
	private final int currentListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String streamUrl;

	/**
	 * Package-private, and no argument is checked.
	 */
	StreamMetadata(String songTitle, int status, int currentListeners, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String streamUrl) {
		this.songTitle = songTitle;
		this.status = status;
		this.currentListeners = currentListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.streamUrl = streamUrl;
	}

	public static StreamMetadata empty() {
		return EMPTY;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Agrees with getStatus as the callbacks use it: status 2 or -1 reads as online, only 0 as
	 * offline.
	 */
	public boolean isOnline() {
		return status != 0;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	/** The stream address whose server gave this status. */
	public String getStreamUrl() {
		return streamUrl;
	}
}
