/*
 * Shows dialog 2 on Radio30913 for an item from its title and description alone. The other
 * track-info fields are blanked, scroll resets to 0, trackInfoItem and trackInfoTask are cleared
 * and showingTrackInfo is set.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlayTrackRunnable
    implements Runnable
{
    final Radio30913 radio;
    final AudioItem item;

    PlayTrackRunnable(Radio30913 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    public final void run()
    {
        // Removed first so dialog 3 is gone before dialog 2 appears.
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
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
