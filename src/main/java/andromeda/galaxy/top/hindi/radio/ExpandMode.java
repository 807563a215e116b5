/*
 * There are only two constants, so code that branches on ExpandMode must handle both.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * When the entries of a playlist that point at other playlists are fetched and replaced by their
 * tracks: AUTOMATIC when the playlist is built, MANUAL leaves them as they are.
 */
public enum ExpandMode
{
	MANUAL,
	AUTOMATIC
}
