/*
 * Removes dialog 3, clears the resolve task and pending item, and shows dialog 2 with only the
 * item's title and description. All other track info fields are blanked and the scroll offset is
 * reset.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoUpdateRunnable implements Runnable {
	final Radio30884 radio;
	final AudioItem item;
	TrackInfoUpdateRunnable(Radio30884 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Radio30884.clearResolveTask(this.radio);
		Radio30884.clearTrackInfoItem(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio30884.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
