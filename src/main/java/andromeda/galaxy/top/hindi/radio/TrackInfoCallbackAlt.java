/*
 * Takes a fetched TrackInfo, fills the track-info fields and opens dialog 2, after removing dialog
 * 3 and nulling the pending task. With no TrackInfo, artist, album and year are empty. The item
 * supplies the title and description, and the stream field is always empty.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoCallbackAlt
    implements TrackInfoListener2
{

    TrackInfoCallbackAlt(Radio30888 radio30888, AudioItem audioitem)
    {
        radio = radio30888;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackInfoItem is nulled only once the fields are filled, just before showing the dialog.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }

    private final Radio30888 radio;
    private final AudioItem item;
}
