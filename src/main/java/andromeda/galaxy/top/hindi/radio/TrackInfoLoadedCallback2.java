/*
 * Takes resolved track info for one AudioItem, removes dialog 3 and clears the resolve task. It
 * then fills the Radio30884 track info fields from the item and the info and shows dialog 2. Null
 * info leaves artist, album and year blank. The shoutcast block is always blank, the scroll offset
 * is reset and the pending item is cleared.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoLoadedCallback2 implements TrackInfoListener2 {
	final Radio30884 radio;
	final AudioItem item;
	TrackInfoLoadedCallback2(Radio30884 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.radio.removeDialog(3);
		Radio30884.clearResolveTask(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		if (info != null) {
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
		Radio30884.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio30884.clearTrackInfoItem(this.radio);
		this.radio.showDialog(2);
	}
}
