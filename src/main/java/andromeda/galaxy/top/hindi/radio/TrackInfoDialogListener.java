package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the track-info fields from fetched track data, then replaces the "retrieving" dialog 3
 * with info dialog 2.
 */
final class TrackInfoDialogListener implements TrackInfoListener2
{
   // Package-private constructor
   TrackInfoDialogListener(final Radio30892 radio, final AudioItem item)
   {
      this.radio = radio;
      this.item = item;
   }

   /**
    * Called when track info is received. Updates dialog content.
    *
    * @param trackInfo {@link TrackInfo} instance containing retrieved data. May be null
    * @see andromeda.galaxy.top.hindi.radio.TrackInfoListener2#onTrackInfoReceived(andromeda.galaxy.top.hindi.radio.TrackInfo)
    */
   @Override
   public void onTrackInfo(TrackInfo trackInfo)
   {
      // Dismiss the "retrieving" dialog
      radio.removeDialog(3);

      // Clear existing data
      radio.trackInfoTask = null;

      // With null data, only the item's title and description are shown; artist, album and year
      // become empty.
      if (trackInfo != null)
      {
         // Store retrieved info
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoArtist = trackInfo.getArtist();
         radio.trackInfoAlbum = trackInfo.getAlbum();
         radio.trackInfoYear = trackInfo.getYear();
      }
      else
      {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      // Track data carries no stream section, so it is always emptied here.
      radio.trackInfoShoutcast = "";

      radio.trackInfoDescription = item.getDescription();

      radio.trackInfoScrollY = 0;

      // The flag is set before the reset and before the dialog is shown.
      radio.showingTrackInfo = true;
      radio.trackInfoItem = null;

      // Show the dialog
      radio.showDialog(2);
   }

   private final Radio30892 radio;
   private final AudioItem item;
}
