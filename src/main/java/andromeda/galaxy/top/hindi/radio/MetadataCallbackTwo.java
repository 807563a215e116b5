/*
 * Receives stream metadata for one AudioItem and builds Radio30904's track info title and status
 * text from it. It then clears gettingTrackInfo and pendingTask and swaps dialog 3 for dialog 2.
 * Artist, album and year are always blanked.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataCallbackTwo implements MetadataListener {
  final Radio30904 radio;
  final AudioItem item;

  MetadataCallbackTwo(final Radio30904 radioInstance, final AudioItem audioItem)
  {
    radio = radioInstance;
    item = audioItem;
  }

  @Override
  public final void onMetadata(StreamMetadata data)
  {
    radio.removeDialog(3);
    radio.gettingTrackInfo = null;

    // Null and the shared empty instance, compared by reference, both fall back to the bare item
    // title with no status text.
    if (data != null && data != StreamMetadata.empty()) {
      final String newline = System.getProperty("line.separator");
      if (data.getSongTitle().length() > 0) {
        // With a song title, the result is the item title, two line separators, then the song
        // title, so one blank line separates them.
        radio.trackInfoTitle = item.getTitle() + newline + newline + data.getSongTitle();
      }
      else {
        radio.trackInfoTitle = item.getTitle();
      }
      
      // Any nonzero status counts as online.
      final boolean serverOnline = (data.getStatus() != 0);
      final String statusString = (serverOnline)? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
      // The status text has five lines: online or offline, current and unique listeners, peak
      // listeners, maximum listeners, and bitrate.
      radio.trackInfoShoutcast = statusString + newline + radio.getString(R.string.metadata_current_listeners, new Integer(data.getCurrentListeners()), new Integer(data.getUniqueListeners())) + newline + radio.getString(R.string.metadata_peak_listeners, new Integer(data.getPeakListeners())) + newline + radio.getString(R.string.metadata_max_listeners, new Integer(data.getMaxListeners())) + newline + radio.getString(R.string.metadata_bitrate, new Integer(data.getBitrate()));
    }
    else {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.pendingTask = null;
    radio.showDialog(2);
  }
}
