/*
 * Writes arriving track info into the Radio30899 fields, removing dialog 3 first and showing
 * dialog 2 last. The item supplies the title and description and info supplies artist, album and
 * year, while the Shoutcast text is cleared and the scroll, item and task helpers reset the rest.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoLoadedCallbackAlt implements TrackInfoListener2 {
    final Radio30899 radio;
    final AudioItem item;

    TrackInfoLoadedCallbackAlt(Radio30899 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio30899.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // When info is null, artist, album and year are set to empty strings.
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
        Radio30899.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio30899.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
