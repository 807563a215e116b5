/*
 * Makes SlidingPanel visible as its animation starts, so the panel is on screen for the whole
 * fade. Repeat and end do nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener of SlidingPanel's fade: the fade brings the panel in, so the panel is shown as it
 * starts.
 */
final class AnimationEndListener implements Animation.AnimationListener
{
	private final SlidingPanel panel;

	AnimationEndListener(SlidingPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
		// Done at start rather than end, since a hidden view would not show the fade.
		panel.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}
}
