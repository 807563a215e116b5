/*
 * Turns stream metadata for one AudioItem into radio's trackInfo text and swaps dialog 3 for
 * dialog 2. Title and description come from the item, the metadata adds a song line and a listener
 * summary in trackInfoShoutcast, and artist, album and year are always blanked.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataResultHandler
    implements MetadataListener
{

    MetadataResultHandler(Radio30878 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    public final void onMetadata(StreamMetadata metadataresult)
    {
        radio.removeDialog(3);
        // The empty test is by identity, so only null or the StreamMetadata.empty() instance
        // itself takes this path.
        if (metadataresult == null || metadataresult == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            if (metadataresult.getSongTitle().length() > 0)
            {
                // Example: title "Station" and song "Song" give "Station", a blank line, then
                // "Song".
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(metadataresult.getSongTitle()).toString();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            String statusText = radio.getString(R.string.metadata_status_offline);
            // Any non-zero status counts as online.
            if (metadataresult.getStatus() != 0)
            {
                statusText = radio.getString(R.string.metadata_status_online);
            }
            // Five lines joined by the line separator, none trailing: status, current and unique
            // listeners, peak, maximum, bitrate.
            radio.trackInfoShoutcast = (new StringBuilder()).append(statusText).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadataresult.getCurrentListeners()), Integer.valueOf(metadataresult.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadataresult.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadataresult.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadataresult.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfoFlag = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }

    final Radio30878 radio;
    final AudioItem item;
}
