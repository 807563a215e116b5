/*
 * A banner that never appears. Every override returns 0, false or null, so show and animateIn
 * report failure, canShow refuses, and createView yields no view.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullPlaybackPanel extends SlidingBannerView {
  
  @Override
  protected final int getLayoutId()
  {
    // Zero is returned for both the layout id and the stub id, so neither names a resource.
    return 0;
  }

  @Override
  protected final int getStubId()
  {
    return 0;
  }

  @Override
  public final boolean show(Activity activity)
  {
    return false;
  }

  @Override
  protected final boolean canShow()
  {
    return false;
  }

  @Override
  public final boolean animateIn(Activity activity, ViewGroup view, ScrollDirection direction)
  {
    return false;
  }

  @Override
  protected final boolean onViewInflated(View view)
  {
    return false;
  }

  @Override
  public final View createView(LayoutInflater inflater)
  {
    return null;
  }
}
