/*
 * Opens the track-info dialog for an item without metadata: dialog 3 is removed, the pending item
 * and sound task are cleared, title and description come from the item while artist, album, year
 * and Shoutcast text are empty, and the scroll offset is reset before dialog 2 appears.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioNoMetadataUpdate implements Runnable {

    final Radio30921 radio;
    final AudioItem item;

    RadioNoMetadataUpdate(Radio30921 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio30921.clearTrackInfoItem(this.radio);
        Radio30921.clearSoundTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio30921.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
