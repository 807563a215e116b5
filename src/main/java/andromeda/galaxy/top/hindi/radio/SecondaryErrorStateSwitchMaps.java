/*
 * Gives each PlaylistStatus, PlaybackState and RepeatMode constant listed here a small case
 * number, indexed by ordinal. Constants not listed keep 0.
 */
package andromeda.galaxy.top.hindi.radio;

// Ordinal lookup tables for switch statements over these enums
final class SecondaryErrorStateSwitchMaps
{
	/**
	 * Each array is sized by values().length, so every ordinal of the current enum is a valid
	 * index.
	 */
	static final int[] playlistStatuses = new int[PlaylistStatus.values().length];
	static final int[] playbackStates;
	static final int[] repeatModes;

	static
	{
		// Each store is wrapped on its own: if a constant is missing at run time, the
		// NoSuchFieldError is swallowed, its slot stays 0, and the remaining entries are still
		// filled.
		try
		{
			playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e1)
		{
		}
		try
		{
			playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e2)
		{
		}
		try
		{
			playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e3)
		{
		}
		playbackStates = new int[PlaybackState.values().length];
		try
		{
			// Example: Preparing gets 1 and Paused gets 4, so playbackStates[state.ordinal()]
			// yields those numbers.
			playbackStates[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e4)
		{
		}
		try
		{
			playbackStates[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e5)
		{
		}
		try
		{
			playbackStates[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e6)
		{
		}
		try
		{
			playbackStates[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e7)
		{
		}
		repeatModes = new int[RepeatMode.values().length];
		try
		{
			repeatModes[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e8)
		{
		}
		try
		{
			repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e9)
		{
		}
		try
		{
			repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e10)
		{
		}
	}
}
