/*
 * Builds the Radio30882 info dialog for a stream item from StreamMetadata. It joins the item and
 * song titles and puts status, listener counts and bitrate into trackInfoShoutcast. It blanks
 * artist, album and year, clears currentTask and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioMetadataUpdaterAlt implements MetadataListener
{
	final Radio30882 radio;
	final AudioItem item;
	
	RadioMetadataUpdaterAlt(Radio30882 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(final StreamMetadata metadata)
	{
		// remove loading dialog
		radio.removeDialog(3);
		radio.currentTask = null;
		
		// if metadata received
		if ( (metadata != null) && (metadata != StreamMetadata.empty()) )
		{
			// create dialog text
			final String newline = System.getProperty("line.separator");
			// Example: item title "X" and song "Y" give "X", a blank line, then "Y"; an empty song
			// title leaves just "X".
			if ( metadata.getSongTitle().length() > 0 )
			{
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			String status;
			// Any nonzero status is reported as online.
			if ( metadata.getStatus() != 0 )
			{
				status = radio.getString(R.string.metadata_status_online);
			}
			else
			{
				status =  radio.getString(R.string.metadata_status_offline);
			}
			// Current and unique listener counts share one line, so the block is five lines joined
			// without a trailing separator.
			String currentListeners = radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
			String peakListeners = radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			String maxListeners = radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			String bitrate = radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
			radio.trackInfoShoutcast = status + newline + currentListeners + newline + peakListeners + newline + maxListeners + newline + bitrate;
		}
		else
		{
			// no metadata available
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		// finish dialog
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

}
