/*
 * SlidingBannerView subclass that never displays anything. canShow, show, animateIn and
 * onViewInflated return false, createView returns null, and both resource ids are 0. AdWaterfall
 * types its appLovinProvider field as this class.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdProvider
  extends SlidingBannerView
{
  @Override
  protected final boolean canShow()
  {
    return false;
  }
  
  @Override
  public final View createView(LayoutInflater inflater)
  {
    return null;
  }
  
  @Override
  public final boolean animateIn(Activity activity, ViewGroup group, ScrollDirection direction)
  {
    return false;
  }
  
  @Override
  protected final int getLayoutId()
  {
    return 0;
  }
  
  @Override
  protected final boolean onViewInflated(View view)
  {
    return false;
  }
  
  @Override
  public final boolean show(Activity activity)
  {
    return false;
  }
  
  @Override
  protected final int getStubId()
  {
    return 0;
  }
}
