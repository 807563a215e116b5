/*
 * Holds three lookup tables that turn an enum constant into a small case number by its ordinal.
 * Playlist statuses ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1–3. Playback states
 * Preparing, Stopped, Playing and Paused map to 1–4, and repeat modes OFF, ONE_TRACK and
 * ALL_TRACKS to 1–3. Each table is sized by its enum's values(), so every constant has a slot and
 * unlisted ones read 0. The static initializer fills the tables once, on first use of the class.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlayerSwitchMaps {
    static final int[] playlistStatuses = new int[PlaylistStatus.values().length];
    static final int[] playbackStates;
    static final int[] repeatModes;

    static {
        // Each assignment has its own try so that a constant missing from the enum at run time,
        // which raises NoSuchFieldError, only leaves its slot at 0 while the others still fill.
        // For example, playbackStates[PlaybackState.Paused.ordinal()] reads 4.
        try {
            playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Sized from values() before filling, so a constant added to PlaybackState gets a slot
        // that stays 0 until it is listed here.
        playbackStates = new int[PlaybackState.values().length];
        try {
            playbackStates[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
