/*
 * Holds one shared RadioUtils instance, created once when the class initializes.
 */
package andromeda.galaxy.top.hindi.radio;

final class ConstantsHolder {
    
    public static final RadioUtils DEFAULT = new RadioUtils((byte) 0);
}
