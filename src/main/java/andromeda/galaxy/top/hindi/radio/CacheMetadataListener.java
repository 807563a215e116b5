/*
 * Receives track tags for an audio item and fills the Radio30866 track-info fields from them, then
 * swaps the progress dialog (id 3) for the info dialog (id 2). With null tags, artist, album and
 * year become empty strings. The title and description always come from the item itself, and the
 * shoutcast block is always cleared.
 */
package andromeda.galaxy.top.hindi.radio;

final class CacheMetadataListener implements TrackInfoListener2 {

    final Radio30866 radio;
    final AudioItem item;

    CacheMetadataListener(Radio30866 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoItem = null;
        this.radio.showDialog(2);
    }
}
