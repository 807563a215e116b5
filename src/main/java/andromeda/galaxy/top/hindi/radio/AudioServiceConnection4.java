package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
	final Radio30880 radio;
    
	AudioServiceConnection4(Radio30880 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// A binder that is not a ServiceBinder throws ClassCastException here.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		
		
		radio.updatePlaybackUi();
		
		// A paused service playing this playlist blinks the elapsed time on reconnect.
		if (radio.audioService != null && 
				radio.isCurrentPlaylistPlaying() && 
				radio.audioService.getState() == PlaybackState.Paused) {
			radio.stateController.start();
		}
		
		if (radio.playlist == null || radio.audioService == null) {
			// Do not do anything with the playlist.
		} else {
			Playlist playlist = radio.audioService.getPlaylist();
			// An empty service playlist is replaced by this activity's; a differing one replaces
			// the activity's instead.
			if (playlist == null || playlist.size() == 0) {
				// The service has no playlist, so it is given the one of this activity.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.prepare();
				radio.audioService.selectTrack(radio.playlist.getCurrentIndex());
			} else if (!radio.playlist.differsFrom(playlist)) {
				// Take over the playlist of the audio service.
				radio.playlist = playlist;
				radio.audioService.prepare();
				radio.audioService.selectTrack(radio.playlist.getCurrentIndex());
				// Reflect the playlist change through to the list adapter.
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					// The adapter must get the new playlist too, or it keeps showing the old
					// items.
					adapter.setPlaylist(playlist);
				}
			}
			
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		radio.serviceBound = false;
	}
}
