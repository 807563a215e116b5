package andromeda.galaxy.top.hindi.radio;

/**
 * NoFocusCanDuck means playback may continue at a lower volume.
 */
enum AudioFocusState {
	/** No audio focus.  */
	NoFocusNoDuck,
	/** We don't have focus, but we can duck (lower volume) */
	NoFocusCanDuck,
	/** We have full audio focus.  */
	Focused
}
