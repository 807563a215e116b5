package andromeda.galaxy.top.hindi.radio;

/**
 * Opens dialog 2 with only the item's title and description. Artist, album, year and shoutcast
 * text are blank.
 */
final class TrackLoadFallbackTask implements Runnable
{
	final Radio30870 radio;
	final AudioItem item;

	TrackLoadFallbackTask(Radio30870 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog(3);
		Radio30870.clearTrackInfo(this.radio);
		// Here the state refresh runs before the fields are set, unlike the loaded callback.
		Radio30870.refreshTrackInfoState(this.radio);

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		Radio30870.fillTrackInfoViews(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
