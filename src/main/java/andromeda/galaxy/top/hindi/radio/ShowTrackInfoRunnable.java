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
        this.radio.resetInfoTask();
        // Here clearTrackInfo runs before the fields are filled, whereas the listeners call it
        // after setting showingTrackInfo.
        this.radio.clearTrackInfo();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.prepareTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
