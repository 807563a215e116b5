/*
 * Shows the track-info dialog for an item without stream metadata. It removes dialog 3, clears the
 * pending task and item, and sets the title and description from the item. It blanks artist,
 * album, year and stream text, resets the scroll to the top, then shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class ResetDialogTask implements Runnable {

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTask = null;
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

    final Radio30919 radio;
    final AudioItem item;

    ResetDialogTask(Radio30919 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
}
