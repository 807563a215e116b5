package andromeda.galaxy.top.hindi.radio;

/**
 * Has no members. The private constructor prevents instantiation.
 */
public final class RadioUtils {

    private RadioUtils() {
    }
}
