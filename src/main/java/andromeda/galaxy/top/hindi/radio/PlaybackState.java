/*
 * Playback states of the audio service, from stopped to paused.
 */
package andromeda.galaxy.top.hindi.radio;

enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
