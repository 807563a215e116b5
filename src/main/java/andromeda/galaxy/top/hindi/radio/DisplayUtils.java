package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size checks for the banners.
 */
public final class DisplayUtils
{
	private DisplayUtils() {
	}

	/** True for a large or extra-large screen. */
	public static boolean isLargeScreen(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
