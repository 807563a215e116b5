package andromeda.galaxy.top.hindi.radio;

/**
 * Runs without metadata: only the item's title and description are filled, and all other fields
 * are empty.
 */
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
      Radio30868.access$4200(this.radio);
      Radio30868.access$5000(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio30868.access$4600(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
