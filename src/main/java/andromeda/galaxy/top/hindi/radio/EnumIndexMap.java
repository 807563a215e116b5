/*
 * Each array is indexed by an enum constant's ordinal and holds a 1-based case number; for
 * example, playerStateMap[Playing.ordinal()] is 3. Any constant not listed keeps the default 0.
 */
package andromeda.galaxy.top.hindi.radio;

// Ordinal lookup tables used by switches over PlaylistStatus, PlaybackState and RepeatMode.
final class EnumIndexMap {
    /**
     * Sized from values().length so that every ordinal of the enum is a valid index.
     */
    static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // throws NoSuchFieldError only for that entry and the other entries are still filled.
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playerStateMap = new int[PlaybackState.values().length];
        try {
            playerStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playerStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
