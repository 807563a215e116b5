/*
 * Shows dialog 2 for an item without looked-up details. It removes dialog 3, takes the title and
 * description from the item, blanks artist, album, year and shoutcast text, and sets
 * showingTrackInfo.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30874PlayTask implements Runnable {
    final Radio30874 radio;
    final AudioItem item;

    Radio30874PlayTask(Radio30874 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
