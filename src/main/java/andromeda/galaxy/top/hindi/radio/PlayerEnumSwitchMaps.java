/*
 * Builds three lookup tables, for PlaylistStatus, PlaybackState and RepeatMode. Each maps a
 * constant's ordinal to a fixed case number starting at 1, so code can switch on plain ints. The
 * static initializer fills them once.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlayerEnumSwitchMaps {
	/**
	 * Each array is sized by values().length, so every ordinal has a slot, and any constant not
	 * listed below reads as 0.
	 */
	static final int[] playlistStatuses = new int[PlaylistStatus.values().length];
	static final int[] playbackStates;
	static final int[] repeatModes;

	static {
		// Each store sits in its own try, so a constant missing at run time (NoSuchFieldError)
		// only leaves its slot at 0 and the later stores still run.
		try {
			playlistStatuses[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatuses[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatuses[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		playbackStates = new int[PlaybackState.values().length];
		try {
			playbackStates[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackStates[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackStates[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackStates[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		repeatModes = new int[RepeatMode.values().length];
		try {
			repeatModes[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
