/*
 * Fills Radio30920's track-info fields from fetched track info for one item and swaps dialog 3 for
 * dialog 2: title and description come from the item, artist, album and year from the info, the
 * Shoutcast text is blank and the scroll offset is reset to 0.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioLegacyMetadataCallback implements TrackInfoListener2 {

    final Radio30920 radio;
    final AudioItem item;

    RadioLegacyMetadataCallback(Radio30920 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // With null info those three fields are blank but the dialog still opens.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackTask = null;
        this.radio.showDialog(2);
    }
}
