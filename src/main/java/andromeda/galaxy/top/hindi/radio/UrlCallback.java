/*
 * Receives a stream's Shoutcast status for a Radio30905 screen and turns it into track info. The
 * title joins the item's title with the current song, and a five-line block gives the online
 * state, listener counts and bitrate. Dialog 2 then shows it all.
 */
package andromeda.galaxy.top.hindi.radio;

final class UrlCallback implements MetadataListener
{
	final Radio30905 radio;
	
	final AudioItem item;
	
	UrlCallback(final Radio30905 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(final StreamMetadata metadata)
	{
		// Dialog 3 is dropped first so it never shows together with dialog 2.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// Null and the shared empty instance, compared by reference, both fall back to the plain
		// item title with no stream details.
		if (metadata == null || metadata == StreamMetadata.empty())
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else
		{
			final String lineSeparator = System.getProperty("line.separator");
			
			// A non-empty stream title goes below the item title after one blank line, e.g.
			// "Title", two separators, then "Song".
			if (metadata.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			
			// For example, status 1, current 3, unique 7, peak 9, max 100 and bitrate 128 give
			// "online", then one line with 3 and 7, then lines with 9, 100 and 128, each text
			// taken from the screen's string resources.
			final StringBuilder sb = new StringBuilder();
			
			// Any nonzero status reads as online; the block is five lines, with bitrate last and
			// no trailing separator.
			sb.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(lineSeparator);
			sb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator);
			sb.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator);
			sb.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator);
			sb.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			
			radio.trackInfoShoutcast = sb.toString();
		}
				
		// Artist, album and year are always emptied on this path.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// fetchTask is cleared only after all fields are set, just before showDialog.
		radio.fetchTask = null;
		radio.showDialog(2);
	}
}
