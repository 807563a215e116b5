/*
 * Lists the states a playlist manager job passes through: for loading, expanding and saving there
 * is one busy state plus its outcomes, along with UNKNOWN and the freshness results.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Where a playlist manager job stands. The name of the constant is kept in the manager's
 * preferences and sent in the STATUS extra of its broadcasts, so constants must not be renamed.
 */
public enum PlaylistStatus
{
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING;

	/** True while a load, expand or save job is under way. */
	public boolean isBusy()
	{
		// Every outcome, including the error and cancelled ones, counts as idle.
		return (this == LOADING) || (this == EXPANDING) || (this == SAVING);
	}
}
