/*
 * Takes stream metadata for an item and fills the Radio30893 track-info fields before showing
 * dialog 2. With metadata, the song title is added to the title after a blank line, and a
 * five-line text of status, listeners, peak, maximum and bitrate goes into trackInfoShoutcast.
 * Without metadata, those fields fall back to the item title and an empty string. In both cases
 * artist, album and year are blanked, the description is copied and the scroll position is reset.
 */
package andromeda.galaxy.top.hindi.radio;

final class SecondStreamInfoDialogListener implements MetadataListener
{
   // Package-private constructor
   SecondStreamInfoDialogListener(Radio30893 radio, AudioItem item)
   {
      this.radio = radio;
      this.item = item;
   }

   /**
    * Called when stream metadata is received. Updates dialog content.
    *
    * @param metadata {@link StreamMetadata} instance containing retrieved metadata. May be null
    * @see andromeda.galaxy.top.hindi.radio.MetadataListener#onMetadata(andromeda.galaxy.top.hindi.radio.StreamMetadata)
    */
   public void onMetadata(StreamMetadata metadata)
   {
      // Dismiss the "retrieving" dialog
      radio.removeDialog(3);

      // Clear existing data
      radio.trackInfoTask = null;

      // This is a reference comparison, so only null or the exact empty() instance takes the
      // fallback branch.
      if (metadata != null && metadata != StreamMetadata.empty())
      {
         // Example: title "A" with song "B" becomes "A", a blank line, then "B", using the
         // platform line separator.
         final String lineSep = System.getProperty("line.separator");
         StringBuilder metadataText = new StringBuilder();

         // Show track information if available
         if (metadata.getSongTitle().length() > 0)
            radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
         else
            radio.trackInfoTitle = item.getTitle();

         // Format stream metadata info
         metadataText.append(metadata.getStatus() == 0 ?
                           radio.getString(R.string.metadata_status_offline) :
                           radio.getString(R.string.metadata_status_online)).
                           append(lineSep);

         // Current and unique listener counts share one formatted line, filled from a single
         // string resource with two arguments.
         metadataText.
            append(radio.getString(R.string.metadata_current_listeners,
                                 metadata.getCurrentListeners(),
                                 metadata.getUniqueListeners())).
            append(lineSep);

         metadataText.
            append(radio.getString(R.string.metadata_peak_listeners,
                                 metadata.getPeakListeners())).
            append(lineSep);

         metadataText.
            append(radio.getString(R.string.metadata_max_listeners,
                                 metadata.getMaxListeners())).
            append(lineSep);

         // Bitrate is the last line and gets no trailing separator.
         metadataText.
            append(radio.getString(R.string.metadata_bitrate,
                                 metadata.getBitrate()));

         radio.trackInfoShoutcast = metadataText.toString();
      }
      else
      {
         // No metadata available - show basic track info
         radio.trackInfoShoutcast = "";
         radio.trackInfoTitle = item.getTitle();
      }

      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();

      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      // The item is cleared only after all fields are set, just before the dialog is shown.
      radio.trackInfoItem = null;
      radio.showDialog(2);
   }

   private final Radio30893 radio;
   private final AudioItem item;
}
