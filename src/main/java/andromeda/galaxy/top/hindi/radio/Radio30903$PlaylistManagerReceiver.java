/*
 * Applies playlist-manager results to a Radio30903 screen. Load and expand results replace the
 * screen's playlist, reset repeat to off and apply the saved shuffle mode. The new list is then
 * reconciled with the audio service: when the service plays a matching playlist, its current track
 * is located in the new list and its player state is copied before the service receives the new
 * list. The list view is rebuilt afterwards, and a load also saves the playlist and refreshes
 * now-playing. A failed load starts an expansion, and both expansion results and expansion errors
 * clear the refresh spinner.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30903$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio30903 activity;
	
	public Radio30903$PlaylistManagerReceiver(Radio30903 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// playerActive is computed against the screen's old playlist, before it is replaced
			// below. It is true when the service has no playlist or plays one that matches the old
			// list.
			boolean playerActive = false;

			int currentTrackIndex = -1;

			if (activity.audioService != null)
			{
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) playerActive = true;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaybackMode();

			// Without a playlist extra the whole update is skipped and the screen keeps its
			// previous list.
			Playlist loadedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;

				// Repeat is always reset to OFF on load, while shuffle comes from getPlaybackMode,
				// so a stored shuffle choice survives reloading.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				Playlist activityPlaylist = activity.playlist;

				if (activity.audioService != null && activityPlaylist != null)
				{
					boolean syncService = true;

					Playlist audioServicePlaylist = activity.audioService.getPlaylist();

					if (audioServicePlaylist != null)
					{
						// prepareComparison is called before the isSameInstance and matches checks
						// that follow.
						Playlist.prepareComparison();

						if (!audioServicePlaylist.isSameInstance(activityPlaylist))
						{
							if (!audioServicePlaylist.matches(activityPlaylist))
							{
								// The service plays another playlist; leave it untouched.
								syncService = false;
							} else
							{
								// Keeps the service's current track selected in the new list.
								// Example: the service's index is 3, but the item at 3 is no
								// longer the service's current item. The item is then searched for
								// in the new list, first as an item and then by location; if it is
								// found at 5, the new list's current index becomes 5. A result of
								// -1 or an out-of-range index leaves the new list's own current
								// index unchanged.
								currentTrackIndex = audioServicePlaylist.getCurrentIndex();

								if (currentTrackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(currentTrackIndex), activity.audioService.getCurrentItem()))
								{
									AudioItem currentTrack = activity.audioService.getCurrentItem();

									if (currentTrack != null)
									{
										currentTrackIndex = activityPlaylist.indexOfItem(currentTrack);

										if (currentTrackIndex == -1)
										{
											currentTrackIndex = activityPlaylist.indexOfLocation(currentTrack.getLocation());
										}
									} else currentTrackIndex = -1;
								}

								if (activityPlaylist.isValidIndex(currentTrackIndex))
								{
									activityPlaylist.setCurrentIndex(currentTrackIndex);
								}
							}
						}

						// Copying the service's state lets rows and buttons show the track as
						// playing or paused.
						if (syncService) activityPlaylist.setPlayerState(activity.audioService.getState());
					}

					// When the service has no playlist, syncService stays true and the new list is
					// handed to it.
					if (syncService)
					{
						activity.audioService.setPlaylist(activityPlaylist);
						activity.audioService.applyPlaylist();
					}
				}

				// setupList swaps the playlist into the adapter and restores the scroll position
				// saved in preferences.
				activity.setupList(activity.getListView());

				activity.savePlaylist();

				// The service receives the screen's playlist again when it was playing the old
				// copy or had none.
				if (playerActive)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}

				activity.updateNowPlaying();

				if (activity.audioService != null && activity.isPlaylistActive())
				{
					// A paused service gets the blinking time indicator restarted, as the Paused
					// state broadcast would do.
					if (activity.audioService.getState() == PlaybackState.Paused)
					{
						if (activity.loadingIndicator != null)
							activity.loadingIndicator.start();
					}
				}
			}

		} else if ("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no saved playlist could be loaded, the playlist is built by expanding the track
			// resources instead.
			activity.expandPlaylist();

		} else if ("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same reconciliation as the loaded branch, but the playlist is not saved and
			// now-playing is not refreshed.
			boolean playerActive = false;

			int currentTrackIndex = -1;

			if (activity.audioService != null)
			{
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) playerActive = true;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaybackMode();

			Playlist loadedPlaylist = (Playlist) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");

			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				Playlist activityPlaylist = activity.playlist;

				if (activity.audioService != null && activityPlaylist != null)
				{
					boolean syncService = true;

					Playlist audioServicePlaylist = activity.audioService.getPlaylist();

					if (audioServicePlaylist != null)
					{
						Playlist.prepareComparison();

						if (!audioServicePlaylist.isSameInstance(activityPlaylist))
						{
							if (!audioServicePlaylist.matches(activityPlaylist))
							{
								// The service plays another playlist; leave it untouched.
								syncService = false;
							} else
							{
								currentTrackIndex = audioServicePlaylist.getCurrentIndex();

								if (currentTrackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(currentTrackIndex), activity.audioService.getCurrentItem()))
								{
									AudioItem currentTrack = activity.audioService.getCurrentItem();

									if (currentTrack != null)
									{
										currentTrackIndex = activityPlaylist.indexOfItem(currentTrack);

										if (currentTrackIndex == -1)
										{
											currentTrackIndex = activityPlaylist.indexOfLocation(currentTrack.getLocation());
										}
									} else currentTrackIndex = -1;
								}

								if (activityPlaylist.isValidIndex(currentTrackIndex))
								{
									activityPlaylist.setCurrentIndex(currentTrackIndex);
								}
							}
						}

						if (syncService) activityPlaylist.setPlayerState(activity.audioService.getState());
					}

					if (syncService)
					{
						activity.audioService.setPlaylist(activityPlaylist);
						activity.audioService.applyPlaylist();
					}
				}

				activity.setupList(activity.getListView());

				if (playerActive)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}

			// The spinner is hidden even when the expansion result carries no playlist.
			activity.hideRefreshProgress();

		} else if ("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{

		} else if ("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");

			if (status != null)
			{
				// valueOf throws if the status is not a PlaylistStatus name; only ERROR_EXPANDING
				// gets a reaction.
				PlaylistStatus expandStatus = PlaylistStatus.valueOf(status);

				switch (expandStatus)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
						break;
					}
				}
			}
		}
	}

}
