/*
 * Turns the stream metadata loaded for a station into the activity's track-info fields, then opens
 * dialog 2. Usable metadata appends the current song to the title and builds a status block from
 * listener counts and bitrate. Null or empty metadata leaves just the item's title. Artist, album
 * and year are always cleared.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Interface implemented to handle the metadata retrieved for a radio station.
 */
final class MetadataLoadedCallback2 implements MetadataListener
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;
	
	/**
	 * Audio item for which metadata was loaded.
	 */
	final AudioItem item;

	MetadataLoadedCallback2(
		final Radio30889 radio, final AudioItem item)
	{
		super();
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onMetadata(final StreamMetadata metadata)
	{
		this.radio.removeDialog(3);
		this.radio.infoTask = null;
		// The empty check is by reference, so it matches only the instance that
		// StreamMetadata.empty() returns.
		if ((metadata != null) &&
			(metadata != StreamMetadata.empty()))
		{
			final String separator = System.getProperty("line.separator");
			// Example: title Station A with song Song B gives Station A, two line separators, then
			// Song B; an empty song title leaves just Station A.
			if (metadata.getSongTitle().length() > 0)
			{
				this.radio.trackInfoTitle = this.item.getTitle() + 
					separator + separator + metadata.getSongTitle();
			}
			else
			{
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// Any nonzero status counts as online; only 0 shows offline.
			final String status = (metadata.getStatus() != 0) ? 
				this.radio.getString(R.string.metadata_status_online) :
				this.radio.getString(R.string.metadata_status_offline);
			StringBuilder shoutcastMetadata = new StringBuilder();
			shoutcastMetadata.append(status)
				.append(separator)
				.append(this.radio.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(separator)
				.append(this.radio.getString(R.string.metadata_peak_listeners, 
					metadata.getPeakListeners()))
				.append(separator)
				.append(this.radio.getString(R.string.metadata_max_listeners, 
					metadata.getMaxListeners()))
				.append(separator)
				.append(this.radio.getString(R.string.metadata_bitrate, 
					metadata.getBitrate()));
			this.radio.trackInfoShoutcast = shoutcastMetadata.toString();
		}
		else
		{
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		// Every track-info field is assigned before showDialog(2), so none keeps a value from an
		// earlier item.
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
