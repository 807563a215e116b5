/*
 * Holds lookup tables that turn PlaylistStatus, PlaybackState and RepeatMode constants into small
 * case numbers. Each array is sized to its enum and indexed by ordinal. Listed constants get 1 to
 * 4 in listing order, and every other slot stays 0, which matches no case.
 */
package andromeda.galaxy.top.hindi.radio;

// Ordinal lookup tables for switches over the enums below.
final class SwitchMaps {

    static final int[] playlistError = new int[PlaylistStatus.values().length];
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        // Each assignment has its own try. A constant missing at run time throws NoSuchFieldError
        // only for its own slot, which is left at 0 while the other slots are still filled.
        try {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        playbackState = new int[PlaybackState.values().length];
        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e8) {
        }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e9) {
        }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e10) {
        }
    }
}
