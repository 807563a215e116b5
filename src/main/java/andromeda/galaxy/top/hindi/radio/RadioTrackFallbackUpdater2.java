/*
 * After closing dialog 3, this shows dialog 2 with only the item's title and description, clearing
 * Radio30911's pendingItem and ringtoneTask. All other track-info text is blanked and scrolling
 * reset.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioTrackFallbackUpdater2 implements Runnable
{
	final Radio30911 radio;
	
	final AudioItem item;
	
	RadioTrackFallbackUpdater2(final Radio30911 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.ringtoneTask = null;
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
