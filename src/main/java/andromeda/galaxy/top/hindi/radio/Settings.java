/*
 * One static check on the platform's external storage state; MEDIA_MOUNTED_READ_ONLY and every
 * other state count as unavailable.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Environment;

/**
 * Conditions the cache tasks check before they trust a cached file.
 */
public final class Settings {

	/**
	 * True while external storage, which holds the cache folder, is mounted for reading and
	 * writing. Cached flags are kept only then.
	 */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
