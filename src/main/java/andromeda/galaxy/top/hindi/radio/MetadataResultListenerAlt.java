/*
 * Receives stream metadata for a station item and fills the Radio30867 track-info fields, then
 * replaces the progress dialog (id 3) with the info dialog (id 2). It clears loadTask and infoItem
 * on the way. Artist, album and year are always emptied, and the description always comes from the
 * item.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataResultListenerAlt implements MetadataListener {

    final Radio30867 radio;
    final AudioItem item;

    MetadataResultListenerAlt(Radio30867 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    public final void onMetadata(StreamMetadata streamMetadata) {
        String separator;
        this.radio.removeDialog(3);
        this.radio.loadTask = null;
        // Null and the shared empty metadata are handled the same way: the item title alone, and
        // an empty status block.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            separator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line. For example, "Radio One" with
            // song "Song" becomes "Radio One", an empty line, then "Song".
            if (streamMetadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + streamMetadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines result: online or offline (status non-zero means online), then current
            // and unique listeners, peak, maximum and bitrate. Each line except the last ends with
            // the platform line separator.
            this.radio.trackInfoShoutcast = new StringBuilder().append((streamMetadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + separator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())})).append(separator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())})).append(separator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())})).append(separator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())})).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoItem = null;
        this.radio.showDialog(2);
    }
}
