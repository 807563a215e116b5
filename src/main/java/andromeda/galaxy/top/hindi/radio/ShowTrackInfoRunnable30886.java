/*
 * Displays track info from the item only. Dialog 3 is removed, the load task and item are cleared,
 * and the title and description are copied. Artist, album, year and status text are emptied and
 * the scroll resets to the top. Finally showingTrackInfo is set and dialog 2 is opened.
 */
package andromeda.galaxy.top.hindi.radio;

final class ShowTrackInfoRunnable30886 implements Runnable {

    private final Radio30886 radio;
    private final AudioItem item;

    ShowTrackInfoRunnable30886(Radio30886 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.currentLoadTask = null;
        radio.trackInfoItem = null;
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
