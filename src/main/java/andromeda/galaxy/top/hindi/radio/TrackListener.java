/*
 * Callback of the tag-reading task for a Radio30875 screen. The tags and the item's own title and
 * description fill its trackInfo fields, which dialog 2 shows.
 */
package andromeda.galaxy.top.hindi.radio;

// Replaces the "getting track info" dialog of Radio30875 with the track info dialog, filled from
// the tags read from an asset or a file.
final class TrackListener implements TrackInfoListener2 {
    final Radio30875 radio;
    final AudioItem item;

    TrackListener(Radio30875 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        // Clearing infoTask drops the screen's reference to the task that has just delivered.
        radio.infoTask = null;
        radio.trackInfoScrollY = 0;
        radio.trackInfoTitle = item.getTitle();
        // No tags still open the dialog, with artist, album and year blank.
        if(trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Read tags hold no stream status, so that block is blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
