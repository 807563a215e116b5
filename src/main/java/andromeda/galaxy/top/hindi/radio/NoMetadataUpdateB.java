package andromeda.galaxy.top.hindi.radio;

/**
 * Shows dialog 2 with only the item's own title and description. Every fetched field stays empty.
 */
final class NoMetadataUpdateB implements Runnable
{
	final Radio30918 radio;
	final AudioItem item;

	NoMetadataUpdateB(Radio30918 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog(3);
		Radio30918.resetTrackInfo(this.radio);
		Radio30918.prepareTrackInfo(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio30918.updateTrackInfoView(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
