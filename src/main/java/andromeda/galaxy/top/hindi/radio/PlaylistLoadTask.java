package andromeda.galaxy.top.hindi.radio;

/**
 * Shows the track-info dialog with only the item's title and description, with every other field
 * blanked. Here the view refresh runs before the fields are set.
 */
final class PlaylistLoadTask implements Runnable {

    final Radio30895 activity;
    final AudioItem item;

    PlaylistLoadTask(Radio30895 radio, AudioItem item) {
        this.activity = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Radio30895.clearTrackInfoLoader(this.activity);
        Radio30895.refreshTrackInfoView(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Radio30895.updateTrackInfoText(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
