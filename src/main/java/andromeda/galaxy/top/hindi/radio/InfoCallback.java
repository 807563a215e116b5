/*
 * Receives the track info fetched for one AudioItem, fills Radio30903's track info fields from it,
 * clears the request and the info task, and then shows dialog 2 in place of dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

final class InfoCallback implements TrackInfoListener2 {
  final Radio30903 radio;
  final AudioItem item;

  InfoCallback(final Radio30903 radioInstance, final AudioItem audioItem)
  {
    radio = radioInstance;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo data)
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year empty. Title and description always come from
    // the item.
    if (data != null) {
      radio.trackInfoArtist = data.getArtist();
      radio.trackInfoAlbum = data.getAlbum();
      radio.trackInfoYear = data.getYear();
    }
    else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.infoTask = null;
    radio.showDialog(2);
  }
}
