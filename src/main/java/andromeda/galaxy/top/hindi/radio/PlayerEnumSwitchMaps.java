package andromeda.galaxy.top.hindi.radio;

/**
 * Each table maps an enum constant's ordinal to a fixed case number starting at 1, so a switch
 * keeps choosing the same case if constants are reordered. Ordinals left unset stay 0.
 */
final class PlayerEnumSwitchMaps {
	static final int[] $SwitchMap$andromeda$galaxy$top$hindi$radio$ErrorKind = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$andromeda$galaxy$top$hindi$radio$PlaybackState;
	static final int[] $SwitchMap$andromeda$galaxy$top$hindi$radio$RepeatMode;

	static {
		// Catching NoSuchFieldError means that if a constant is removed from its enum, its slot
		// stays 0 and class initialization does not fail.
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$ErrorKind[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$ErrorKind[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$ErrorKind[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Sized from values().length so every current ordinal has a slot.
		$SwitchMap$andromeda$galaxy$top$hindi$radio$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$andromeda$galaxy$top$hindi$radio$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$andromeda$galaxy$top$hindi$radio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
