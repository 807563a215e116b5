/*
 * Lists the two player operations whose support is checked for the loaded track before
 * AudioService uses them.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * What AudioService asks of its player; AudioPlayer.supports tells which it can do for the track
 * loaded.
 */
enum PlayerCommand {
	PAUSE,
	SEEK_TO
}
