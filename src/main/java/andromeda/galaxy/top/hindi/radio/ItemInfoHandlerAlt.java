/*
 * Receives track info for one item on Radio30882, removes dialog 3 and clears currentTask. It then
 * fills the shared trackInfo fields from the item and the result and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class ItemInfoHandlerAlt implements TrackInfoListener2
{
	final Radio30882 radio;
	final AudioItem item;
	
	ItemInfoHandlerAlt(Radio30882 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// remove loading dialog
		radio.removeDialog(3);
		radio.currentTask = null;
		
		// create dialog text
		radio.trackInfoTitle = item.getTitle();
		
		// if track info found
		if (trackinfo != null)
		{
			radio.trackInfoArtist = trackinfo.getArtist();
			radio.trackInfoAlbum = trackinfo.getAlbum();
			radio.trackInfoYear = trackinfo.getYear();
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
		
		// The flag is set before showDialog, and trackInfoItem is cleared so no item remains
		// pending.
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

}
