/*
 * Builds the info dialog text for item from stream metadata. The current song is placed two lines
 * below the item title, and the status, listener counts and bitrate go into trackInfoShoutcast. A
 * null or empty result keeps just the item title and a blank block. In every case artist, album
 * and year are blanked before dialog 2 is shown at scroll 0.
 */
package andromeda.galaxy.top.hindi.radio;

final class StreamMetadataLoadedCallback implements MetadataListener
{
	final Radio30871 radio;
	final AudioItem item;

	StreamMetadataLoadedCallback(Radio30871 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata sm)
	{
		this.radio.removeDialog(3);
		this.radio.infoTask = null;

		// The empty check is by identity, so only the exact StreamMetadata.empty() instance counts
		// as empty.
		if (sm != null && sm != StreamMetadata.empty())
		{
			// Lines are joined with the platform line separator, not a fixed "\n".
			String nl = System.getProperty("line.separator");

			// Set title with song name if available
			if (sm.getSongTitle().length() > 0)
			{
				// Example: item title "A" and song "B" give "A", a blank line, then "B".
				StringBuilder sb = new StringBuilder();
				sb.append(this.item.getTitle());
				sb.append(nl);
				sb.append(nl);
				sb.append(sm.getSongTitle());
				this.radio.trackInfoTitle = sb.toString();
			} else
			{
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			// Build shoutcast info
			StringBuilder sb = new StringBuilder();

			// Status
			String statusText;
			// Any nonzero status reads as online, and 0 reads as offline.
			if (sm.getStatus() != 0)
				statusText = this.radio.getString(R.string.metadata_status_online);
			else
				statusText = this.radio.getString(R.string.metadata_status_offline);
			sb.append(statusText);
			sb.append(nl);

			// Current listeners
			sb.append(this.radio.getString(R.string.metadata_current_listeners, sm.getCurrentListeners(), sm.getUniqueListeners()));
			sb.append(nl);

			// Peak listeners
			sb.append(this.radio.getString(R.string.metadata_peak_listeners, sm.getPeakListeners()));
			sb.append(nl);

			// Max listeners
			sb.append(this.radio.getString(R.string.metadata_max_listeners, sm.getMaxListeners()));
			sb.append(nl);

			// Bitrate
			sb.append(this.radio.getString(R.string.metadata_bitrate, sm.getBitrate()));

			// The last line, bitrate, has no trailing separator.
			this.radio.trackInfoShoutcast = sb.toString();
		} else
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
		this.radio.trackInfoItem = null;
		this.radio.showDialog(2);
	}
}
