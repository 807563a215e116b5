/*
 * Takes a track info lookup result, closes dialog 3 and clears the load task. Title and
 * description come from the item; artist, album and year come from the result. The scroll then
 * resets, the info is marked as showing and dialog 2 opens.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoCallback30886 implements TrackInfoListener2 {

    private final Radio30886 radio;
    private final AudioItem item;

    TrackInfoCallback30886(Radio30886 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.currentLoadTask = null;

        radio.trackInfoTitle = item.getTitle();

        // With a null result the three fields become empty strings.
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
