/*
 * Runnable that opens the Radio30868 track-info dialog using only the item's title and
 * description. It removes dialog 3, clears the task and item, blanks the other fields, resets the
 * scroll, and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoFallbackForRadio implements Runnable {
   final Radio30868 radio;
   final AudioItem item;

   TrackInfoFallbackForRadio(Radio30868 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      this.radio.trackInfoItem = null;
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
