/*
 * Handles loaded track info for one item on Radio30890: closes dialog 3, clears trackInfoTask,
 * fills the track info fields and shows dialog 2 scrolled to the top. Title and description come
 * from the item. Artist, album and year come from the result, or become empty strings when it is
 * null. The Shoutcast text is always empty.
 */
package andromeda.galaxy.top.hindi.radio;

// Fills the track info dialog from the loaded track info
final class TrackInfoCallback5 implements TrackInfoListener2 {
    TrackInfoCallback5(Radio30890 radio30890, AudioItem audioitem) {
		radio = radio30890;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		if (trackinfo != null) {
			radio.trackInfoArtist = trackinfo.getArtist();
			radio.trackInfoAlbum = trackinfo.getAlbum();
			radio.trackInfoYear = trackinfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

	private final Radio30890 radio;
	private final AudioItem item;
}
