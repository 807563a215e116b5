/*
 * Enum of two ordering choices; SEQUENTIAL is declared first, so its ordinal is 0.
 */
package andromeda.galaxy.top.hindi.radio;

/** The order in which a playlist plays its tracks. */
public enum ShuffleMode
{
	SEQUENTIAL,
	SHUFFLE
}
