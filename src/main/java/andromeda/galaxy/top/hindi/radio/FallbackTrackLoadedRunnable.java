/*
 * Shows track info built only from the item itself. It removes dialog 3, clears the task and
 * pending item, and empties artist, album, year and Shoutcast text. It then keeps the item's title
 * and description, resets the scroll offset and opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class FallbackTrackLoadedRunnable implements Runnable {
	final Radio30883 radio;
	final AudioItem item;

	FallbackTrackLoadedRunnable(Radio30883 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		this.radio.removeDialog(3);
		this.radio.currentTask = null;
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// The dialog reads these fields, so they are all set first.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
