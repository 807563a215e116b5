/*
 * Banner view base whose canShow is always false. Once it is inflated into a slot, it passes that
 * slot to the waterfall and returns false. Subclasses add nothing and inherit every behaviour
 * here.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for an ad network's banner: the networks are not rebuilt here, so none has an ad to
 * show. It never shows on its own; when the waterfall puts it in a slot, it hands the slot on to
 * the waterfall's next network, as a network without a fill does.
 */
abstract class StandInAdProvider extends SlidingBannerView
{
	@Override
	protected final boolean canShow()
	{
		return false;
	}

	@Override
	protected final int getLayoutId()
	{
		return R.layout.ad_standin;
	}

	@Override
	protected final int getStubId()
	{
		return 0;
	}

	@Override
	protected final boolean onViewInflated(View view)
	{
		// Without a waterfall, the inflated view is left unused.
		if (waterfall != null)
			waterfall.onViewSelected(view);
		return false;
	}

	/** The activity's views are gone, and with them this banner. */
	@Override
	protected final void onDestroy(Activity activity)
	{
		// Only the hidden flag is set; nothing else is released here.
		hidden = true;
	}
}
