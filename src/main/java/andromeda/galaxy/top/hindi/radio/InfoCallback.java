package andromeda.galaxy.top.hindi.radio;

/**
 * Fills track info from tag data and opens dialog 2. A null result leaves artist, album and year
 * empty. Stream status is always cleared.
 */
final class InfoCallback implements TrackInfoListener2 {
  final Radio30903 radio;
  final AudioItem item;

  InfoCallback(final Radio30903 radioInstance, final AudioItem audioItem)
  {
    radio = radioInstance;
    item = audioItem;
  }

  @Override
  public final void onInfoLoaded(TrackInfo data)
  {
    radio.removeDialog(3);
    Radio30903.access$4200(radio);
    radio.trackInfoTitle = item.getTitle();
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
    Radio30903.access$4600(radio);
    radio.showingTrackInfo = true;
    Radio30903.access$5000(radio);
    radio.showDialog(2);
  }
}
