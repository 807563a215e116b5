/*
 * Shows the track-info dialog for an item using only its title and description. It first removes
 * dialog 3 and clears the pending task and item, then blanks the other text fields, resets the
 * scroll position, sets showingTrackInfo and opens dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlaybackStartTask
    implements Runnable
{

    PlaybackStartTask(Radio30887 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio30887.clearBackgroundTask(radio);
        Radio30887.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // These fields get empty strings, not null, because this item supplies no artist, album,
        // year or stream data.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio30887.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio30887 radio;
    private final AudioItem item;
}
