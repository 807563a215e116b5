/*
 * Closes dialog 3 and opens dialog 2 on one Radio30872 screen. It writes every track info field,
 * so nothing from an earlier track remains.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Used when an asset's tags could not be read: shows the track info dialog of one Radio30872
 * screen with only the item's title and description.
 */
final class ItemErrorRunnable implements Runnable
{
   final Radio30872 activity;
   final AudioItem item;

   ItemErrorRunnable( Radio30872 activity, AudioItem item )
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run()
   {
      activity.removeDialog( 3 );
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      // Starts the new text at the top instead of the previous track's scroll offset.
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog( 2 );
   }
}
