/*
 * Runnable that opens the track info dialog for an item without looked-up metadata. It removes the
 * progress dialog and clears infoTask and trackInfoItem. It then fills title and description from
 * the item, blanks the other fields and resets scrolling to the top.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30894PlayNoMetadataTask implements Runnable
{
	final Radio30894 radio;
	final AudioItem item;
	
	Radio30894PlayNoMetadataTask(Radio30894 r, AudioItem item)
	{
		radio = r;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// 3: track info progress dialog
		radio.removeDialog(3);		
		radio.infoTask = null;
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// 2: track info dialog
		radio.showDialog(2);		
	}
}
