/*
 * Shows the track-info dialog for an item using only its title and description. It removes dialog
 * 3, nulls the pending task and item, blanks the other fields, sets the scroll to 0 and
 * showingTrackInfo to true, then opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlaybackStartTaskAlt
    implements Runnable
{

    PlaybackStartTaskAlt(Radio30888 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio30888 radio;
    private final AudioItem item;
}
