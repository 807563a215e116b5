/*
 * Takes looked-up track info for an item, closes dialog 3 and opens dialog 2 on Radio30909 with
 * the item's title and description.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioTrackInfoUpdater implements TrackInfoListener2
{
	final Radio30909 radio;
	
	final AudioItem item;
	
	RadioTrackInfoUpdater(final Radio30909 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info blanks artist, album and year instead of failing; the stream text is always
		// empty here.
		if (info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.currentTask = null;
		radio.showDialog(2);
	}
}
