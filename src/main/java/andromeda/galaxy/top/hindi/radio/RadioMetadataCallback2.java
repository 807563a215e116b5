/*
 * Builds track-info dialog text from stream metadata for Radio30884. It closes dialog 3, clears
 * the resolve task through a static helper, composes a title and a Shoutcast summary, empties the
 * other fields and opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioMetadataCallback2 implements MetadataListener {
	final Radio30884 radio;
	final AudioItem item;

	RadioMetadataCallback2(Radio30884 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadata(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		Radio30884.clearResolveTask(this.radio);
		// Only null, or the very object StreamMetadata.empty() returns (compared by reference),
		// takes this branch, which gives the item title and no summary.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		} else {
			String NL = System.getProperty("line.separator");
			// With a song title, the title becomes item title, two line separators, then the song;
			// for example, "Station" and "Song" give "Station", a blank line, "Song".
			if (metadata.getSongTitle().length() > 0) {
				this.radio.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(NL).append(NL).append(metadata.getSongTitle()).toString();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// Status 0 means offline; any other value means online.
			String online = metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
			StringBuilder shoutcastInfo = new StringBuilder();
			// Lines appear as status, current with unique listeners, peak, max, and finally
			// bitrate without a trailing separator.
			shoutcastInfo = shoutcastInfo.append(new StringBuilder(String.valueOf(online)).append(NL).append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(NL).toString()).append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(NL);
			shoutcastInfo = shoutcastInfo.append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(NL);
			this.radio.trackInfoShoutcast = shoutcastInfo.append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		}
		// These fields are blank on both branches because metadata carries none of them.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Scroll reset and item clearing go through static helpers on Radio30884 instead of field
		// writes, and both run before showDialog(2).
		Radio30884.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio30884.clearTrackInfoItem(this.radio);
		this.radio.showDialog(2);
	}
}
