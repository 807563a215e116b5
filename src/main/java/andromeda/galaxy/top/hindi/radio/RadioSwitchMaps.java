/*
 * Maps the ordinal of each PlaylistStatus, PlaybackState and RepeatMode constant to a small case
 * number, so code can switch on an int.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioSwitchMaps
{
	/**
	 * Slots not set below stay 0; for example, PlaybackState.Paused maps to 4 and any unlisted
	 * state maps to 0.
	 */
	static final int[] playlistStatuses = new int[PlaylistStatus.values().length];
	
	static final int[] playbackStates = new int[PlaybackState.values().length];
	
	static final int[] repeatModes = new int[RepeatMode.values().length];
	
	static
	{
		// Each assignment is guarded, so a NoSuchFieldError from a constant absent at run time is
		// ignored and the other entries still load.
		try
		{
			playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			playbackStates[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			playbackStates[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			playbackStates[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			playbackStates[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			repeatModes[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError nsfe) {}
	}
}
