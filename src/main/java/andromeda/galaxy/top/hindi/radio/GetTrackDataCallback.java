/*
 * Runs on the main thread when a tag read ends. It closes dialog 3 and clears the task, item and
 * scroll through Radio30865's static helpers. It sets every track info field, including the title
 * and description from the item, so none keeps an earlier track's value, then shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the track info of one Radio30865 screen from a file's or an asset's tags, then shows the
 * track info dialog in place of the getting-track-info one. Missing tags leave blanks.
 */
final class GetTrackDataCallback implements TrackInfoListener2 {

	final Radio30865 activity;
	final AudioItem item;

	GetTrackDataCallback(Radio30865 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Radio30865.clearTrackInfoTask(activity);
		activity.mTrackInfoTitle = item.getTitle();
		// A null trackInfo leaves artist, album and year empty, so the dialog still opens with
		// only the item's own text.
		activity.mTrackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
		activity.mTrackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
		activity.mTrackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
		activity.mTrackInfoShoutcast = "";
		activity.mTrackInfoDescription = item.getDescription();
		Radio30865.resetTrackInfoScroll(activity);
		activity.mShowingTrackInfo = true;
		Radio30865.clearDialogItem(activity);
		activity.showDialog(2);
	}
}
