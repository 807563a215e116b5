/*
 * Takes stream metadata for one AudioItem, removes dialog 3 and drops the task reference. It then
 * fills the Radio30885 track info fields and shows dialog 2. Real metadata adds the song title and
 * a block of status, listener and bitrate lines. Null or empty metadata gives just the item title
 * and a blank block. Artist, album and year are always blanked and the scroll offset reset to 0.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataLoadedCallback implements MetadataListener {
	final Radio30885 radio;
	final AudioItem item;
	MetadataLoadedCallback(Radio30885 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	@Override
	public final void onMetadata(StreamMetadata meta) {
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;
		// empty() is compared by reference, so only that exact instance counts as no metadata.
		if (meta != null && meta != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			// Example: item "X" and song "Y" give "X", two line separators, then "Y"; an empty
			// song title leaves just "X".
			if (meta.getSongTitle().length() > 0) {
				this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + meta.getSongTitle();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			String desc;
			// Any nonzero status counts as online; only 0 counts as offline.
			if (meta.getStatus() != 0) {
				desc = this.radio.getString(R.string.metadata_status_online);
			} else {
				desc = this.radio.getString(R.string.metadata_status_offline);
			}
			this.radio.trackInfoShoutcast = desc + newLine +
				this.radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()) +
				newLine +
				this.radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) +
				newLine +
				this.radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) +
				newLine +
				this.radio.getString(R.string.metadata_bitrate, meta.getBitrate());
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}

		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoItem = null;
		this.radio.showDialog(2);
	}
}
