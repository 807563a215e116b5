/*
 * Opens dialog 2 for an item using only its title and description, after removing dialog 3 and
 * clearing trackInfoItem and loadingTask. The artist, album, year and shoutcast fields are blanked
 * and the scroll offset is reset, so no values from an earlier item appear.
 */
package andromeda.galaxy.top.hindi.radio;

// Runnable that shows the track info dialog with only the item's own data
final class AltTrackChangeRunnable implements Runnable 
{
    final Radio30901 radio;
    final AudioItem item;
    
    AltTrackChangeRunnable(Radio30901 radio, AudioItem item) 
	{
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() 
	{
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.loadingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
