/*
 * Closes dialog 3 and drops the pending track info task and item. It then fills the track info
 * fields from the item alone: title and description, with artist, album, year and Shoutcast text
 * left empty. The scroll position is set back to the top before dialog 2 is shown.
 */
package andromeda.galaxy.top.hindi.radio;

// Shows the track info dialog without extra metadata
final class PlaybackStartTask2 implements Runnable {
    PlaybackStartTask2(Radio30890 radio, AudioItem audioitem) {
		this.radio = radio;
		item = audioitem;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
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

	private final Radio30890 radio;
	private final AudioItem item;
}
