/*
 * Answers connectivity questions through the platform's ConnectivityManager. isConnected uses the
 * stored application context, and isFastNetwork uses the context it is given. Both go through
 * activeNetwork, which turns a missing context or manager into null, and null counts as not
 * connected.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the cache and the player. The checks without a context use the application
 * context that AudioCacheService hands over in its onCreate; before that they report no network.
 */
public final class NetworkUtils {

	/**
	 * Null until init runs, so isConnected returns false before then.
	 */
	private static Context appContext;

	static void init(Context context) {
		// Only the application context is kept, so the static field never holds a service or
		// activity instance.
		appContext = context.getApplicationContext();
	}

	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) return null;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (manager != null) ? manager.getActiveNetworkInfo() : null;
	}

	/**
	 * True while some network is connected, so a download can start.
	 */
	public static boolean isConnected() {
		NetworkInfo info = activeNetwork(appContext);
		return (info != null) && info.isConnected();
	}

	/**
	 * True on a connected Wi-Fi or Ethernet network, where stream metadata may be fetched more
	 * often.
	 */
	public static boolean isFastNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A connected mobile network gives false; only Wi-Fi and Ethernet types pass.
		return (info != null) && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}
}
