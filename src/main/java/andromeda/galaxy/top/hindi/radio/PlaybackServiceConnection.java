/*
 * Connects a Radio30922 owner to the audio playback service. On connect it stores the service,
 * sets the bound flag and refreshes the playback display. It starts the time updates when the
 * service is paused on the owner's playlist, then reconciles the owner's playlist with the
 * service's. On disconnect only the bound flag is cleared, and the service reference stays on the
 * owner.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

        PlaybackServiceConnection(Radio30922 owner) {
            radio = owner;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            radio.audioService = ((AudioService)binder.getService());
            radio.serviceBound = true;
            radio.updatePlaybackDisplay();

            // The time blinks only while the service is paused on this owner's own playlist.
            if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                radio.startTimeUpdates();
            }
            
            // If the service already holds a different, non-equivalent playlist, neither side
            // changes and the service keeps playing its own.
            if (radio.playlist != null && radio.audioService != null) {
                Playlist playlistCopy = radio.audioService.getPlaylist();

                // Hand our playlist to the service if it has none, otherwise adopt the service's one
                if (playlistCopy == null || playlistCopy.size() == 0) {
                    // The service is refreshed and given the owner's shuffle mode only after it
                    // has the playlist, so the mode applies to the new list.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                    radio.audioService.setShuffleMode(radio.getPlaylistMode());
                }
                else if (radio.playlist.isEquivalent(playlistCopy)) {
                    // Adopting the service's instance leaves the owner and the service on one
                    // shared playlist object. The adapter is switched to that object too, so the
                    // list shows the same items the service plays.
                    radio.playlist = playlistCopy;
                    radio.audioService.refresh();
                    radio.audioService.setShuffleMode(radio.getPlaylistMode());
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(playlistCopy);
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // The bound flag is the only state reset here; the audioService field is kept as it
            // was.
            radio.serviceBound = false;
        }

        final Radio30922 radio;
    }
