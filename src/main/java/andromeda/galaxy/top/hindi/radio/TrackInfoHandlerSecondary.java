/*
 * Receives track info for an item and copies its artist, album and year into the Radio30923
 * owner's fields, blanking them when the result is null. It then shows dialog 2 with the item's
 * title and description.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoHandlerSecondary implements TrackInfoListener2 {

    TrackInfoHandlerSecondary(Radio30923 owner, AudioItem item) {
        radio = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        radio.removeDialog(3);
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();

        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // The stream text is always blank on this path, since it carries no stream metadata.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }

    final Radio30923 radio;
    final AudioItem item;
}
