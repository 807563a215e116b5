/*
 * Clears dialog 3 and radio.currentTask, then shows dialog 2 with only the item's title and
 * description; artist, album, year and trackInfoShoutcast are blanked so no earlier result shows
 * through.
 */
package andromeda.galaxy.top.hindi.radio;

final class ShowInfoRunnable
    implements Runnable
{

    ShowInfoRunnable(Radio30878 radio30878, AudioItem audioitem)
    {
        radio = radio30878;
        item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfoFlag = true;
        radio.showDialog(2);
    }

    final Radio30878 radio;
    final AudioItem item;
}
