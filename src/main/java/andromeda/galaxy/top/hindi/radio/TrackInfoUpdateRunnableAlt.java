/*
 * Removes dialog 3, clears the Radio30899 track-info item and task, fills in only the item's title
 * and description, blanks the other fields, resets the scroll and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoUpdateRunnableAlt implements Runnable {
    final Radio30899 radio;
    final AudioItem item;

    TrackInfoUpdateRunnableAlt(Radio30899 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio30899.clearTrackInfoItem(radio);
        Radio30899.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio30899.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
