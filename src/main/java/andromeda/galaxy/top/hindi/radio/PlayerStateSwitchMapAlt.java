/*
 * Builds three static tables once, at class initialization, that turn an enum constant's ordinal
 * into a fixed case number for switches over playlist status, playback state and repeat mode. Each
 * assignment is wrapped in its own try, so a constant absent at run time only leaves its slot at 0
 * instead of failing initialization.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Lookup tables from enum ordinal to a dense case number, for switches over PlaylistStatus,
 * PlaybackState and RepeatMode. Case numbers start at 1; 0 marks a constant with no case.
 */
final class PlayerStateSwitchMapAlt
{

    PlayerStateSwitchMapAlt()
    {
    }

    /**
     * Each array is sized by values().length, so any ordinal indexes it safely, and unassigned
     * constants read 0.
     */
    static final int playlistStatuses[] = new int[PlaylistStatus.values().length];
    static final int playbackStates[];
    static final int repeatModes[];

    /**
     * Example: ERROR_LOADING maps to 2, so
     * playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] is 2 regardless of its ordinal.
     */
    static 
    {
        try
        {
            playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        // This table is allocated within the static block so that the final field is set once,
        // before its entries are written.
        playbackStates = new int[PlaybackState.values().length];
        try
        {
            playbackStates[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            playbackStates[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            playbackStates[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            playbackStates[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        // Case numbers follow the order assigned here, OFF then ONE_TRACK then ALL_TRACKS, not
        // declaration order.
        repeatModes = new int[RepeatMode.values().length];
        try
        {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
    }
}
