/*
 * Receives the lookup result for one item and opens the track info dialog with it. The progress
 * dialog is removed and infoTask cleared first. Artist, album and year come from trackInfo, or
 * become empty strings when it is null. Title and description always come from the stored item,
 * and the scroll position resets to the top.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30894MetadataCallback implements TrackInfoListener2
{
	final Radio30894 radio;
	final AudioItem item;
	
	Radio30894MetadataCallback(Radio30894 r, AudioItem item)
	{
		radio = r;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// 3: track info progress dialog
		radio.removeDialog(3);								
		
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		
		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		// 2: track info dialog
		radio.showDialog(2);		
	}
}
