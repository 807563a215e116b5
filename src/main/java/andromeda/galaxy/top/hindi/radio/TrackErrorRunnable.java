/*
 * Closes dialog 3, clears infoTask and trackInfoItem, and shows dialog 2 with only the item's
 * title and description. Artist, album, year and Shoutcast text are blanked, and scrolling starts
 * at the top.
 */
package andromeda.galaxy.top.hindi.radio;

// Shows the track info dialog without extra metadata
final class TrackErrorRunnable implements Runnable {
	TrackErrorRunnable(Radio30891 radio30891, AudioItem audio_item) {
		radio = radio30891;
		item = audio_item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.trackInfoItem = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio30891 radio;
	private final AudioItem item;
}
