/*
 * Receives stream metadata for an item, fills the Radio30923 owner's track info fields from it and
 * shows dialog 2. With no metadata, only the item title is used and the stream text is left blank.
 * Otherwise the song title is placed under the item title, and a status and listener summary is
 * built from localized strings.
 */
package andromeda.galaxy.top.hindi.radio;

final class ShowMetadataHandlerSecondary implements MetadataListener {

    ShowMetadataHandlerSecondary(Radio30923 owner, AudioItem item) {
        radio = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        radio.removeDialog(3);
        radio.currentTask = null;

        // Both null and the shared empty instance count as no metadata; the identity check matches
        // only that one instance.
        if (result == null || result == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else {
            String newLine = System.getProperty("line.separator");

            // For example, item title "Station" and song "Track" give "Station", a blank line,
            // then "Track". An empty song title leaves the item title alone.
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + result.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Status zero reads as offline, and any other value as online.
            String state = result.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online);

            // Builds five lines: status, current with unique listeners, peak, maximum and bitrate,
            // with each number passed as a format argument.
            radio.trackInfoShoutcast = state + newLine +
                radio.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())
                }) + newLine +
                radio.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(result.getPeakListeners())
                }) + newLine +
                radio.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(result.getMaxListeners())
                }) + newLine +
                radio.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(result.getBitrate())
                });
        }

        // These fields are reset on both paths, so nothing from an earlier dialog carries over.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }

    final Radio30923 radio;
    final AudioItem item;
}
