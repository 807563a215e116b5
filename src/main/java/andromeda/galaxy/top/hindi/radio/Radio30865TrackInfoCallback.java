/*
 * Receives a stream's status for one Radio30865 screen. It clears the pending lookup and builds
 * the title and status text, with a fallback to the item alone when nothing usable arrives. It
 * then resets the scroll and shows dialog 2.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Fills the track info of one Radio30865 screen from a stream's status, then shows the track info
 * dialog in place of the getting-track-info one.
 */
final class Radio30865TrackInfoCallback implements MetadataListener {

	final Radio30865 activity;
	final AudioItem item;

	Radio30865TrackInfoCallback(Radio30865 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata metadata) {
		// The progress dialog and the lookup task are cleared first, so a cancel can no longer
		// reach this finished lookup.
		activity.removeDialog(3);
		Radio30865.clearTrackInfoTask(activity);
		final String title = item.getTitle();
		// Only null or the very instance returned by StreamMetadata.empty() counts as empty,
		// because an equal but separate object fails this identity test.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			activity.mTrackInfoTitle = title;
			activity.mTrackInfoShoutcast = "";
		} else {
			final String separator = System.getProperty("line.separator");
			// A non-empty stream description goes below the title, after one blank line.
			activity.mTrackInfoTitle = metadata.getSongTitle().length() > 0
					? title + separator + separator + metadata.getSongTitle() : title;
			// Builds five lines. The first is online when getStatus() is non-zero and offline for
			// 0, followed by current and unique listeners, peak listeners, maximum listeners and
			// bitrate, each from a string resource.
			activity.mTrackInfoShoutcast = activity.getString(metadata.getStatus() != 0
					? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
					+ activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator
					+ activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
					+ activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
					+ activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		// A stream carries no artist, album or year.
		activity.mTrackInfoArtist = "";
		activity.mTrackInfoAlbum = "";
		activity.mTrackInfoYear = "";
		// The item's own description is shown in either case.
		activity.mTrackInfoDescription = item.getDescription();
		Radio30865.resetTrackInfoScroll(activity);
		// Set before showDialog(2), so the screen already treats the dialog as showing while it is
		// built.
		activity.mShowingTrackInfo = true;
		Radio30865.clearDialogItem(activity);
		activity.showDialog(2);
	}
}
