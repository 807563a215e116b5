/*
 * Runnable for a Radio30923 screen. It removes dialog 3, clears currentTask and trackInfoItem,
 * writes every track info field, then calls showDialog(2), so no value from an earlier lookup
 * reaches the dialog.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Posted when an asset's tags cannot be read: shows dialog 2 with only the item's title and
 * description, every other track-info field left from an earlier lookup cleared.
 */
final class RetryPlaybackRunnable implements Runnable {

    RetryPlaybackRunnable(Radio30923 owner, AudioItem item) {
        radio = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.currentTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // A zero offset opens the dialog at the top rather than at the last item's offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio30923 radio;
    final AudioItem item;
}
