/*
 * Resets track info to just the item's title and description, clearing artist, album, year and
 * stream status. It then replaces dialog 3 with dialog 2, with the scroll position back at the
 * top.
 */
package andromeda.galaxy.top.hindi.radio;

final class ErrorPostRunnable implements Runnable {
	
	final Radio30869 radio;
	final AudioItem item;
	
	ErrorPostRunnable(Radio30869 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// TrackInfoScrollRunnable reads this value, so 0 puts the info view back at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
