/*
 * Fallback for Radio30918 when no metadata is available. It removes dialog 3, clears trackInfoItem
 * and loadTask, and keeps only item's title and description. It then opens dialog 2 at the top.
 */
package andromeda.galaxy.top.hindi.radio;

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
		this.radio.trackInfoItem = null;
		this.radio.loadTask = null;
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
