/*
 * Given with each move of the playlist, telling a user request from the end of a track.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Why the playlist moves to another track: MANUAL when the user asks for it, AUTOMATIC when a
 * track ends. Repeating one track applies only to AUTOMATIC moves.
 */
public enum AdvanceMode
{
	MANUAL,
	AUTOMATIC
}
