/*
 * On connect, the service field and flag are set first, then the playlist is synced, then the
 * playback UI is refreshed, and last the ticker may start. This order means refreshPlaybackUi
 * already sees the service.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Keeps radio.audioService and serviceBound in step with the binding to the audio service.
final class Radio30875AudioConnection implements ServiceConnection {
    final Radio30875 radio;

    Radio30875AudioConnection(Radio30875 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder that holds an AudioService, or the cast throws
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        // The service takes this playlist unless it plays another one.
        if(radio.playlist != null) {
            Radio30875.syncPlaylist(radio, radio.playlist);
        }
        radio.refreshPlaybackUi();
        // A paused track of this playlist blinks its elapsed time.
        if(radio.isPlaylistActive() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio30875.startTicker(radio);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, so code that checks only for null still sees the old
        // service.
        radio.serviceBound = false;
    }
}
