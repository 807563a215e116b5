/*
 * Holds tables that turn the ordinals of PlaylistStatus, PlaybackState and RepeatMode into case
 * numbers starting at 1 for switch statements, with 0 for constants not listed. Each assignment
 * catches NoSuchFieldError, so a constant missing at run time leaves its slot at 0 instead of
 * making class setup fail.
 */
package andromeda.galaxy.top.hindi.radio;

final class RadioSwitchMaps3 {
	static final int[] errorSwitchMap = new int[PlaylistStatus.values().length];
	static final int[] switchMap;
	static final int[] repeatModeSwitchMap;

	static {
		try {
			errorSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) { ; }
		try {
			errorSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) { ; }
		try {
			errorSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) { ; }

		// Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
		switchMap = new int[PlaybackState.values().length];
		try {
			switchMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) { ; }
		try {
			switchMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) { ; }
		try {
			switchMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) { ; }
		try {
			switchMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) { ; }

		repeatModeSwitchMap = new int[RepeatMode.values().length];
		try {
			repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) { ; }
		try {
			repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) { ; }
		try {
			repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) { ; }
	}
}
