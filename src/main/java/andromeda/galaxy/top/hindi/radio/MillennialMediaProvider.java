/*
 * Every override returns null, false or 0, so no view is created, no layout or stub id is
 * supplied, and each show or animate request reports failure.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Banner implementation whose methods all do nothing. */
public final class MillennialMediaProvider extends SlidingBannerView
{
	@Override
	public final View createView(LayoutInflater inflater)
	{
		return null;
	}

	@Override
	protected final boolean canShow()
	{
		return false;
	}

	@Override
	public final boolean show(Activity activity)
	{
		return false;
	}

	@Override
	public final boolean animateIn(Activity activity, ViewGroup overlay, ScrollDirection direction)
	{
		return false;
	}

	@Override
	protected final boolean onViewInflated(View view)
	{
		return false;
	}

	@Override
	protected final int getLayoutId()
	{
		return 0;
	}

	@Override
	protected final int getStubId()
	{
		return 0;
	}
}
