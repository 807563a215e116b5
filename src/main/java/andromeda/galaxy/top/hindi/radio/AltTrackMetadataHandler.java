/*
 * Takes looked-up track info for an item and opens dialog 2 on Radio30901 after removing dialog 3.
 * The title and description come from the item. Artist, album and year come from trackInfo, or are
 * blank when it is null.
 */
package andromeda.galaxy.top.hindi.radio;

// TrackInfoListener2 that shows the received track info
final class AltTrackMetadataHandler implements TrackInfoListener2 
{
    final Radio30901 radio;
    final AudioItem item;
    
    AltTrackMetadataHandler(Radio30901 radio, AudioItem item) 
	{
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) 
	{
        radio.removeDialog(3);
        radio.trackInfoItem = null;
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
        
        // The shoutcast text is always cleared here, so stream details from an earlier item never
        // appear with these track fields.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadingTask = null;
        radio.showDialog(2);
    }
}
