/*
 * Handles stream metadata for an item by filling the track-info fields and opening dialog 2, once
 * dialog 3 is removed and the pending task is nulled. Real metadata appends the song title under
 * the item title and builds a summary of status, listeners and bitrate. Missing metadata leaves
 * only the item title and a blank stream field. Either way artist, album and year become empty and
 * the scroll offset becomes 0.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioMetadataUpdaterAlt2
    implements MetadataListener
{

    RadioMetadataUpdaterAlt2(Radio30888 radio30888, AudioItem audioitem)
    {
        radio = radio30888;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadataresult)
    {
        String statusText;
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // This is an identity check, so only null or the exact StreamMetadata.empty() instance
        // count as no metadata; the item title is then shown alone.
        if(metadataresult == null || metadataresult == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            // The platform line separator joins the title parts and every line of the summary.
            String lineSeparator = System.getProperty("line.separator");
            // getSongTitle() must not return null. Example: "Station" and "Song" give "Station",
            // two line separators, then "Song".
            if(metadataresult.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadataresult.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            // Only a status of 0 reads as offline; every other value reads as online.
            if(metadataresult.getStatus() != 0)
                statusText = radio.getString(R.string.metadata_status_online);
            else
                statusText = radio.getString(R.string.metadata_status_offline);
            // The summary has five lines: status, then current with unique listeners, then peak,
            // max and bitrate. The counts are passed as Integer arguments to the string formats.
            radio.trackInfoShoutcast = stringbuilder.append(statusText).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadataresult.getCurrentListeners()), Integer.valueOf(metadataresult.getUniqueListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadataresult.getPeakListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadataresult.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadataresult.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackInfoItem is nulled after the fields are set and just before the dialog is shown.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }

    private final Radio30888 radio;
    private final AudioItem item;
}
