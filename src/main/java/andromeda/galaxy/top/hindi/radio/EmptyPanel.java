/*
 * A SlidingBannerView that never appears. It creates no view, reports that it cannot show, and
 * returns false from show, animateIn and onViewInflated, with zero for both the layout id and the
 * stub id. Each override returns a constant, so instances hold no state.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyPanel extends SlidingBannerView {

    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final boolean canShow() {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    public final boolean animateIn(Activity activity, ViewGroup container, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected final boolean onViewInflated(View view) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }
}
