/*
 * Runs on the main thread when a tag read ends. It closes dialog 3, drops currentTask and
 * trackInfoItem, and sets every track info field before showing dialog 2, so no field keeps an
 * earlier track's value.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the track info of one Radio30872 screen from a file's or an asset's tags, then shows the
 * track info dialog in place of the getting-track-info one. Missing tags leave blanks.
 */
final class LoaderCallback implements TrackInfoListener2
{
   final Radio30872 activity;
   final AudioItem item;

   LoaderCallback( Radio30872 activity, AudioItem item )
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo( TrackInfo trackInfo )
   {
      activity.removeDialog( 3 );
      activity.currentTask = null;
      // The title always comes from the item, never from the tags, so it is set even when
      // trackInfo is null.
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
      activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
      activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      // The lookup is finished, so its item is no longer kept for a later retry or restore.
      activity.trackInfoItem = null;
      activity.showDialog( 2 );
   }
}
