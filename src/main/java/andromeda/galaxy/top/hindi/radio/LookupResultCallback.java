/*
 * Receives a track lookup result, closes dialog 3 and fills the activity's track-info fields from
 * the item and the result. It then flags the info as showing and opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class LookupResultCallback implements TrackInfoListener2 {
	final Radio30883 radio;
	final AudioItem item;

	LookupResultCallback(Radio30883 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		this.radio.currentTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year empty. Title and description come from the
		// item either way, and the Shoutcast text is emptied in both cases.
		if (trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum = trackInfo.getAlbum();
			this.radio.trackInfoYear = trackInfo.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoItem = null;
		this.radio.showDialog(2);
	}
}
