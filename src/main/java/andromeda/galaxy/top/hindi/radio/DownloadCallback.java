/*
 * Receives the tags looked up for item. It removes dialog 3, fills the activity's track-info
 * fields from the item and the tags, and opens dialog 2 scrolled to the top. A null result gives
 * empty artist, album and year instead.
 */
package andromeda.galaxy.top.hindi.radio;

final class DownloadCallback implements TrackInfoListener2
{
	final Radio30918 radio;
	final AudioItem item;

	DownloadCallback(Radio30918 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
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
		// The shoutcast status text is always blank on this path, even when tags were found.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.loadTask = null;
		this.radio.showDialog(2);
	}
}
