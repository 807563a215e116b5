package andromeda.galaxy.top.hindi.radio;

import android.content.Context;

/**
 * Static helper whose result depends only on screen size.
 */
public final class OfflineCheck
{
	/**
	 * @param context App context.
	 * @return The negation of {@link NetworkStatus#isLargeScreen(Context)}.
	 */
	public static boolean isOffline(Context context)
	{
		return !NetworkStatus.isLargeScreen(context);
	}
}
