package andromeda.galaxy.top.hindi.radio;

final class PlayTrackRunnable2 implements Runnable {
	final Radio30904 radio;
	final AudioItem item;

	PlayTrackRunnable2(Radio30904 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio30904.access$4200(radio);
		Radio30904.access$5000(radio);
		radio.trackName = item.getName();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackGenre = "";
		radio.trackComment = "";
		radio.trackPath = item.getPath();
		Radio30904.access$4600(radio);
		radio.infoReady = true;
		radio.showDialog(2);
	}
}
