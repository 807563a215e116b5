/*
 * Receives fetched TrackInfo for an AudioItem, copies it into the radio's track-info fields and
 * swaps dialog 3 for dialog 2. Unlike PlayTrackRunnable2, artist, album and year come from the
 * result.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoCallback6 implements TrackInfoListener2 {
	final Radio30904 radio;
	final AudioItem item;

	TrackInfoCallback6(Radio30904 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		radio.trackInfoTitle = item.getTitle();
		// On a null result, artist, album and year become empty strings, while title and
		// description still come from the item.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}
}
