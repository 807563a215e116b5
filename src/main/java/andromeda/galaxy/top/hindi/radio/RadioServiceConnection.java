package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection
{
	final Radio30911 radio;
	
	RadioServiceConnection(final Radio30911 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		Radio30911.access$3700();
		radio.updatePlaybackUi();

		// If the service is paused on this playlist, access$6300 runs once on connect.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			Radio30911.access$6300(radio);
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			final Playlist newPlaylist = radio.audioService.getPlaylist();
			// A missing or empty playlist in the service is replaced by this screen's playlist.
			if (newPlaylist == null || newPlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.attach(Radio30911.access$4400());
			}
			else
			{
				// A matching service playlist is adopted so the screen and adapter share that
				// instance; a non-matching one is left in place.
				if (radio.playlist.matches(newPlaylist))
				{
					radio.playlist = newPlaylist;
					radio.audioService.refresh();
					radio.audioService.attach(Radio30911.access$4400());
					Radio30911.access$4400();

					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) adapter.setPlaylist(newPlaylist);
				}
			}
			Radio30911.access$4400();
		}
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		radio.serviceBound = false;
	}
}
