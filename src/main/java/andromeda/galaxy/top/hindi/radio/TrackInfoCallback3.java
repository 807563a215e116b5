/*
 * Receives stream metadata for an item in Radio30869 and clears the loading dialog and
 * trackInfoTask. It fills the track-info fields with the item title, joined to the current song
 * title when one is present, and a five-line listener and bitrate summary when metadata exists. It
 * then shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoCallback3 implements MetadataListener {
	
	final Radio30869 radio;
	final AudioItem item;
	
	TrackInfoCallback3(Radio30869 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// The empty sentinel is compared by reference, so it is handled exactly like null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String br = System.getProperty("line.separator");
			String description = metadata.getSongTitle();
			if (description.length() > 0) {
				// An empty song title keeps just the item title. Otherwise two separators put a
				// blank line between the two titles.
				radio.trackInfoTitle = item.getTitle() + br + br + metadata.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder shb = new StringBuilder();
			// A zero status reads as offline, and any other value reads as online.
			shb.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(br);
			shb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(br);
			shb.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(br);
			shb.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(br);
			// The bitrate line closes the summary without a trailing separator.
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
		// trackInfoItem is cleared here, just before dialog 2 is shown.
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}
}
