/*
 * Gives each thread a soft-referenced map from pattern to SimpleDateFormat. The GC may clear it,
 * so DateFormatCache rechecks it for null.
 */
package andromeda.galaxy.top.hindi.radio;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class SoftMapThreadLocal extends ThreadLocal {
	@Override
	protected final Object initialValue() {
		return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
	}
}
