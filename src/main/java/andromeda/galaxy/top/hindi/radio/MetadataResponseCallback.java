/*
 * Handles the stream metadata for a Radio30868 track-info request. It closes dialog 3, drops the
 * pending task, fills the track-info fields from the item and the metadata, and opens dialog 2.
 * Artist, album and year are always blanked.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataResponseCallback implements MetadataListener {
   final Radio30868 radio;
   final AudioItem item;

   MetadataResponseCallback(Radio30868 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata result) {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      // A null result, or the very object StreamMetadata.empty() returns, gets the plain title and
      // no status text.
      if(result != null && result != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         // The song title is added only when it is non-empty, after a blank line. For example, the
         // result is the item title, two line separators, then the song title.
         if(result.getSongTitle().length() > 0) {
            this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + result.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         // The status text is built as five lines: online or offline depending on a non-zero
         // status, then current with unique listeners, peak, max, and bitrate, joined by the
         // platform line separator.
         this.radio.trackInfoShoutcast = new StringBuilder()
               .append(result.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
               : this.radio.getString(R.string.metadata_status_offline)).append(separator)
               .append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()),
               Integer.valueOf(result.getUniqueListeners()))).append(separator)
               .append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners()))).append(separator)
               .append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners()))).append(separator)
               .append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate()))).toString();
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
      // trackInfoItem is cleared only after every dialog field is set, right before dialog 2 is
      // opened.
      this.radio.trackInfoItem = null;
      this.radio.showDialog(2);
   }
}
