/*
 * Receives stream metadata for an item, closes dialog 3 and clears the load task. It fills the
 * activity's track info fields from the metadata or from the item alone, then sets
 * showingTrackInfo and opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataCallback30886 implements MetadataListener {

    private final Radio30886 radio;
    private final AudioItem item;

    MetadataCallback30886(Radio30886 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata result) {
        radio.removeDialog(3);
        radio.currentLoadTask = null;

        // Both a null result and the empty metadata value fall back to the item title with no
        // status text.
        if (result != null && result != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");

            // A non-empty song title goes under the item title after a blank line, giving the
            // title, two line separators, then the song.
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // The status reads online for any nonzero status and offline for 0. Listener counts,
            // peak, max and bitrate follow, one per line, joined by the system line separator.
            radio.trackInfoShoutcast = (result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + newline
                    + radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())}) + newline
                    + radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.getPeakListeners())}) + newline
                    + radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.getMaxListeners())}) + newline
                    + radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.getBitrate())});
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Metadata supplies no artist, album or year, so these are emptied, and the scroll offset
        // resets to the top.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
