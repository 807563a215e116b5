/*
 * Fills the Radio30892 track-info fields from stream metadata for one item, then shows dialog 2.
 * Non-null metadata that is not the empty() instance adds the song title, after a blank line, to
 * the item title and builds a five-line text of status, listeners, peak, maximum and bitrate.
 * Otherwise the title is the item title alone and the stream text is empty. Artist, album and year
 * are always blanked and the description copied.
 */
package andromeda.galaxy.top.hindi.radio;

final class StreamInfoDialogListener implements MetadataListener
{
   // Package-private constructor
   StreamInfoDialogListener(Radio30892 radio, AudioItem item)
   {
      this.radio = radio;
      this.item = item;
   }

   /**
    * Called when stream metadata is received. Updates dialog content.
    *
    * @param metadata {@link StreamMetadata} instance containing retrieved metadata. May be null
    * @see andromeda.galaxy.top.hindi.radio.MetadataListener#onMetadataReceived(andromeda.galaxy.top.hindi.radio.StreamMetadata)
    */
   @Override
   public void onMetadata(StreamMetadata metadata)
   {
      // Dismiss the "retrieving" dialog
      radio.removeDialog(3);

      // Clear existing data
      radio.trackInfoTask = null;

      // Only null or the identical empty() object counts as missing; any other instance is
      // formatted.
      if (metadata != null && metadata != StreamMetadata.empty())
      {
         final String newLine = System.getProperty("line.separator");
         final StringBuilder shoutcastInfo = new StringBuilder();

         // Show track information if available
         if (metadata.getSongTitle().length() > 0)
         {
            radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
         }
         else
         {
            radio.trackInfoTitle = item.getTitle();
         }

         // A status of 0 selects the offline string, and any other value selects the online one.
         shoutcastInfo.append(metadata.getStatus() == 0?
                             radio.getString(R.string.metadata_status_offline):
                             radio.getString(R.string.metadata_status_online)).append(newLine);
         // One resource formats both the current and the unique listener counts on a single line.
         shoutcastInfo.append(radio.getString(R.string.metadata_current_listeners,
                                             metadata.getCurrentListeners(),
                                             metadata.getUniqueListeners()))
            .append(newLine);
         shoutcastInfo.append(radio.getString(R.string.metadata_peak_listeners,
                                             metadata.getPeakListeners()))
            .append(newLine);
         shoutcastInfo.append(radio.getString(R.string.metadata_max_listeners,
                                             metadata.getMaxListeners()))
            .append(newLine);
         // The bitrate line ends the text without a separator.
         shoutcastInfo.append(radio.getString(R.string.metadata_bitrate,
                                             metadata.getBitrate()));

         radio.trackInfoShoutcast = shoutcastInfo.toString();
      }
      else
      {
         radio.trackInfoShoutcast = "";
         radio.trackInfoTitle = item.getTitle();
      }

      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();

      // Resetting to zero makes the reopened dialog scroll to the top.
      radio.trackInfoScrollY = 0;

      // Reset states
      radio.showingTrackInfo = true;
      // The item is cleared after the fields are filled, just before the dialog is shown.
      radio.trackInfoItem = null;

      // Show the dialog
      radio.showDialog(2);
   }

   private final Radio30892 radio;
   private final AudioItem item;
}
