/*
 * Shows the track-info dialog of Radio30877 for an item without fetched details. It closes dialog
 * 3, clears pendingLoadTask and takes the title and description from the item. Artist, album, year
 * and stream text are blanked so nothing from an earlier item remains, and then dialog 2 is
 * opened.
 */
package andromeda.galaxy.top.hindi.radio;

final class ShowTrackDialogTask2
	implements Runnable
{
	ShowTrackDialogTask2(Radio30877 radio30877, AudioItem audioitem)
	{
		radio = radio30877;
		item = audioitem;
	}

	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingLoadTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final Radio30877 radio;
	final AudioItem item;
}
