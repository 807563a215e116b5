/*
 * Shows dialog 2 with only the item's title and description. It removes dialog 3, clears the
 * pending task and item, blanks the artist, album, year and stream fields, and resets the scroll
 * position.
 */
package andromeda.galaxy.top.hindi.radio;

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
      radio.trackInfoTask = null;

      radio.trackInfoItem = null;

      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";

      radio.trackInfoDescription = item.getDescription();

      // Zero makes ScrollToPositionRunnable2 scroll the reopened dialog back to the top.
      radio.trackInfoScrollY = 0;

      radio.showingTrackInfo = true;

      // Show the dialog
      radio.showDialog(2);
   }

   private final Radio30892 radio;
   private final AudioItem item;
}
