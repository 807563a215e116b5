/*
 * Shows dialog 2 for an item using only its own title and description. Artist, album, year and
 * stream stats are blanked, scroll resets to the top, trackInfoItem and trackInfoTask are cleared
 * and showingTrackInfo is set.
 */
package andromeda.galaxy.top.hindi.radio;

final class LegacyPlayTrackRunnable
    implements Runnable
{
    final Radio30914 radio;
    final AudioItem item;

    LegacyPlayTrackRunnable(Radio30914 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never up together from this
        // path.
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting to 0 keeps the next dialog from opening at a scroll offset left over from an
        // earlier item.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
