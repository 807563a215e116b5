/*
 * Applies results from Radio30883_PlaylistManager to the radio activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat OFF and the saved shuffle mode, is
 * reconciled with the service's playlist so the playing track stays current, and is attached to
 * the list; a loaded one is also saved again. A failed load starts an expansion, and expansion
 * results or errors clear the refresh progress.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class Radio30883_PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio30883 radio;
	
	public Radio30883_PlaylistManagerReceiver(Radio30883 audioActivity)
	{
		super();

		radio = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			Playlist currentPlaylist = radio.playlist;
			// Computed before the swap: true when the service has no playlist or one matching the
			// old playlist; it decides whether the new playlist is pushed to the service
			// afterwards.
			boolean isPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(currentPlaylist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = radio.getPlaylistMode();

			Parcelable parcelable = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			Playlist playlist = (Playlist) parcelable;
			if (playlist != null)
			{
				radio.playlist = playlist;

				radio.playlist.setRepeatMode(repeatMode);

				radio.playlist.setShuffleMode(shuffleMode);
				
				// Reconciles with the service: if its playlist matches but differs in content, the
				// playing track is located in the new playlist and made current there.
				if (radio.audioService != null)
					syncPlaylist: {
						if (playlist != null)
						{
							// With no service playlist the new one is still handed over below;
							// only a non-matching service playlist skips the handover through the
							// break.
							Playlist audioPlaylist = radio.audioService.getPlaylist();
							if (audioPlaylist != null)
							{
								Playlist.isDebugEnabled();

								if (audioPlaylist.isEqualTo(radio.playlist) == false)
								{
									//
									// If the playlists don't match, leave the
									// service's playlist alone.
									//
									if (!audioPlaylist.matches(playlist))
										break syncPlaylist;

									int playingTrackIndex = audioPlaylist.getCurrentIndex();
									// The service playlist's index is trusted only if it points at
									// the item the service is actually on; otherwise the new
									// playlist is searched by item and then by uri, so a track
									// moved from index 3 to 5 is found at 5.
									if (playingTrackIndex == -1 || AudioItem.isSame(audioPlaylist.getItem(playingTrackIndex), radio.audioService.getCurrentItem()) == false)
									{
										AudioItem track = radio.audioService.getCurrentItem();
										if (track != null)
										{
											int searchIndex = playlist.indexOf(track);
											if (searchIndex == -1)
												searchIndex = playlist.indexOfUri(track.getUri());
											// -1 from both searches means the track is gone, and
											// the isValidIndex check below then leaves the new
											// playlist's index as loaded.
											playingTrackIndex = searchIndex;
										}
										else
											playingTrackIndex = -1;
									}

									//
									// Only set the playing track if it's still
									// in the playlist.
									//
									if (playlist.isValidIndex(playingTrackIndex))
										playlist.setCurrentIndex(playingTrackIndex);
								}

								// The new playlist also takes the service's playback state.
								playlist.setPlayerState(radio.audioService.getState());
							}
		
							{
								//
								// Use the new playlist.
								//
								radio.audioService.setPlaylist(playlist);
								
								//
								// Notify the audio service.
								//
								radio.audioService.playlistChanged();
							}
						}
					}

				// Attaches the new playlist to the list and restores the scroll, then writes the
				// loaded copy back through the manager.
				radio.restoreListPosition(radio.getListView());

				//
				// Save the playlist.
				//
				radio.savePlaylist();

				// Pushes the playlist to the service again when the service was on the old one,
				// even if the sync above skipped it.
				if (isPlaying)
				{
					//
					// Replace the current playlist in case we're
					// playing it.
					//
					if (radio.audioService != null)
					{
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.playlistChanged();
					}
				}

				radio.updateNowPlaying();

				// Restarts blinking when the service is paused on this playlist.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
				{
					if (radio.progressHelper != null)
						radio.progressHelper.start();
				}
			}
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No usable saved copy: rebuild from resources, which also shows refresh progress.
			radio.expandPlaylist();
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same replacement as a load, but without saving or refreshing now playing.
			Playlist currentPlaylist = radio.playlist;
			boolean isPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(currentPlaylist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = radio.getPlaylistMode();
			
			Parcelable parcelable = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			Playlist playlist = (Playlist) parcelable;
			if (playlist != null)
			{
				radio.playlist = playlist;

				radio.playlist.setRepeatMode(repeatMode);

				radio.playlist.setShuffleMode(shuffleMode);
				
				if (radio.audioService != null)
					syncPlaylist: {
						if (playlist != null)
						{
							Playlist audioPlaylist = radio.audioService.getPlaylist();
							if (audioPlaylist != null)
							{
								Playlist.isDebugEnabled();

								if (audioPlaylist.isEqualTo(radio.playlist) == false)
								{
									//
									// If the playlists don't match, leave the
									// service's playlist alone.
									//
									if (!audioPlaylist.matches(playlist))
										break syncPlaylist;

									int playingTrackIndex = audioPlaylist.getCurrentIndex();
									if (playingTrackIndex == -1 || AudioItem.isSame(audioPlaylist.getItem(playingTrackIndex), radio.audioService.getCurrentItem()) == false)
									{
										AudioItem track = radio.audioService.getCurrentItem();
										if (track != null)
										{
											int searchIndex = playlist.indexOf(track);
											if (searchIndex == -1)
												searchIndex = playlist.indexOfUri(track.getUri());
											playingTrackIndex = searchIndex;
										}
										else
											playingTrackIndex = -1;
									}

									//
									// Only set the playing track if it's still
									// in the playlist.
									//
									if (playlist.isValidIndex(playingTrackIndex))
										playlist.setCurrentIndex(playingTrackIndex);
								}

								playlist.setPlayerState(radio.audioService.getState());
							}
		
							{
								//
								// Use the new playlist.
								//
								radio.audioService.setPlaylist(playlist);
								
								//
								// Notify the audio service.
								//
								radio.audioService.playlistChanged();
							}
						}
					}

				radio.restoreListPosition(radio.getListView());

				if (isPlaying)
				{
					//
					// Replace the current playlist in case we're playing it.
					//
					if (radio.audioService != null)
					{
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.playlistChanged();
					}
				}
			}
			// Progress is hidden even when the broadcast carries no playlist.
			radio.hideRefreshProgress();
		}
		else if ("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Unknown or missing status names are ignored, and only ERROR_EXPANDING clears the
			// progress.
			String status = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				PlaylistStatus playlistStatus;
				try
				{
					playlistStatus = PlaylistStatus.valueOf(status);
				}
				catch (IllegalArgumentException x)
				{
					return;
				}

				switch (playlistStatus)
				{
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
