package andromeda.galaxy.top.hindi.radio;

/**
 * Has no members. The private constructor prevents instantiation.
 */
public final class RadioUtils {

    private RadioUtils() {
    }

    /**
     * The byte argument is ignored; ConstantsHolder builds its one instance through it.
     */
    RadioUtils(byte tag) {
        this();
    }
}
