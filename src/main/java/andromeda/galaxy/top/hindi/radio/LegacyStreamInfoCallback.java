package andromeda.galaxy.top.hindi.radio;

final class LegacyStreamInfoCallback
    implements MetadataCallback
{
    final Radio30914 radio;
    final AudioItem item;

    LegacyStreamInfoCallback(Radio30914 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    /**
     * Clears dialog 3 before filling the fields and showing dialog 2. Null info blanks artist,
     * album and year, so a previous track's values never carry over.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio30914.access$4200(radio);
        radio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio30914.access$4600(radio);
        // This flag is set before showDialog(2). Both dismiss listeners clear it.
        radio.showingTrackInfo = true;
        Radio30914.access$5000(radio);
        radio.showDialog(2);
    }
}
