/*
 * Connects the activity to the playback service. On connect it takes the service from the binder,
 * marks it bound and refreshes the playback UI. It then restarts the timer for a paused current
 * playlist and reconciles the activity's playlist with the service's. On disconnect it only clears
 * the bound flag.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection30886 implements ServiceConnection {

    private final Radio30886 radio;

    AudioServiceConnection30886(Radio30886 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();

        // The timer starts only when the shown playlist is the one in the service and the service
        // reports Paused.
        if (radio.audioService != null && radio.isCurrentPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startPlaybackTimer();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it receives the activity's playlist.
            // If the service's playlist has the same source, the activity adopts that object
            // instead and the list adapter is pointed at it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setMode(radio.getPlaylistMode());
            } else if (radio.playlist.hasSameSource(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setMode(radio.getPlaylistMode());
                radio.getPlaylistMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            radio.getPlaylistMode();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its last value here; only serviceBound changes.
        radio.serviceBound = false;
    }
}
