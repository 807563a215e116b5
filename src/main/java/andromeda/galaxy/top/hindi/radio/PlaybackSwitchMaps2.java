/*
 * Builds three tables that turn enum ordinals into small case numbers for switches in Radio30874.
 * Constants that are not listed keep the default 0.
 */
package andromeda.galaxy.top.hindi.radio;

// Ordinal lookup tables for the enum switches of Radio30874.
final class PlaybackSwitchMaps2 {
    /**
     * Each array is sized by values().length, so every ordinal has a slot. For example,
     * repeatModes[ALL_TRACKS.ordinal()] holds 3.
     */
    static final int[] playlistStatuses = new int[PlaylistStatus.values().length];
    static final int[] playbackStates;
    static final int[] repeatModes;

    static {
        // Each entry has its own try/catch, so a constant missing at run time leaves only its slot
        // at 0 and the other entries are still filled.
        try {
            playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // playbackStates and repeatModes are filled in the same way, with cases numbered from 1 in
        // the order written.
        playbackStates = new int[PlaybackState.values().length];
        try {
            playbackStates[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            playbackStates[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            playbackStates[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            playbackStates[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
