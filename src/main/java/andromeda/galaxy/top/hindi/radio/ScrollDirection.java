/*
 * Scroll direction values; NONE is listed first, with ordinal 0.
 */
package andromeda.galaxy.top.hindi.radio;

public enum ScrollDirection {
    NONE,
    DOWN,
    UP
}
