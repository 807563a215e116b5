package andromeda.galaxy.top.hindi.radio;

/**
 * A single boolean query that implementers answer from their own state.
 */
public interface Readiness
{
	/** Check for a readiness. */
	public abstract boolean isReady();
}
