package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base class for a banner view that can be inflated into a ViewStub or
 * added to a container, and slid out of view after a delay.
 */
public abstract class SlidingBannerView {

	boolean hidden;
	PlaylistItemListener waterfall;
	
	public SlidingBannerView(){this.hidden=false;}

	/**
	 * Creates and returns a view for a banner.
	 * @param inflater LayoutInflater instance that can be used to inflate views
	 * @return The inflated view, or null if it should not be shown
	 */
	public View createView(LayoutInflater inflater){
		// Returns null when canShow is false, the inflater is null or inflation yields nothing.
		// The result of onViewInflated is ignored here.
		final int layoutId = getLayoutId();
		View view = null;
		if(canShow() && inflater!=null){
			// With a null parent, the layout root's own layout params are not applied.
			view = inflater.inflate(layoutId, null);
			if(view!=null)
				onViewInflated(view);
		}
		return view;
	}

	/**
	 * Inflate the banner layout replacing the ViewStub returned by getStubId().
	 * The stub is hidden if the banner could not be shown.
	 * @param activity Activity containing the ViewStub
	 * @return True if the banner was shown, false otherwise.
	 */
	public boolean show(Activity activity){
		// A second call finds no stub, because inflate removes it from the hierarchy, so show
		// returns false.
		if(canShow() && activity!=null){
			ViewStub stubBanner = (ViewStub)activity.findViewById(getStubId());
			if(activity!=null && stubBanner!=null){
				boolean showSuccess = false;
				// The banner is inflated only on large screens. On others the stub is hidden and
				// false is returned.
				if(NetworkStatus.isLargeScreen(activity)){
					float screenDensity = 1.0f;
					if(activity!=null){
						DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
						screenDensity = displayMetrics.density;
					}
					// The added 0.5 rounds to the nearest pixel. For example, density 2.0 gives
					// 100.5 and so 100 px, and density 1.5 gives 75.5 and so 75 px.
					final int minHeight = (int)((50.0f * screenDensity) + 0.5f); // 50dp * screen density
					stubBanner.setLayoutResource(getLayoutId());
					// Make the inflated view non-findable by ID
					stubBanner.setInflatedId(View.NO_ID);
					View itemBanner = stubBanner.inflate();
					if(itemBanner!=null){
						// Enforce minimum banner height
						if(minHeight>0)
							itemBanner.setMinimumHeight(minHeight);
						showSuccess = onViewInflated(itemBanner);
					}
				}
				if(!showSuccess){
					stubBanner.setVisibility(View.GONE);
				}
				return showSuccess;
			}
		}
		return false;
	}

	/**
	 * Create the banner view and add it to the given parent. Depending on the
	 * direction, the view is slid out of sight after a delay.
	 * @param activity Activity used to inflate the view.
	 * @param parent View that will be the parent of the banner view.
	 * @param direction Direction in which the view slides out.
	 * @return true if the view was added, false otherwise.
	 */
	public boolean animateIn(Activity activity, ViewGroup parent, ScrollDirection direction){
		// Nothing is added without both an activity and a parent.
		if(activity==null || parent==null)
			return false;
		final View itemView = createView(activity.getLayoutInflater());
		if(itemView!=null){
			// Add view to the container
			parent.addView(itemView);
			// A slide-out is scheduled only when offline, otherwise the banner stays. It starts 20
			// seconds after the banner is added and moves the banner by its own height over 500
			// ms, downward for DOWN and upward for UP. The listener then hides the view.
			switch(direction){
				case DOWN:
					if(OfflineCheck.isOffline(activity)){
						Handler handler = new Handler();
						TranslateAnimation animation =
							new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							                       Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
						animation.setDuration(500);
						animation.setInterpolator(new AccelerateInterpolator(1.0f));
						animation.setAnimationListener(new HideViewAnimationListener(itemView));
						handler.postDelayed(new AnimationStarter(itemView, animation), 20000);
					}break;
				case UP:
					if(OfflineCheck.isOffline(activity)){
						Handler handler = new Handler();
						TranslateAnimation animation =
							new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							                       Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
						animation.setDuration(500);
						animation.setInterpolator(new AccelerateInterpolator(1.0f));
						animation.setAnimationListener(new HideViewAnimationListener(itemView));
						handler.postDelayed(new AnimationStarter(itemView, animation), 20000);
					}break;
			}
			return true;
		}
		return false;
	}

	/** Get an identifier for the layout resource used to inflate the view.
	 * @return Identifier of the layout resource.
	 */
	protected abstract int getLayoutId();

	/** Check if the view should currently be visible or not.
	 * @return True if visible, false otherwise.
	 */
	protected abstract boolean canShow();

	/** Get the id of the ViewStub used as a placeholder by show().
	 */
	protected abstract int getStubId();

	/** Event that occurs when a sliding banner view is inflated.
	 * Final adjustments should be performed here.
	 */
	protected abstract boolean onViewInflated(View view);

	/**
	 * Optional lifecycle hooks that subclasses may override. The base implementations do nothing.
	 */
	protected void onShown(Activity activity){/*Nothing needed in default implementation*/}

	protected void onHidden(Activity activity){/*Nothing needed in default implementation*/}

	protected void onDestroy(Activity ctx){/*Nothing needed in default implementation*/}
    }
