/*
 * Shows details built only from the item for the Radio30895 activity. It removes dialog 3, clears
 * the loader and pending item, and fills the track-info fields from the item's title and
 * description, leaving artist, album, year and stream text blank. It then resets the scroll
 * offset, marks track info as showing and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlaylistLoadTask implements Runnable {

    final Radio30895 activity;
    final AudioItem item;

    PlaylistLoadTask(Radio30895 radio, AudioItem item) {
        this.activity = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.currentLoader = null;
        this.activity.gettingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // ScrollToBottomTask scrolls to this saved offset, so 0 opens the text at its top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
