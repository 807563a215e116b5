/*
 * Handles a track info lookup result for an item. It removes dialog 3, takes title and description
 * from the item and artist, album and year from the result, sets showingTrackInfo and shows dialog
 * 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30873TrackInfoListener implements TrackInfoListener2 {
    final Radio30873 radio;
    final AudioItem item;

    Radio30873TrackInfoListener(Radio30873 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so the dialog still opens with the item's
        // title and description.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
