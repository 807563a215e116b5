/*
 * Receives stream metadata fetched for one item of the Radio30895 activity and turns it into the
 * track-info dialog. It first removes dialog 3 and clears currentLoader. It then builds the title
 * and a five-line stream summary, blanks artist, album and year, copies the item's description and
 * resets the scroll offset. Last it clears gettingItem and shows dialog 2. With null or empty
 * metadata, the dialog carries only the item's title and description.
 */
package andromeda.galaxy.top.hindi.radio;

final class StreamInfoLoadedListener implements MetadataListener {

    final Radio30895 activity;
    final AudioItem item;

    StreamInfoLoadedListener(Radio30895 radio, AudioItem item) {
        this.activity = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        this.activity.removeDialog(3);
        this.activity.currentLoader = null;
        // Identity comparison: only the very object StreamMetadata.empty() returns counts as
        // empty, so another metadata object with blank fields takes the full branch.
        if (result == null || result == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String line_separator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line: for example, item title
            // Station and song Track give Station, an empty line, then Track.
            if (result.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(line_separator).append(line_separator).append(result.getSongTitle()).toString();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Five lines joined by the platform line separator. The first is online for any
            // non-zero status and offline for 0; the others are current with unique listeners,
            // then peak, max and bitrate, each formatted through a string resource.
            this.activity.trackInfoShoutcast = new StringBuilder()
            .append(result.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)).append(line_separator)
            .append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())})).append(line_separator)
            .append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.getPeakListeners())})).append(line_separator)
            .append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.getMaxListeners())})).append(line_separator)
            .append(this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.getBitrate())})).toString();
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.gettingItem = null;
        this.activity.showDialog(2);
    }
}
