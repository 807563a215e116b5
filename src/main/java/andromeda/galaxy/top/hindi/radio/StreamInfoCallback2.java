/*
 * Turns stream metadata for one item into the Radio30891 track info fields, closing dialog 3 and
 * clearing infoTask first, and then shows dialog 2. With metadata, the item title gains the song
 * title below a blank line. trackShoutcast becomes five lines: online status, current and unique
 * listeners, peak listeners, max listeners and bitrate. Artist, album and year are always cleared,
 * the description always comes from the item, and scrolling restarts at the top.
 */
package andromeda.galaxy.top.hindi.radio;

// ***************************************************************************
// *                                                                         *
// * Stream info callback                                                    *
// *                                                                         *
// ***************************************************************************

final class StreamInfoCallback2 implements MetadataListener {

	/**
	 * Display stream information
	 * @param result stream information
	 */
	@Override
	public final void onMetadata(StreamMetadata result) {
		radio.removeDialog(3);
		radio.infoTask = null;
		// Both null and StreamMetadata.empty() (compared by reference) take the plain-title path
		// with no stream details.
		if (result != null && result != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			StringBuilder builder = new StringBuilder();
			// For example, item title "Radio" and song "Hit" give "Radio", two line separators,
			// then "Hit". An empty song title leaves just "Radio".
			if (result.getSongTitle().length() > 0)
				radio.trackTitle = item.getTitle() + separator + separator + result.getSongTitle();
			else
				radio.trackTitle = item.getTitle();
			// Any nonzero status counts as online; only 0 reads as offline.
			builder.append(result.getStatus() != 0 ?
					radio.getString(R.string.metadata_status_online) :
					radio.getString(R.string.metadata_status_offline));
			builder.append(separator);
			builder.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())));
			builder.append(separator);
			builder.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())));
			builder.append(separator);
			builder.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())));
			builder.append(separator);
			builder.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())));
			radio.trackShoutcast = builder.toString();
		} else {
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";
		}
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// trackInfoItem is cleared just before the dialog is shown, on both paths.
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

	StreamInfoCallback2(Radio30891 radio, AudioItem audo_item) {
		this.radio = radio;
		item = audo_item;
	}

	private final Radio30891 radio;
	private final AudioItem item;
}
