package andromeda.galaxy.top.hindi.radio;

/**
 * Maps each enum's ordinal to a 1-based case number for switch statements. An ordinal with no
 * entry stays 0, which matches no case.
 */
final class EnumSwitchMaps2
{
    static final int[] playlistResultMap = new int[PlaylistResult.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        // Each NoSuchFieldError is caught on its own, so a constant absent at run time leaves only
        // its slot at 0 and class initialization still completes.
        try {
            playlistResultMap[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            playlistResultMap[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            playlistResultMap[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        playerStateMap = new int[PlayerState.values().length];

        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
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

    EnumSwitchMaps2()
    {
    }
}
