/*
 * Lookup tables that turn PlaylistStatus, PlaybackState and RepeatMode ordinals into case numbers
 * starting at 1 for switch statements. Each table is sized to its enum's value count, so any
 * constant not listed maps to 0.
 */
package andromeda.galaxy.top.hindi.radio;

final class EnumSwitchMaps2
{
    static final int[] playlistResultMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one absent constant
        // leaves only that slot at 0 and the others still filled.
        try {
            playlistResultMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            playlistResultMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            playlistResultMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // Slots are found by ordinal. For example, if Playing had ordinal 2, playerStateMap[2]
        // would hold 3, and a switch on that value picks the Playing case.
        playerStateMap = new int[PlaybackState.values().length];

        try {
            playerStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            playerStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            playerStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            playerStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        repeatModeMap = new int[RepeatMode.values().length];

        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * The tables are static and filled once when the class initializes, so an instance adds
     * nothing.
     */
    EnumSwitchMaps2()
    {
    }
}
