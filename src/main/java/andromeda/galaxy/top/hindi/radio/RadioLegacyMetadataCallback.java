package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the track-info fields from a lookup result, then opens dialog 2.
 */
final class RadioLegacyMetadataCallback implements TrackInfoListener {

    final Radio30920 radio;
    final AudioItem item;

    RadioLegacyMetadataCallback(Radio30920 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(TrackInfo metadata) {
        // Dialog 3 and the refresh indicator are closed before the info dialog opens.
        this.radio.removeDialog(3);
        Radio30920.hideRefreshProgress(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, so values from an earlier item do not
        // linger.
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
        Radio30920.applyTrackInfo(this.radio);
        // Raised before the dialog opens. RadioLegacyCancelFlag and RadioLegacyClickFlag lower it
        // again.
        this.radio.showingTrackInfo = true;
        Radio30920.updateTrackInfoViews(this.radio);
        this.radio.showDialog(2);
    }
}
