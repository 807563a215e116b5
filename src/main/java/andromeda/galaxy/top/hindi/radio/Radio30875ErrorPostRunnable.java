/*
 * Posted to run on the UI thread. It replaces progress dialog 3 with track info dialog 2, after
 * resetting every field the dialog reads to the item's bare data.
 */
package andromeda.galaxy.top.hindi.radio;

// Shows the track info dialog with only the title and description an item carries, for when its
// tags can't be read.
final class Radio30875ErrorPostRunnable implements Runnable {
    final Radio30875 radio;
    final AudioItem item;

    Radio30875ErrorPostRunnable(Radio30875 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Reset to 0 so the description starts at its top instead of at an earlier item's offset.
        radio.trackInfoScrollY = 0;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Set before showDialog(2), so any code that fills dialog 2 during that call sees it set.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
