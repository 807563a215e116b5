package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

/**
 * Runnable used to scroll the dialog shown by the track information menu item
 * to the most recent scroll position.
 */
final class ScrollToOffset implements Runnable
{
	/**
	 * Reference to main activity.
	 */
	final Radio30888 owner;

	/**
	 * Reference to the scroll view showing the track info.
	 */
	final ScrollView view;

	/**
	 * Constructor.
	 * 
	 * @param radio Main activity.
	 * @param view Scroll view showing the track info.
	 */
	ScrollToOffset(final Radio30888 radio, final ScrollView view)
	{
		super();
		this.owner = radio;
		this.view = view;
	}

	@Override
	public void run()
	{
		// Scrolls vertically only. trackInfoScrollY is read when this runs, not when it is
		// constructed.
		this.view.scrollTo(0, this.owner.trackInfoScrollY);
	}
}
