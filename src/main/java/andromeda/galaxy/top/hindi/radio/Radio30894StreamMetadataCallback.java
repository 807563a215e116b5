/*
 * Receives stream metadata for an item and opens the track info dialog with it. A result that is
 * neither null nor the StreamMetadata.empty() object adds the song title and a status block.
 * Otherwise only the item title is shown. Artist, album and year are always blank, and scrolling
 * resets to the top.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30894StreamMetadataCallback implements MetadataListener
{
	final Radio30894 radio;
	final AudioItem item;
	
	Radio30894StreamMetadataCallback(Radio30894 r, AudioItem item)
	{
		radio = r;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata result)
	{
		// 3: track info progress dialog
		radio.removeDialog(3);								
		
		radio.infoTask = null;
		if (result != null && result != StreamMetadata.empty())
		{
			String nl = System.getProperty("line.separator");					
			
			// For example, item title "News" and song title "Song A" give "News", two line
			// separators, then "Song A"; an empty song title leaves just "News".
			if (result.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + nl + nl + result.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			
			// Five lines joined by the platform line separator: online or offline depending on
			// whether the status is nonzero, then current and unique listeners, peak listeners,
			// maximum listeners and bitrate.
			radio.trackInfoShoutcast = (result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))			
				+ nl
				+ radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners())				
				+ nl				
				+ radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners())
				+ nl
				+ radio.getString(R.string.metadata_max_listeners, result.getMaxListeners())
				+ nl
				+
				radio.getString(R.string.metadata_bitrate, result.getBitrate());
		}
		else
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
		radio.trackInfoItem = null;
		// 2: track info dialog
		radio.showDialog(2);		
	}
}
