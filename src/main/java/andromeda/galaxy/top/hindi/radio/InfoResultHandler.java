/*
 * Takes the track info looked up for one AudioItem, closes dialog 3, fills radio's trackInfo
 * fields from the item and the result, then shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class InfoResultHandler
    implements TrackInfoListener2
{

    InfoResultHandler(Radio30878 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year so values from an earlier item do not
        // remain.
        if (trackinfo != null)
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
        radio.showingTrackInfoFlag = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }

    final Radio30878 radio;
    final AudioItem item;
}
