/*
 * Turns stream metadata for an item into the track-info fields of Radio30877, then closes dialog 3
 * and opens dialog 2. With usable metadata, the title gains the song title and the stream text
 * lists status, listeners and bitrate on separate lines. With null or the empty metadata, only the
 * item title is used and the stream text is blank.
 */
package andromeda.galaxy.top.hindi.radio;

final class StreamInfoListener2
	implements MetadataListener
{
	StreamInfoListener2(Radio30877 radio30877, AudioItem audioitem)
	{
		radio = radio30877;
		item = audioitem;
	}

	public final void onMetadata(StreamMetadata metadataresult)
	{
		radio.removeDialog(3);
		// This compares by reference with StreamMetadata.empty(), so only that exact object counts
		// as empty.
		if (metadataresult != null && metadataresult != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			// With song "Song" and item "Station" the title becomes Station, a blank line, then
			// Song; an empty song title leaves just Station.
			if (metadataresult.getSongTitle().length() > 0)
				radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(separator).append(separator).append(metadataresult.getSongTitle()).toString();
			else
				radio.trackInfoTitle = item.getTitle();
			String status;
			Object currentArgs[];
			String linesToCurrent;
			Object peakArgs[];
			String linesToPeak;
			Object maxArgs[];
			String linesToMax;
			Object bitrateArgs[];
			String currentListeners;
			// Any non-zero status counts as online.
			if (metadataresult.getStatus() != 0)
				status = radio.getString(R.string.metadata_status_online);
			else
				status = radio.getString(R.string.metadata_status_offline);
			// The current-listeners string takes two arguments, current then unique; the peak, max
			// and bitrate strings take one each.
			currentArgs = new Object[2];
			currentArgs[0] = Integer.valueOf(metadataresult.getCurrentListeners());
			currentArgs[1] = Integer.valueOf(metadataresult.getUniqueListeners());
			peakArgs = new Object[1];
			peakArgs[0] = Integer.valueOf(metadataresult.getPeakListeners());
			maxArgs = new Object[1];
			maxArgs[0] = Integer.valueOf(metadataresult.getMaxListeners());
			bitrateArgs = new Object[1];
			bitrateArgs[0] = Integer.valueOf(metadataresult.getBitrate());
			currentListeners = radio.getString(R.string.metadata_current_listeners, currentArgs);
			// The stream text grows one line at a time: status, current listeners, peak, max, and
			// last bitrate.
			linesToCurrent = (new StringBuilder(String.valueOf(status))).append(separator).append(currentListeners).toString();
			linesToPeak = (new StringBuilder(String.valueOf(linesToCurrent))).append(separator).append(radio.getString(R.string.metadata_peak_listeners, peakArgs)).toString();
			linesToMax = (new StringBuilder(String.valueOf(linesToPeak))).append(separator).append(radio.getString(R.string.metadata_max_listeners, maxArgs)).toString();
			radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(linesToMax))).append(separator).append(radio.getString(R.string.metadata_bitrate, bitrateArgs)).toString();
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blank on both paths.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		// The load is cleared before the dialog opens, so the activity no longer sees it as
		// pending.
		radio.pendingLoadTask = null;
		radio.showDialog(2);
	}

	final Radio30877 radio;
	final AudioItem item;
}
