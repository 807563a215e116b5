package andromeda.galaxy.top.hindi.radio;

/**
 * Shows the info dialog with only the item's own title and description.
 */
final class ResetTrackInfoRunnable implements Runnable
{
   // Package-private constructor
   ResetTrackInfoRunnable(final Radio30892 radio, final AudioItem item)
   {
      this.radio = radio;
      this.item = item;
   }

   public void run()
   {
      // Dismiss the "retrieving" dialog
      radio.removeDialog(3);

      // Clear existing data
      Radio30892.clearTrackInfo(radio);

      // Here the state is reset before the fields are filled, while the listeners reset it after
      // prepareTrackInfo.
      Radio30892.resetTrackInfoState(radio);

      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";

      radio.trackInfoDescription = item.getDescription();

      Radio30892.prepareTrackInfo(radio);

      radio.showingTrackInfo = true;

      // Show the dialog
      radio.showDialog(2);
   }

   private final Radio30892 radio;
   private final AudioItem item;
}
