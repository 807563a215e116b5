/*
 * Opens the track info dialog of a Radio30915 screen when the tag lookup for an item fails,
 * showing only what the item itself knows.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoErrorNotifier
    implements Runnable
{
    final Radio30915 radio;
    final AudioItem item;

    TrackInfoErrorNotifier(Radio30915 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    /**
     * Same display path as the metadata callback, but without a lookup result. Only title and
     * description come from the item; every other field is blank.
     */
    public final void run()
    {
        // Dropping dialog 3 first keeps the two dialogs from showing together, and removeDialog
        // makes it be created anew next time.
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Each opening starts scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
