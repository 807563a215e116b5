/*
 * Fills the Radio30898 track-info fields when track info arrives, removing dialog 3 first and then
 * showing dialog 2. Title and description always come from the item and artist, album and year
 * from info, while the Shoutcast text, scroll offset, task and item are reset.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoLoadedCallback3 implements TrackInfoListener2 {
    final Radio30898 radio;
    final AudioItem item;

    TrackInfoLoadedCallback3(Radio30898 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
