/*
 * Builds the same kind of ordinal lookup tables for PlaylistStatus, PlaybackState and RepeatMode,
 * numbered from 1. For example, repeatModes[RepeatMode.ALL_TRACKS.ordinal()] is 3, and any
 * constant not listed reads 0. Each assignment catches NoSuchFieldError, so a constant missing at
 * run time leaves its slot at 0 and class initialisation still completes.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlayerStateMap2
{
	
	/**
	 * Each table is sized from values(), so every ordinal has a slot.
	 */
	static final int playlistStatuses[] = new int[PlaylistStatus.values().length];
	static final int playbackStates[];
	static final int repeatModes[];
	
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
