/*
 * Shows dialog 2 with only item's title and description. It first removes dialog 3 and clears
 * infoTask and trackInfoItem, blanks artist, album, year and shoutcast, and resets the scroll to
 * 0.
 */
package andromeda.galaxy.top.hindi.radio;

final class SecondaryTrackLoadFallbackTask implements Runnable
{
	final Radio30871 radio;
	final AudioItem item;

	SecondaryTrackLoadFallbackTask(Radio30871 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog(3);
		this.radio.infoTask = null;
		this.radio.trackInfoItem = null;

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
