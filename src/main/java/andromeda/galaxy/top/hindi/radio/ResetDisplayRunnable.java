/*
 * Shows the info dialog for an item without fetched details. It removes dialog 3 and clears the
 * task and item fields. It sets title and description from the item, blanks the other fields,
 * resets the scroll offset to 0 and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class ResetDisplayRunnable implements Runnable
{
	final Radio30881 radio;
	final AudioItem item;
	
	ResetDisplayRunnable(Radio30881 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// remove loading dialog
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		
		// create dialog text
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
	
}
