/*
 * Shows track info built from the AudioItem alone. It clears the pending request and the info
 * task, takes title and description from the item, blanks the other fields, resets the scroll, and
 * swaps dialog 3 for dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class ShowTrackInfoRunnable2 implements Runnable {
  final Radio30903 radio;
  final AudioItem item;

  ShowTrackInfoRunnable2(final Radio30903 radioInstance, final AudioItem audioItem)
  {
    radio = radioInstance;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.infoTask = null;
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
}
