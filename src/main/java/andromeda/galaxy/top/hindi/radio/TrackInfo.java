/*
 * Immutable value object for a track's tags, created in this package and shared through one empty
 * instance.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * The tags of one track, read from its file, asset or address. Values are as read: a tag the
 * file lacks is null. empty() stands for a track whose tags could not be read at all; callers
 * tell it apart by reference.
 */
public final class TrackInfo {

	/**
	 * Returned by every call of empty(). Compare against it with ==, since a real result may also
	 * hold blank values.
	 */
	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "", "");

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;
	private final String url;

	/**
	 * Stores each value as given, nulls included; no field is checked.
	 */
	TrackInfo(String title, String artist, String album, String year, String duration, String genre, String url) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
		this.url = url;
	}

	public static TrackInfo empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}

	/** The file path or address the tags were read from. */
	public String getUrl() {
		return url;
	}
}
