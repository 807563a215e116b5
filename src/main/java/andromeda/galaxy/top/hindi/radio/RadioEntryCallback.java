/*
 * Turns fetched track info for one item into the track-info dialog: it closes dialog 3, clears the
 * pending item, copies title and description from the item and artist, album and year from the
 * info, resets the scroll, marks the info shown, drops the sound task and opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioEntryCallback implements TrackInfoListener2 {

    final Radio30921 radio;
    final AudioItem item;

    RadioEntryCallback(Radio30921 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.radio.removeDialog(3);
        Radio30921.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null info still opens the dialog with artist, album and year blank.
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
        Radio30921.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio30921.clearSoundTask(this.radio);
        this.radio.showDialog(2);
    }
}
