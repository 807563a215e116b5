/*
 * Shows dialog 2 with only the item's title and description after removing dialog 3 and clearing
 * the pending task and item; artist, album, year, Shoutcast text and scroll offset are all reset.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoUpdateRunnable2 implements Runnable {
    final Radio30898 radio;
    final AudioItem item;

    TrackInfoUpdateRunnable2(Radio30898 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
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
