/*
 * Receives artist, album and year for one item of the Radio30895 activity and shows them in dialog
 * 2, after removing dialog 3 and clearing the loader. A null result leaves those three blank.
 * Title and description always come from the item, and the stream summary is always blank here.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackDetailsLoadedListener implements TrackInfoListener2 {

    final Radio30895 activity;
    final AudioItem item;

    TrackDetailsLoadedListener(Radio30895 radio, AudioItem item) {
        this.activity = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.activity.removeDialog(3);
        this.activity.currentLoader = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // Values from a non-null result are copied exactly as the TrackInfo getters return them.
        if (result != null) {
            this.activity.trackInfoArtist = result.getArtist();
            this.activity.trackInfoAlbum = result.getAlbum();
            this.activity.trackInfoYear = result.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.gettingItem = null;
        this.activity.showDialog(2);
    }
}
