/*
 * Builds tables that map enum ordinals to small case numbers for playlist status, playback state
 * and repeat mode, giving callers an int to switch on. Each assignment sits in its own try, so a
 * constant missing at runtime raises NoSuchFieldError. That error is swallowed and leaves the slot
 * at 0 while the other slots still fill.
 */
package andromeda.galaxy.top.hindi.radio;

final class EnumSwitchMaps30886 {
    /**
     * Only three statuses get a number, for example ERROR_LOADING maps to 2; every other status
     * stays 0.
     */
    static final int[] playlistErrorOrder = new int[PlaylistStatus.values().length];
    static final int[] playerStateOrder;
    static final int[] repeatModeOrder;

    static {
        try {
            playlistErrorOrder[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            playlistErrorOrder[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            playlistErrorOrder[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        playerStateOrder = new int[PlaybackState.values().length];
        try {
            playerStateOrder[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            playerStateOrder[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            playerStateOrder[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            playerStateOrder[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        repeatModeOrder = new int[RepeatMode.values().length];
        try {
            repeatModeOrder[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            repeatModeOrder[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            repeatModeOrder[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
