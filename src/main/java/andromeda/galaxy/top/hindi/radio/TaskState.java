/*
 * Enum of task states; the three end states follow RUNNING in declaration order.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * The life of a background task such as a PlaylistSerializer or a PlaylistBuilder. A task is
 * PENDING until it starts, RUNNING while it works, then FINISHED, FAILED or CANCELLED.
 */
public enum TaskState
{
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
