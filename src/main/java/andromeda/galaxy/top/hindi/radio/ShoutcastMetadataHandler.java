/*
 * Turns a stream metadata result for an item into Radio30901's track info fields, then opens
 * dialog 2 after removing dialog 3 and clearing trackInfoItem. Usable metadata adds the song title
 * under the item title and builds a listener status block. Otherwise only the item title is shown
 * and the block is empty. Artist, album and year are always blank, and the scroll offset is reset
 * to the top.
 */
package andromeda.galaxy.top.hindi.radio;

// MetadataListener that shows the received stream info
final class ShoutcastMetadataHandler implements MetadataListener 
{
    final Radio30901 radio;
    final AudioItem item;
    
    ShoutcastMetadataHandler(Radio30901 radio, AudioItem item) 
	{
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(StreamMetadata metadataResult) 
	{
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        
        // The empty check is by reference, so only the exact StreamMetadata.empty() instance
        // counts as empty.
        if (metadataResult != null && metadataResult != StreamMetadata.empty()) 
		{
            // The platform line separator is used for every break in both the title and the status
            // block.
            String separator = System.getProperty("line.separator");
            
            // For example, item title "Station" with song "Tune" gives "Station", two separators,
            // then "Tune", so a blank line separates them.
            if (metadataResult.getSongTitle().length() > 0) 
			{
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadataResult.getSongTitle();
            } 
			else 
			{
                radio.trackInfoTitle = item.getTitle();
            }
            
            // A nonzero status reads as online. The block is five lines: status, current/unique
            // listeners, peak, max and bitrate.
            radio.trackInfoShoutcast = (metadataResult.getStatus() != 0 ? 
                radio.getString(R.string.metadata_status_online) : 
                radio.getString(R.string.metadata_status_offline)) + separator +
                radio.getString(R.string.metadata_current_listeners, 
                    Integer.valueOf(metadataResult.getCurrentListeners()), 
                    Integer.valueOf(metadataResult.getUniqueListeners())) + separator +
                radio.getString(R.string.metadata_peak_listeners, 
                    Integer.valueOf(metadataResult.getPeakListeners())) + separator +
                radio.getString(R.string.metadata_max_listeners, 
                    Integer.valueOf(metadataResult.getMaxListeners())) + separator +
                radio.getString(R.string.metadata_bitrate, 
                    Integer.valueOf(metadataResult.getBitrate()));
        } 
		else 
		{
            // Null or empty metadata leaves just the item title and no status block.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        
        // These fields are always blanked here, so details from an earlier track lookup never
        // appear.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadingTask = null;
        radio.showDialog(2);
    }
}
