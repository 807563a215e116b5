package andromeda.galaxy.top.hindi.radio;

/**
 * Shows the track info dialog with only the item's title and description.
 */
final class PlainTrackInfoRunnable implements Runnable {
	final Radio30879 radio;
	final AudioItem item;
    
	PlainTrackInfoRunnable(Radio30879 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dismiss the progress dialog.
		radio.removeDialog(3);
		
		radio.loadingTask = null;
		
		
		// No tagging information is displayed at all.
		radio.trackInfoTitle = item.getTitle();
		// Every other field is blanked so nothing from a previous dialog carries over.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		// Prepare the styles for the track info.
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
