package andromeda.galaxy.top.hindi.radio;

/**
 * Maps each enum constant's ordinal to a fixed case number 1, 2, 3, so switches on these enums
 * keep working if declaration order changes; unmapped ordinals stay 0.
 */
final class RadioSwitchMaps
{
	static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$OperationResult = new int[PlaylistStatus.values().length];
	
	static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState = new int[PlaybackState.values().length];
	
	static final int[] $SwitchMap$andromeda$galaxy$top$hindi$de$RepeatModes = new int[RepeatMode.values().length];
	
	static
	{
		// Each entry has its own try, so a constant missing at run time only leaves its slot 0
		// instead of failing class loading.
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$OperationResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$OperationResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$OperationResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$RepeatModes[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$RepeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError nsfe) {}
		
		try
		{
			$SwitchMap$andromeda$galaxy$top$hindi$de$RepeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError nsfe) {}
	}
}
