/*
 * Minimal player contract: report whether playback is running, and pause.
 */
package andromeda.galaxy.top.hindi.radio;

public interface PlayerControl {

	boolean isPlaying();
	
	void pause();
}
