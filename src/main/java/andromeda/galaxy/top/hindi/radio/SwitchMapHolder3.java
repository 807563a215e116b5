/*
 * Holds three lookup tables that turn an enum constant's ordinal into a small case number for
 * switch statements. Each table is sized to its enum's value count and filled once in the static
 * initializer.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Tables mapping enumerator ordinals to switch case indices.
 */
final class SwitchMapHolder3
{
	static final int[] cacheErrorMap = new int[PlaylistStatus.values().length];
	static final int[] playerStateMap;
	static final int[] repeatModeMap;
	
	static
	{
		// Each entry has its own try, so a constant missing at run time raises NoSuchFieldError
		// and is skipped. Its slot stays 0, like that of any unlisted constant. For example, the
		// slot at Paused's ordinal holds 4.
		try
		{
			cacheErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			cacheErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			cacheErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{}
		playerStateMap = new int[PlaybackState.values().length];
		try
		{
			playerStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			playerStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			playerStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			playerStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{}
		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{}
	}
}
