/*
 * Fills the track-info fields of Radio30877 from a fetched TrackInfo, then closes dialog 3 and
 * opens dialog 2. Title and description always come from the item. Artist, album and year come
 * from the info, or are blank when it is null. The stream text is always blank, and
 * pendingLoadTask is cleared.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoListener22
	implements TrackInfoListener2
{
	TrackInfoListener22(Radio30877 radio30877, AudioItem audioitem)
	{
		radio = radio30877;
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
		radio.pendingLoadTask = null;
		radio.showDialog(2);
	}

	final Radio30877 radio;
	final AudioItem item;
}
