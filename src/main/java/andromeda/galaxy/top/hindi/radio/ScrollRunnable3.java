/*
 * Scrolls the given ScrollView to the stored trackInfoScrollY with x fixed at 0, restoring the
 * info dialog's vertical position.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	final Radio30881 radio;
	final ScrollView view;
	
	ScrollRunnable3(Radio30881 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}

}
