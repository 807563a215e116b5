package andromeda.galaxy.top.hindi.radio;

/**
 * Tables mapping each enum constant's ordinal to a fixed case number counting up from 1. Switches
 * stay valid if the constants are reordered.
 */
final class PlaybackSwitchMap
{

    /**
     * Each array is sized to the enum's current constant count. Slots for constants not listed
     * stay 0.
     */
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState;
    static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode;

    static 
    {
        try
        {
            // A constant missing from the runtime enum throws NoSuchFieldError. It is skipped and
            // its slot stays 0 instead of failing class loading.
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
    }
}
