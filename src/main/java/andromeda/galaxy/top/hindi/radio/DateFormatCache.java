package andromeda.galaxy.top.hindi.radio;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

// Per-thread cache of SimpleDateFormat instances, keyed by pattern
final class DateFormatCache {
	
	// Cache storage
	@SuppressWarnings("unchecked")
	private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> cache =
	     new SoftMapThreadLocal();

	/**
	 * Each thread keeps its own formats, because SimpleDateFormat is not thread-safe. The map is
	 * softly held and may be cleared under memory pressure, then rebuilt. Every format uses UTC.
	 */
	public static SimpleDateFormat getFormat(String format, boolean useDefaultLocale){
		// Get map
		Map<String,SimpleDateFormat> formats = cache.get().get();
		// The soft reference may have been cleared
		if(formats==null){
			formats=new HashMap<String, SimpleDateFormat>();
			cache.set(new SoftReference<Map<String,SimpleDateFormat>>(formats));
		}
		// See if given format is already in map.
		SimpleDateFormat simpleDateFormat = formats.get(format);
		// If it wasn't found, we need to create it and add it
		if(simpleDateFormat==null){
			// The cache key is the pattern alone, so the locale chosen on the first call wins for
			// later calls with the same pattern on that thread.
			if(useDefaultLocale)
			     simpleDateFormat=new SimpleDateFormat(format, Locale.getDefault());
			else simpleDateFormat=new SimpleDateFormat(format, Locale.US);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			formats.put(format, simpleDateFormat);
		}
		return simpleDateFormat;
	}
}
