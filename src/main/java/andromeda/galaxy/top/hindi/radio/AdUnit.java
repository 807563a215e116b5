/*
 * Base for the units AdSelector hands out; ready is package-private and set directly by AdSelector
 * and subclasses.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * An ad unit that AdSelector hands out; it is marked ready each time it is selected.
 */
public abstract class AdUnit
{
	boolean ready;
}
