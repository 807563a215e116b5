/*
 * Handles loaded track info on Radio30891: closes dialog 3 and clears infoTask. Artist, album and
 * year are taken from the result, or blanked when it is null. The item's title and description are
 * kept and trackShoutcast is emptied. Scrolling is reset and dialog 2 is shown.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackLoadCallback3 implements TrackInfoListener2 {
	TrackLoadCallback3(Radio30891 radio30891, AudioItem audoio_item) {
		radio = radio30891;
		item = audoio_item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo result) {
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.trackTitle = item.getTitle();
		if (result != null) {
			radio.trackArtist = result.getArtist();
			radio.trackAlbum = result.getAlbum();
			radio.trackYear = result.getYear();
		} else {
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

	private final Radio30891 radio;
	private final AudioItem item;
}
