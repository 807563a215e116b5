/*
 * Fills Radio30914's track-info fields once lookup for item finishes. Title and description come
 * from the item; artist, album and year come from the result, or are blank when it is null. It
 * clears the stream stats, trackInfoItem and trackInfoTask, resets scroll and replaces dialog 3
 * with dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class LegacyStreamInfoCallback
    implements TrackInfoListener2
{
    final Radio30914 radio;
    final AudioItem item;

    LegacyStreamInfoCallback(Radio30914 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks these fields so values from a previous item do not show.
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
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
