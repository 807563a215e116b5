/*
 * Fills the track-info fields of Radio30876 from a fetched TrackInfo, then closes dialog 3 and
 * opens dialog 2. Title and description always come from the item. Artist, album and year come
 * from the info, or are blank when it is null. The stream text is always blank, and loadTask is
 * cleared.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoListener4
	implements TrackInfoListener2
{
	TrackInfoListener4(Radio30876 radio30876, AudioItem audioitem)
	{
		radio = radio30876;
		item = audioitem;
	}

	public final void onTrackInfo(TrackInfo trackinfo)
	{
		radio.removeDialog(3);
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, only with blank details.
		if (trackinfo != null)
		{
			radio.trackInfoArtist = trackinfo.getArtist();
			radio.trackInfoAlbum = trackinfo.getAlbum();
			radio.trackInfoYear = trackinfo.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.loadTask = null;
		radio.showDialog(2);
	}

	final Radio30876 radio;
	final AudioItem item;
}
