/*
 * Applies the playlist manager service's results to the activity. Loaded and expanded broadcasts
 * carry a Playlist extra that replaces activity.playlist, is given repeat off and the current
 * shuffle mode, is handed to the audio service and is shown in the list. A load also saves the
 * playlist and may restart the progress ticker, while an expand hides the refresh spinner. A
 * not-loaded result starts an expand instead, and an error whose status is ERROR_EXPANDING hides
 * the spinner.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Intents from {@link Radio30882_PlaylistManager}.
 */
public class Radio30882$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio30882 activity;
	
	/**
	 * @param activity The target activity.
	 */
	public Radio30882$PlaylistManagerReceiver(Radio30882 activity) {
		super();
		this.activity = activity;
	}

	private static Playlist getPlaylistExtra(Intent intent) {
		Parcelable extra = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
		// Returns null when the extra is missing or is not a Playlist, and both callers then leave
		// the current playlist alone.
		return extra instanceof Playlist ? (Playlist) extra : null;
	}

	private static PlaylistStatus toPlaylistStatus(String name) {
		try {
			// Enum.valueOf throws on an unknown name; that case maps to null here, and the caller
			// checks for null before switching.
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Whether the service takes the new list is decided before activity.playlist is replaced,
		// by comparing the service's list with the old one. It is true only when audioService is
		// non-null, so the setPlaylist calls below cannot hit a null service.
		boolean playlistBound = false;
		String action = intent.getAction();
		if ("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			/*
			 * The service takes the new playlist if it has none or plays this one.
			 */
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameList(activity.playlist))) {
				playlistBound = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = getPlaylistExtra(intent);
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// updateServicePlaylist tries to keep the service's current track selected in the
				// new list; the bound branch below then hands the list over again.
				activity.updateServicePlaylist(activity.playlist);
		        activity.refreshList(activity.getListView());
		        activity.savePlaylist();
		        if (playlistBound) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
		        }
		        activity.refreshPlaybackUi();
				// After a load, a service that is paused on this playlist gets the ticker running
				// again, as the Paused state broadcast would.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getPlaybackState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        /*
	         * No saved playlist could be loaded, so expand a new one.
	         */
             activity.expandPlaylist();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			/*
			 * The service takes the new playlist if it has none or plays this one.
			 */
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameList(activity.playlist))) {
				playlistBound = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			
			Playlist newPlaylist = getPlaylistExtra(intent);
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
		        activity.refreshList(activity.getListView());
		        if (playlistBound) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
		        }
			}
			// The spinner is hidden even when the extra is missing, so a failed expand does not
			// leave it spinning.
			activity.hideRefreshProgress();
		} else if ("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("andromeda.galaxy.top.hindi.de.Radio30882.PlaylistManager.broadcast.ERROR".equals(action)) {
			/*
			 * Stop the refresh progress if expanding failed.
			 */
			String statusString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status = toPlaylistStatus(statusString);
				if (status != null)
				switch (status) {
				// Only a failed expand ends the refresh; any other error status is ignored.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
