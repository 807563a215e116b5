/*
 * Turns stream metadata for one item into Radio30921's track-info dialog, replacing dialog 3 with
 * dialog 2. Real metadata adds the song title and builds Shoutcast text from status, listener
 * counts and bitrate; null or empty metadata leaves the item title and blank Shoutcast text.
 * Artist, album and year are always blank here.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioMetadataCallback implements MetadataListener {

    final Radio30921 radio;
    final AudioItem item;

    RadioMetadataCallback(Radio30921 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        Radio30921.clearTrackInfoItem(this.radio);
        StringBuilder builder;
        // Matched by reference, so besides null only the object StreamMetadata.empty() returns
        // counts as no metadata.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // Example: item title A and song title B yield A, two line separators, then B; an
            // empty song title gives just A.
            if (metadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            builder = new StringBuilder();
            // Any nonzero status reads as online; the five lines are joined by the system line
            // separator, with none after the bitrate.
            builder.append(metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(separator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(separator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(separator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(separator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
            this.radio.trackInfoShoutcast = builder.toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio30921.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio30921.clearSoundTask(this.radio);
        this.radio.showDialog(2);
    }
}
