package andromeda.galaxy.top.hindi.radio;

// Ordinal lookup tables for switches over these enums.
final class SwitchMapHolder4 {
    /**
     * Each table maps an enum ordinal to a case number. Ordinals not set stay 0 and go to the
     * default branch.
     */
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState;
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode;

    static {
        // NoSuchFieldError is ignored, so a constant missing from the enum at run time only loses
        // its case and class loading does not fail.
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
        // Sized by values().length when the class loads, so constants added later fit and take the
        // default.
        $SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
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
