package andromeda.galaxy.top.hindi.radio;

final class TrackInfoCallback6 implements TrackInfoListener2 {
	final Radio30904 radio;
	final AudioItem item;

	TrackInfoCallback6(Radio30904 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		Radio30904.access$4200(radio);
		radio.trackName = item.getName();
		if (trackInfo != null) {
			radio.trackArtist = trackInfo.getArtist();
			radio.trackAlbum = trackInfo.getAlbum();
			radio.trackGenre = trackInfo.getGenre();
		} else {
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackGenre = "";
		}
		// Always cleared, because only artist, album and genre are read from trackInfo.
		radio.trackComment = "";
		radio.trackPath = item.getPath();
		Radio30904.access$4600(radio);
		radio.infoReady = true;
		Radio30904.access$5000(radio);
		radio.showDialog(2);
	}
}
