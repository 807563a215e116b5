/*
 * Runs on Radio30905 when no track details arrive: it drops the pending fetch and shows dialog 2
 * from what the AudioItem itself holds.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Used when no track details arrive: dialog 2 shows only the item's title and description, with
 * all other fields emptied.
 */
final class AssetErrorRunnable implements Runnable
{
	final Radio30905 radio;
	
	final AudioItem item;
	
	AssetErrorRunnable(final Radio30905 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		// removeDialog discards the managed dialog, so onCreateDialog builds it afresh on its next
		// show.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.fetchTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		// The text opens at the top. showingTrackInfo is set before showDialog.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
