/*
 * Receives stream metadata for an item in Radio30870 and clears the loading dialog and loadTask.
 * When metadata is present it fills the track-info fields with the title plus the current song and
 * a five-line status summary; otherwise it uses just the title. It then shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class RingtoneCallback implements MetadataListener {
	
	final Radio30870 radio;
	final AudioItem item;
	
	RingtoneCallback(Radio30870 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.loadTask = null;
		// The empty sentinel is compared by reference, so it takes the same path as null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String br = System.getProperty("line.separator");
			String description = metadata.getSongTitle();
			if (description.length() > 0) {
				// Two separators leave a blank line between the two parts: title "A" and song "B"
				// give "A", a blank line, then "B".
				radio.trackInfoTitle = item.getTitle() + br + br + metadata.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder shb = new StringBuilder();
			// Any nonzero status is reported as online.
			shb.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(br);
			shb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(br);
			shb.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(br);
			shb.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(br);
			// The last line is appended without a trailing separator.
			shb.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = shb.toString();
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}			
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The item reference is cleared before the dialog is shown.
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
