/*
 * Fills dialog 2 from stream metadata for an item. It removes dialog 3, builds the title and a
 * multi-line status text, blanks artist, album and year, takes the description from the item, sets
 * showingTrackInfo and shows the dialog.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30874StreamInfoListener implements MetadataListener {
    final Radio30874 radio;
    final AudioItem item;

    Radio30874StreamInfoListener(Radio30874 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        radio.removeDialog(3);
        // Null metadata, or the instance returned by StreamMetadata.empty() (compared by
        // reference), gives only the item title and an empty shoutcast text.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // A non-empty song title follows one blank line. For example, station "Hits" and song
            // "Tune" give Hits, two separators, then Tune.
            if (streamMetadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + streamMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // The text has five lines joined by the platform separator, with none at the end. A
            // nonzero status shows as online, followed by current and unique listeners, peak
            // listeners, maximum listeners and bitrate.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())})).append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())})).append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())})).append(separator)
                    .append(radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())})).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
