package andromeda.galaxy.top.hindi.radio;

/**
 * Maps each enum ordinal to a fixed case number (1, 2, 3), so switches keep working if the
 * constants are reordered. Constants not listed map to 0.
 */
final class PlayerSwitchMaps {
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState;
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode;

    static {
        // NoSuchFieldError is swallowed, so a constant removed from the enum leaves its slot at 0
        // instead of failing class initialization.
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Each array is sized from values().length, so every ordinal has a slot.
        $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
