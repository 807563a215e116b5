package andromeda.galaxy.top.hindi.radio;

import java.util.List;

/**
 * Callback that delivers two lists in one call, in a fixed first and second order.
 */
public interface PlaylistsCallback {
    void dispatch(List first, List second);
}
