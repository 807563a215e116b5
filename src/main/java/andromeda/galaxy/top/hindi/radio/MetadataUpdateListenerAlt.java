/*
 * Fills the track-info fields of a Radio30900 activity from stream metadata for one audio item and
 * opens dialog 2. It removes dialog 3 and nulls trackInfoItem first. It then writes a title plus a
 * multi-line statistics block from the metadata, or just the item title when the metadata is null
 * or the empty instance. Artist, album and year are always blanked, the description comes from the
 * item, and trackInfoScrollY and currentTask are reset before showDialog.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataUpdateListenerAlt implements MetadataListener {
    final Radio30900 radio;
    final AudioItem item;

    MetadataUpdateListenerAlt(Radio30900 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // The check against the empty instance is by reference, so an equal but separate object
        // still counts as real metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            // A non-empty song title is added after a blank line below the item title.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder stats = new StringBuilder();
            // Any nonzero status counts as online; zero counts as offline.
            if (metadata.getStatus() != 0) {
                stats.append(radio.getString(R.string.metadata_status_online));
            } else {
                stats.append(radio.getString(R.string.metadata_status_offline));
            }
            stats.append(newLine);
            stats.append(radio.getString(R.string.metadata_current_listeners,
                metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            stats.append(newLine);
            stats.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            stats.append(newLine);
            stats.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            stats.append(newLine);
            stats.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = stats.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
