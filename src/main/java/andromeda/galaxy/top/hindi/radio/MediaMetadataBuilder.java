/*
 * Each setter stores one value and returns the builder so calls can chain. build passes all seven
 * values to TrackInfo in the order title, artist, album, year, duration, genre, url, which must
 * match TrackInfo's constructor. Values never set stay null.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Collects the tags read by a MediaMetadataRetriever into a TrackInfo.
 */
final class MediaMetadataBuilder {

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;
	private String url;

	MediaMetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	MediaMetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	MediaMetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	MediaMetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	MediaMetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	MediaMetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	MediaMetadataBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	TrackInfo build() {
		return new TrackInfo(title, artist, album, year, duration, genre, url);
	}
}
