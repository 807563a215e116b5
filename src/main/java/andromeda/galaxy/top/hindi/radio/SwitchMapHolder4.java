/*
 * Builds arrays once, at class load, that map each enum constant's ordinal to a small case number,
 * 1 to 3 or 1 to 4 per enum, so a switch can look up its case by ordinal().
 */
package andromeda.galaxy.top.hindi.radio;

// Ordinal lookup tables for switches over these enums.
final class SwitchMapHolder4 {
    /**
     * Each array is sized from values().length, and any ordinal not assigned below stays 0, which
     * matches no case.
     */
    static final int[] playlistStatuses = new int[PlaylistStatus.values().length];
    static final int[] playbackStates;
    static final int[] repeatModes;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError, is skipped, and leaves the other entries set.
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
        // Example: if Paused has ordinal 3, playbackStates[3] becomes 4.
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
