/*
 * Fills the track-info fields from a fetched TrackInfo, then opens dialog 2 after removing dialog
 * 3 and clearing the pending task. A null TrackInfo blanks artist, album and year. The title and
 * description come from the item, and the stream field is blank in every case.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoCallback4
    implements TrackInfoListener2
{

    TrackInfoCallback4(Radio30887 radio30887, AudioItem audioitem)
    {
        radio = radio30887;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio30887.clearBackgroundTask(radio);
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
        Radio30887.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // The item reference is cleared after all fields are set and before the dialog is shown.
        Radio30887.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }

    private final Radio30887 radio;
    private final AudioItem item;
}
