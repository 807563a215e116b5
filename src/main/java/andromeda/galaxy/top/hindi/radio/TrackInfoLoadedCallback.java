package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the activity's track info fields for one item from a tag lookup result and opens the track
 * info dialog.
 */
final class TrackInfoLoadedCallback implements TrackInfoListener2 {
	final Radio30879 radio;
	final AudioItem item;
    
	TrackInfoLoadedCallback(Radio30879 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		// Dismiss the progress dialog.
		radio.removeDialog(3);
		
		radio.loadingTask = null;
		
		radio.trackInfoTitle = item.getTitle();
		
		// A null result still shows the dialog, with artist, album and year blanked so no earlier
		// values remain.
		if (result != null) {
			// Track info for the current track loaded.
			radio.trackInfoArtist = result.getArtist();
			radio.trackInfoAlbum = result.getAlbum();
			radio.trackInfoYear = result.getYear();
		} else {
			// No track info available.
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		radio.trackInfoShoutcast = "";
		
		radio.trackInfoDescription = item.getDescription();
		
		
		// Track info is displayed inside a dialog window.
		radio.showingTrackInfo = true;
		
		
		// Display a dialog to the user with the track information.
		radio.showDialog(2);
	}
}
