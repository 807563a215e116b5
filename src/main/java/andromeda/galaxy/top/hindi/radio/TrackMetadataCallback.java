package andromeda.galaxy.top.hindi.radio;

/**
 * Builds the track info dialog for a stream from its Shoutcast metadata result.
 */
final class TrackMetadataCallback implements MetadataListener {
	final Radio30880 radio;
	final AudioItem item;
    
	TrackMetadataCallback(Radio30880 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata result) {
		// Dismiss the progress dialog.
		radio.removeDialog(3);
		
		radio.infoTask = null;
		
		// An empty result is handled like null: only the item's title is shown, with no stream
		// statistics.
		if (result != null && result != StreamMetadata.empty()) {
			// Shoutcast metadata was loaded successfully.
			String newline = System.getProperty("line.separator");
			
			// The song title follows the item title after one blank line.
			if (result.getSongTitle().length() > 0) {
				// Combine title into the track info metadata.
				radio.trackInfoTitle = 
					item.getTitle() + newline + newline +
					result.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			// A nonzero status is shown as online; each statistic goes on its own line.
			radio.trackInfoShoutcast = 
				(result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) :
						radio.getString(R.string.metadata_status_offline)) + 
					newline + radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), 
							result.getUniqueListeners()) +
					newline + radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) +
					newline + radio.getString(R.string.metadata_max_listeners, result.getMaxListeners()) +
					newline + radio.getString(R.string.metadata_bitrate, result.getBitrate());
		} else {
			// Shoutcast metadata load has failed.
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		
		radio.trackInfoDescription = item.getDescription();
		
		
		// Track info is displayed inside a dialog window.
		radio.showingTrackInfo = true;
		
		
		// Display a dialog to the user with the Shoutcast metadata.
		radio.showDialog(2);
	}
}
