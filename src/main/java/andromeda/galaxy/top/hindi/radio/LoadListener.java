/*
 * Runs with the result of a Shoutcast status read for one item. It clears infoTask and resets
 * every track info field of Radio30875, adds the status text when there is a status, then shows
 * dialog 2 with showingTrackInfo set.
 */
package andromeda.galaxy.top.hindi.radio;

// Replaces the "getting track info" dialog of Radio30875 with the track info dialog, filled from
// a stream's Shoutcast status.
final class LoadListener implements MetadataListener {
    final Radio30875 radio;
    final AudioItem item;

    LoadListener(Radio30875 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoScrollY = 0;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoShoutcast = "";
        // Without a status only the title and description are shown.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            // This is the platform line separator, so the text breaks the same way as other text
            // on the device.
            String separator = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                // For example, a title "Radio X" and a song "Artist - Song" give "Radio X", a
                // blank line, then "Artist - Song". An empty song title keeps the bare title.
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            }
            // Builds five lines joined by the separator with none at the end: online or offline,
            // current and unique listeners, peak, maximum, and bitrate.
            radio.trackInfoShoutcast = radio.getString(metadata.isOnline() ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
                    + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
