/*
 * Handles loaded track info for item on Radio30871. It removes dialog 3, clears infoTask, fills
 * the trackInfo fields from the item and the result, resets the scroll to 0 and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class SecondaryTrackDetailsLoadedCallback implements TrackInfoListener2
{
	final Radio30871 radio;
	final AudioItem item;

	SecondaryTrackDetailsLoadedCallback(Radio30871 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo ti)
	{
		this.radio.removeDialog(3);
		this.radio.infoTask = null;

		this.radio.trackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year as empty strings rather than null.
		if (ti != null)
		{
			this.radio.trackInfoArtist = ti.getArtist();
			this.radio.trackInfoAlbum = ti.getAlbum();
			this.radio.trackInfoYear = ti.getYear();
		} else
		{
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		// The shoutcast text is always blank here; only the stream metadata callback fills it.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// trackInfoItem is cleared before dialog 2 is shown.
		this.radio.trackInfoItem = null;
		this.radio.showDialog(2);
	}
}
