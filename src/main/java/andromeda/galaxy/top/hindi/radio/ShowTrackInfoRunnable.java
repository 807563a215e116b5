package andromeda.galaxy.top.hindi.radio;

/**
 * Shows the info dialog with only the item's title and description.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Radio30866 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(Radio30866 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    public final void run() {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        // Here the item is dropped before the fields are filled, whereas the listeners drop it
        // after setting showingTrackInfo.
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
