package andromeda.galaxy.top.hindi.radio;

/**
 * Class used to handle display of track information retrieved from server, or
 * when no track information is available.
 */
final class InfoLoadedCallback implements TrackInfoListener2
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;

	/**
	 * Playlist item that was last tapped.
	 */
	final AudioItem item;

	InfoLoadedCallback(final Radio30889 radio, final AudioItem item)
	{
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(final TrackInfo trackInfo)
	{
		this.radio.removeDialog(3);
		this.radio.infoTask = null;
		// The title always comes from the tapped item, not from the server.
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null result clears artist, album and year instead of keeping the previous track's
		// values.
		if (trackInfo != null)
		{
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum = trackInfo.getAlbum();
			this.radio.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		// Shoutcast text is always cleared on this path.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoItem = null;
		this.radio.showDialog(2);
	}
}
