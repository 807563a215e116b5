/*
 * Binds the Radio30895 activity to its playback service. On connect it stores the service, marks
 * the link live, refreshes the now-playing display and reconciles the two playlists. If the
 * activity's list is the current one and playback is paused, it starts the loading controller.
 * When the service's list matches the activity's, the service's list replaces the activity's copy,
 * so the activity, the service and the list adapter end up holding one Playlist object. A
 * disconnect only clears serviceConnected and leaves audioService set.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

    final Radio30895 activity;

    AudioServiceConnection5(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Radio30895 radio = this.activity;
        // The cast only works when the binder is the ServiceBinder the service hands back; any
        // other IBinder throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        this.activity.serviceConnected = true;
        this.activity.updateNowPlaying();
        // Reads as a conjunction: service present, the activity's playlist active, and state
        // exactly Paused. If any one fails, the controller is not started.
        if (!(this.activity.audioService == null || !this.activity.isCurrentPlaylistActive() || this.activity.audioService.getState() != PlaybackState.Paused)) {
            this.activity.loadingController.start();
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A service with no playlist (null or empty) takes the activity's list and its shuffle
            // mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.setShuffleMode(this.activity.getPlaylistMode());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reloadPlaylist();
                this.activity.audioService.setShuffleMode(this.activity.getPlaylistMode());
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
