/*
 * Builds three int tables indexed by enum ordinal, each holding a 1-based case number for
 * PlaylistStatus errors, PlaybackState values and RepeatMode values. Any constant not assigned
 * here reads as 0. Each assignment has its own NoSuchFieldError catch, so a constant missing at
 * run time leaves its slot at 0 instead of failing class initialization. For example,
 * playerStateMap[PlaybackState.Paused.ordinal()] holds 4.
 */
package andromeda.galaxy.top.hindi.radio;

// Lookup tables that map enum constants to switch cases
final class EnumSwitchMaps3 {
	static final int errorStateMap[] = new int[PlaylistStatus.values().length];
	static final int playerStateMap[];
	static final int repeatModeMap[];
	static {
		try {
			errorStateMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			errorStateMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			errorStateMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		playerStateMap = new int[PlaybackState.values().length];
		try {
			playerStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playerStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playerStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playerStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
