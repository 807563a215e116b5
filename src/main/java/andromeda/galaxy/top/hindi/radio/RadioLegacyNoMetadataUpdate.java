/*
 * Shows the track-info dialog for one item when no metadata is available: it removes dialog 3,
 * clears trackInfoItem and trackTask, fills only title and description from the item with every
 * other field blank, resets the scroll to 0 and opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioLegacyNoMetadataUpdate implements Runnable {

    final Radio30920 radio;
    final AudioItem item;

    RadioLegacyNoMetadataUpdate(Radio30920 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackTask = null;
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
