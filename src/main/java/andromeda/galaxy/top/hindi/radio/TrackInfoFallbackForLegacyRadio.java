/*
 * Runnable that opens the Radio30867 track-info dialog using only the item's title and
 * description. It removes dialog 3, clears the pending task and item, blanks artist, album, year
 * and metadata text, resets the scroll to the top, and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoFallbackForLegacyRadio implements Runnable {
   final Radio30867 radio;
   final AudioItem item;

   TrackInfoFallbackForLegacyRadio(Radio30867 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.loadTask = null;
      this.radio.infoItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
