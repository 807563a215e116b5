package andromeda.galaxy.top.hindi.radio;

/**
 * Lookup tables from enum ordinal to a dense case number, for switches over PlaylistStatus,
 * PlaybackState and RepeatMode. Case numbers start at 1; 0 marks a constant with no case.
 */
final class PlayerStateSwitchMap
{

    PlayerStateSwitchMap()
    {
    }

    /**
     * Sized from values(), so a constant added to an enum gets slot 0 until it is given a case
     * here.
     */
    static final int $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[];
    static final int $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[];

    static 
    {
        // Each entry is guarded on its own. A constant missing at run time throws
        // NoSuchFieldError, which leaves its slot 0 instead of failing class initialisation.
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
    }
}
