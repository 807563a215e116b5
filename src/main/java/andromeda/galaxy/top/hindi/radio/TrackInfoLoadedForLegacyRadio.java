/*
 * Listener that fills the track-info fields of Radio30867 when a track lookup completes, then
 * replaces dialog 3 with dialog 2. Title and description always come from the item, and the scroll
 * offset resets to the top.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoLoadedForLegacyRadio implements TrackInfoListener2 {
   final Radio30867 radio;
   final AudioItem item;

   TrackInfoLoadedForLegacyRadio(Radio30867 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.radio.removeDialog(3);
      this.radio.loadTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null info leaves artist, album and year as empty strings rather than null, so the dialog
      // always has text to show.
      if(info != null) {
         this.radio.trackInfoArtist = info.getArtist();
         this.radio.trackInfoAlbum = info.getAlbum();
         this.radio.trackInfoYear = info.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.infoItem = null;
      this.radio.showDialog(2);
   }
}
