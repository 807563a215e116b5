package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inert panel: it never loads, shows or binds anything and creates no view, so callers must treat
 * false or null as "no panel".
 */
public final class NullPlaybackPanel extends SlidingBannerView {
  
  @Override
  protected final int getLayoutId()
  {
    return 0;
  }

  @Override
  protected final int getViewId()
  {
    return 0;
  }

  @Override
  public final boolean load(Activity activity)
  {
    return false;
  }

  @Override
  protected final boolean isLoaded()
  {
    return false;
  }

  @Override
  public final boolean show(Activity activity, ViewGroup view, BannerListener onCompleteListener)
  {
    return false;
  }

  @Override
  protected final boolean bindView(View view)
  {
    return false;
  }

  @Override
  public final View createView(LayoutInflater inflater)
  {
    return null;
  }
}
