/*
 * Receives the result of a stream status lookup for a Radio30872 screen.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the track info of one Radio30872 screen from a stream's status, then shows the track info
 * dialog in place of the getting-track-info one.
 */
final class UrlLoadCallback implements MetadataListener
{
   final Radio30872 activity;
   final AudioItem item;

   UrlLoadCallback( Radio30872 activity, AudioItem item )
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata( StreamMetadata metadata )
   {
      // Dialog 3 goes first so it never shows together with dialog 2; currentTask is cleared since
      // the lookup has delivered.
      activity.removeDialog( 3 );
      activity.currentTask = null;
      String title = item.getTitle();
      // Null and the shared empty instance, compared by reference, both keep the plain item title
      // and an empty status block.
      if ( metadata == null || metadata == StreamMetadata.empty() )
      {
         activity.trackInfoTitle = title;
         activity.trackInfoShoutcast = "";
      }
      else
      {
         String separator = System.getProperty( "line.separator" );
         // A non-empty stream description goes below the title, after one blank line.
         activity.trackInfoTitle = metadata.getSongTitle().length() > 0
            ? title + separator + separator + metadata.getSongTitle() : title;
         // Five lines joined by the separator, with none at the end; any nonzero status counts as
         // online. With status 1, current 3, unique 7, peak 9, max 100 and bitrate 128, the lines
         // read online, then 3 and 7 together, then 9, then 100, then 128.
         activity.trackInfoShoutcast = activity.getString( metadata.getStatus() != 0
               ? R.string.metadata_status_online : R.string.metadata_status_offline ) + separator
            + activity.getString( R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners() ) + separator
            + activity.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) + separator
            + activity.getString( R.string.metadata_max_listeners, metadata.getMaxListeners() ) + separator
            + activity.getString( R.string.metadata_bitrate, metadata.getBitrate() );
      }
      // A stream carries no artist, album or year.
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.trackInfoItem = null;
      activity.showDialog( 2 );
   }
}
