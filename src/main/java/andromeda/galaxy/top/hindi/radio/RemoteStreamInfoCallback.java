/*
 * Receives stream metadata for one item, removes dialog 3 and fills the activity's track-info
 * fields before showing dialog 2. With null or empty metadata the title is the item's own and the
 * stream text is blank. Otherwise the song title is appended to the item title, and a multi-line
 * block lists online status, current and unique listeners, peak, maximum and bitrate. Artist,
 * album and year are always blanked and the scroll position is reset to the top.
 */
package andromeda.galaxy.top.hindi.radio;

final class RemoteStreamInfoCallback implements MetadataListener {

    @Override
    public final void onMetadata(StreamMetadata result) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        // null is tested first so no getter is called on it; == matches only the exact object that
        // empty() returns.
        if (result == null || result == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String line_separator = System.getProperty("line.separator");
            // Example: item title X and song Y give X, two line separators, then Y; an empty song
            // title leaves just X.
            if (result.getSongTitle().length() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                this.radio.trackInfoTitle = stringBuilder.append(this.item.getTitle()).append(line_separator).append(line_separator).append(result.getSongTitle()).toString();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder stringBuilder2 = new StringBuilder();
            String status;
            // Any nonzero status counts as online.
            if (result.getStatus() != 0) {
                status = this.radio.getString(R.string.metadata_status_online);
            } else {
                status = this.radio.getString(R.string.metadata_status_offline);
            }
            stringBuilder2 = stringBuilder2.append(status).append(line_separator);
            String currentListeners = this.radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners());
            stringBuilder2 = stringBuilder2.append(currentListeners).append(line_separator);
            String peakListeners = this.radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners());
            stringBuilder2 = stringBuilder2.append(peakListeners).append(line_separator);
            String maxListeners = this.radio.getString(R.string.metadata_max_listeners, result.getMaxListeners());
            stringBuilder2 = stringBuilder2.append(maxListeners).append(line_separator);
            String bitrate = this.radio.getString(R.string.metadata_bitrate, result.getBitrate());
            this.radio.trackInfoShoutcast = stringBuilder2.append(bitrate).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;

        this.radio.trackTask = null;
        this.radio.showDialog(2);
    }

    final Radio30920 radio;
    final AudioItem item;

    RemoteStreamInfoCallback(Radio30920 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
}
