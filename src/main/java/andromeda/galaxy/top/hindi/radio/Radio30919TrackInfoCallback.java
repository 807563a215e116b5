/*
 * Turns the tags read for one AudioItem into the track info of a Radio30919 screen. Dialog 3 is
 * removed first, then every field is written before showDialog(2), so the dialog gets only this
 * item's values. trackInfoTask is cleared just before the dialog opens.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the track info fields from file tags and opens dialog 2.
 */
final class Radio30919TrackInfoCallback implements TrackInfoListener2 {

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        // The title always comes from the item, not from the tags.
        this.radio.trackInfoTitle = this.item.getTitle();
        // With null tags, artist, album and year become empty strings rather than keeping earlier
        // values.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The stream section never applies to tagged tracks.
        this.radio.trackInfoShoutcast = "";
        // The description comes from the item whether or not tags were found.
        this.radio.trackInfoDescription = this.item.getDescription();
        // A zero offset makes the new dialog open at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }

    final Radio30919 radio;
    final AudioItem item;

    Radio30919TrackInfoCallback(Radio30919 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

}
