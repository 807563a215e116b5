/*
 * Builds three lookup tables that turn constants of PlaylistStatus, PlaybackState and RepeatMode
 * into small case numbers by ordinal. Each array is sized to its enum's values(), so every ordinal
 * has a slot; the listed constants get 1, 2, 3 (and 4 for PlaybackState) in the order written, and
 * all others stay 0.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlaybackSwitchMap
{

    static final int[] playlistStatuses = new int[PlaylistStatus.values().length];
    static final int[] playbackStates;
    static final int[] repeatModes;

    static 
    {
        try
        {
            // Each store sits in its own try, so a constant missing at run time, which raises
            // NoSuchFieldError, leaves only its own slot at 0 while the rest of the table still
            // fills and the class still loads.
            playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        // Example: playbackStates[PlaybackState.Paused.ordinal()] is 4, and an unlisted state
        // reads 0.
        playbackStates = new int[PlaybackState.values().length];
        try
        {
            playbackStates[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            playbackStates[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            playbackStates[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            playbackStates[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        repeatModes = new int[RepeatMode.values().length];
        try
        {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
    }
}
