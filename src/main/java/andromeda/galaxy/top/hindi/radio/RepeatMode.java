/*
 * Enum of three repeat settings; ordinal() and values() follow the declared order, with OFF first.
 */
package andromeda.galaxy.top.hindi.radio;

/** What the playlist does at the end of a track. */
public enum RepeatMode
{
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
