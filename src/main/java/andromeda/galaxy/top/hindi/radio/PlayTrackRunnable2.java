/*
 * Fills the radio's track-info fields from the AudioItem alone, with artist, album, year and
 * shoutcast left blank. It then clears gettingTrackInfo and pendingTask and replaces dialog 3 with
 * dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlayTrackRunnable2 implements Runnable {
	final Radio30904 radio;
	final AudioItem item;

	PlayTrackRunnable2(Radio30904 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		radio.pendingTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
