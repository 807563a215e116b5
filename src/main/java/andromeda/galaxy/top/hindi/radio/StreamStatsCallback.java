/*
 * Turns stream metadata for item into Radio30914's track-info fields. With usable metadata, the
 * title gains the current song after a blank line, and trackInfoShoutcast gets five lines: status,
 * current and unique listeners, peak, maximum and bitrate. Otherwise the title alone is used and
 * the stats are empty. In both cases it blanks artist, album and year, sets the description,
 * resets scroll, clears trackInfoItem and trackInfoTask, and swaps dialog 3 for dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class StreamStatsCallback
    implements MetadataListener
{
    final Radio30914 radio;
    final AudioItem item;

    StreamStatsCallback(Radio30914 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    /**
     * Builds the title and a stats block from stream metadata. StreamMetadata.empty() is compared
     * with !=, which compares references, not contents.
     */
    @Override
    public final void onMetadata(StreamMetadata metadataresult)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        if(metadataresult != null && metadataresult != StreamMetadata.empty())
        {
            // The platform line separator joins every line below.
            String separator = System.getProperty("line.separator");
            // getSongTitle must not return null here. Example: item title A and song B give A, an
            // empty line, then B; an empty song title leaves just A.
            if(metadataresult.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadataresult.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            Radio30914 radio30914 = radio;
            int statusId;
            String linesToStatus;
            Radio30914 radio30914_1;
            int currentListeners;
            String linesToCurrent;
            Radio30914 radio30914_2;
            int peakListeners;
            String linesToPeak;
            Radio30914 radio30914_3;
            int maxListeners;
            // Any nonzero status is shown as online; only 0 reads as offline.
            if(metadataresult.getStatus() != 0)
                statusId = R.string.metadata_status_online;
            else
                statusId = R.string.metadata_status_offline;
            linesToStatus = stringbuilder.append(radio30914.getString(statusId)).append(separator).toString();
            radio30914_1 = radio;
            currentListeners = metadataresult.getCurrentListeners();
            // This resource string is formatted with two numbers, current listeners first and
            // unique listeners second.
            linesToCurrent = (new StringBuilder()).append(linesToStatus).append(radio30914_1.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(currentListeners), Integer.valueOf(metadataresult.getUniqueListeners())
            })).append(separator).toString();
            radio30914_2 = radio;
            peakListeners = metadataresult.getPeakListeners();
            linesToPeak = (new StringBuilder()).append(linesToCurrent).append(radio30914_2.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(peakListeners)
            })).append(separator).toString();
            radio30914_3 = radio;
            maxListeners = metadataresult.getMaxListeners();
            radio.trackInfoShoutcast = (new StringBuilder()).append(linesToPeak).append(radio30914_3.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(maxListeners)
            })).append(separator).toString();
            // The bitrate line is appended last with no trailing separator, so the stats block
            // does not end in an empty line.
            radio.trackInfoShoutcast = (new StringBuilder()).append(radio.trackInfoShoutcast).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadataresult.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Cleared only after every field is filled, just before dialog 2 is shown.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
