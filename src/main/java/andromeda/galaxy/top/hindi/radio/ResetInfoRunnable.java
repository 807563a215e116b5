package andromeda.galaxy.top.hindi.radio;

/**
 * Runnable used to show the track information dialog with only the data of
 * the playlist item.
 */
final class ResetInfoRunnable implements Runnable
{
	/**
	 * Reference to main activity.
	 */
	final Radio30889 radio;

	/**
	 * Playlist item that was last tapped.
	 */
	final AudioItem item;

	ResetInfoRunnable(final Radio30889 radio, final AudioItem item)
	{
		super();
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run()
	{
		// Everything except title and description is cleared, and the task is cleared before
		// dialog 2 is shown.
		this.radio.removeDialog(3);
		this.radio.infoTask = null;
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
