/*
 * Fills the Radio30869 track-info fields from a TrackInfo lookup for an item, then removes dialog
 * 3 and shows dialog 2. Title and description always come from the item itself.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoListener3 implements TrackInfoListener2 {
	
	final Radio30869 radio;
	final AudioItem item;
	
	TrackInfoListener3(Radio30869 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result sets artist, album and year to empty strings rather than null.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// This path always leaves the stream status text blank.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
