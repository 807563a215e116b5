package andromeda.galaxy.top.hindi.radio;

final class StreamInfoListener2
	implements MetadataListener
{
	StreamInfoListener2(Radio30877 radio30877, AudioItem audioitem)
	{
		radio = radio30877;
		item = audioitem;
	}

	/**
	 * Builds track info from stream metadata. A null or empty result shows only the item title and
	 * description.
	 */
	public final void onMetadata(StreamMetadata metadataresult)
	{
		radio.removeDialog(3);
		if (metadataresult != null && metadataresult != StreamMetadata.empty())
		{
			String s = System.getProperty("line.separator");
			// A song title goes after a blank line, e.g. "Station", an empty line, then "Song".
			if (metadataresult.getSongTitle().length() > 0)
				radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(metadataresult.getSongTitle()).toString();
			else
				radio.trackInfoTitle = item.getTitle();
			String s1;
			Object aobj1[];
			String s2;
			Object aobj2[];
			String s3;
			Object aobj3[];
			String s4;
			Object aobj4[];
			String s5;
			// Any non-zero status counts as online.
			if (metadataresult.getStatus() != 0)
				s1 = radio.getString(R.string.metadata_status_online);
			else
				s1 = radio.getString(R.string.metadata_status_offline);
			aobj1 = new Object[2];
			aobj1[0] = Integer.valueOf(metadataresult.getCurrentListeners());
			aobj1[1] = Integer.valueOf(metadataresult.getUniqueListeners());
			aobj2 = new Object[1];
			aobj2[0] = Integer.valueOf(metadataresult.getPeakListeners());
			aobj3 = new Object[1];
			aobj3[0] = Integer.valueOf(metadataresult.getMaxListeners());
			aobj4 = new Object[1];
			aobj4[0] = Integer.valueOf(metadataresult.getBitrate());
			s5 = radio.getString(R.string.metadata_current_listeners, aobj1);
			// One line each, in this order: status, current and unique listeners, peak, max,
			// bitrate.
			s2 = (new StringBuilder(String.valueOf(s1))).append(s).append(s5).toString();
			s3 = (new StringBuilder(String.valueOf(s2))).append(s).append(radio.getString(R.string.metadata_peak_listeners, aobj2)).toString();
			s4 = (new StringBuilder(String.valueOf(s3))).append(s).append(radio.getString(R.string.metadata_max_listeners, aobj3)).toString();
			radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(s4))).append(s).append(radio.getString(R.string.metadata_bitrate, aobj4)).toString();
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.pendingLoadTask = null;
		radio.showDialog(2);
	}

	final Radio30877 radio;
	final AudioItem item;
}
