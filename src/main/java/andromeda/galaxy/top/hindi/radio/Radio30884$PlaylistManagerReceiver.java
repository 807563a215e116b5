/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * activity.playlist, gets repeat OFF and the stored shuffle mode, is handed to the audio service
 * and is redrawn in the list. A load that finds nothing starts an expansion. A finished expansion,
 * or an ERROR_EXPANDING status, hides the refresh spinner. Only the loaded path saves the playlist
 * and refreshes the now-playing display; expansion requests already ask the manager to save
 * afterwards.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30884$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio30884 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is decided before activity.playlist is replaced. It is true when the service
			// has no playlist yet or holds the one the activity showed until now, so a service
			// playing some other playlist is left alone.
			boolean shouldPlay = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

			RepeatMode repeatMode = Radio30884.defaultRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();

			// A missing PLAYLIST extra skips the whole update.
			Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{	
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				Radio30884.syncServicePlaylist(activity, activity.playlist);

				Radio30884.refreshListAdapter(activity, activity.getListView());

				activity.savePlaylist();

				if (shouldPlay)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncState();
				}

				Radio30884.isSeekEnabled();
				Radio30884.isTimeDisplayEnabled();
				activity.updateNowPlaying();
				
				// Blinking is restarted when the service is already paused on this playlist,
				// matching what a Paused STATE_CHANGED broadcast would do.
				if (activity.audioService != null && activity.isPlaylistActive())
				{
					if (activity.audioService.getState() == PlaybackState.Paused)
					{
						Radio30884.startBlinking(activity);
					}
				}

				Radio30884.isCacheEnabled();
			}
		}
		
		else if ("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No usable saved playlist came back, so one is built from resources; the answer
			// returns as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		
		else if ("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean shouldPlay = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

			RepeatMode repeatMode = Radio30884.defaultRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();

			Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{	
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				Radio30884.syncServicePlaylist(activity, activity.playlist);

				Radio30884.refreshListAdapter(activity, activity.getListView());

				if (shouldPlay)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncState();
				}

				Radio30884.isCacheEnabled();
			}
			
			// The spinner is hidden even when the broadcast carries no playlist.
			activity.hideRefreshProgress();
		}
		
		else if ("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		
		else if ("andromeda.galaxy.top.hindi.de.Radio30884.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// STATUS must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);

				switch(status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}

			}
		}
	}
	public Radio30884$PlaylistManagerReceiver(Radio30884 radio30884) {
		activity = radio30884;
	}
}
