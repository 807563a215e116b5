/*
 * Handles the stream metadata for item. It removes dialog 3, builds the title and a status text
 * from the metadata, blanks artist, album and year, and opens dialog 2 scrolled to the top.
 */
package andromeda.galaxy.top.hindi.radio;

final class ItemCallback implements MetadataListener
{
	final Radio30918 radio;
	final AudioItem item;

	ItemCallback(Radio30918 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata streamMetadata)
	{
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		// The empty marker is compared by reference, so only that exact instance counts as having
		// no data.
		if((streamMetadata != null) && (streamMetadata != StreamMetadata.empty()))
		{
			// The platform line separator is used, so line breaks match the device.
			String newline = System.getProperty("line.separator");
			if(streamMetadata.getSongTitle().length() > 0)
			{
				// A song title is added after a blank line: station "A" with song "B" gives A,
				// separator, separator, B. An empty song title leaves just the station title.
				this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + streamMetadata.getSongTitle();
			}
			else
			{
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// Builds five lines: online if getStatus is non-zero, otherwise offline; then current
			// with unique listeners, peak, max, and bitrate, each from a format string resource.
			this.radio.trackInfoShoutcast = 
				((streamMetadata.getStatus() != 0) ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline))
				 + 
				newline
				 + 
				this.radio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())
				 + 
				newline
				 + 
				this.radio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())
				 + 
				newline
				 + 
				this.radio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())
				 + 
				newline
				 + 
				this.radio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
		}
		else
		{
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.loadTask = null;
		this.radio.showDialog(2);
	}
}
