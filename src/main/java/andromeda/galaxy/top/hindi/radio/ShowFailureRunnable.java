/*
 * Runnable for a Radio30865 screen. It writes every track info field, including empty artist,
 * album, year and stream text, before showDialog(2), so nothing from an earlier lookup remains in
 * the dialog.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Used when an item's tags could not be read: shows the track info dialog of one Radio30865
 * screen with only the item's title and description.
 */
final class ShowFailureRunnable implements Runnable {

	final Radio30865 activity;
	final AudioItem item;

	ShowFailureRunnable(Radio30865 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.mTrackInfoTitle = item.getTitle();
		activity.mTrackInfoArtist = "";
		activity.mTrackInfoAlbum = "";
		activity.mTrackInfoYear = "";
		activity.mTrackInfoShoutcast = "";
		activity.mTrackInfoDescription = item.getDescription();
		// The scroll offset is reset through a static helper on Radio30865 rather than by writing
		// the field here.
		Radio30865.resetTrackInfoScroll(activity);
		activity.mShowingTrackInfo = true;
		activity.showDialog(2);
	}
}
