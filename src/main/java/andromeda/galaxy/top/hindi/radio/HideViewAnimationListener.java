/*
 * Keeps the view in its laid-out position until the animation ends, then removes it from layout
 * with GONE. Start and repeat are ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a banner once its slide-out animation has ended.
 */
final class HideViewAnimationListener implements Animation.AnimationListener
{
	private final View view;

	HideViewAnimationListener(View view)
	{
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		view.setVisibility(View.GONE);
	}
}
