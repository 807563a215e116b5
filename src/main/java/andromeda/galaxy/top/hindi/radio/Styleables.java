/*
 * Holds attribute arrays for obtainStyledAttributes; index 0 of SlidingPanel is android:duration.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Attribute sets read by the app's own views.
 */
final class Styleables
{
	/** SlidingPanel: android:duration, its animation time in ms. */
	static final int[] SlidingPanel = { android.R.attr.duration };

	private Styleables() {
	}
}
