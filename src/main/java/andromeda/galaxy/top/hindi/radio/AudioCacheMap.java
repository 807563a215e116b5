/*
 * Map from track URI to CacheItem. Each put replaces the entry with a new item built from the old
 * one through CacheItemBuilder, so a setter changes one field and keeps the rest. Access to the
 * map synchronizes on the instance. putEntry and putEntryWithFlag call the listener after leaving
 * the lock. Paths are derived on demand under the external storage root. The parcel form is a
 * count followed by key and CacheItem pairs.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The CacheStore that AudioCacheService keeps: a CacheItem for each track URI. It travels as a
 * Parcelable to AudioCacheSaver and back from AudioCacheLoader. Only putEntry and
 * putEntryWithFlag tell the listener, since only they change an entry's state.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

	/**
	 * Rebuilds a map from the parcel that writeToParcel wrote.
	 */
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/**
	 * Stands for no cache; AudioCacheService replaces it with a fresh map in onCreate.
	 */
	static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

	/**
	 * The app's own folder on external storage, where downloaded tracks are kept.
	 */
	private static final String CACHE_FOLDER = "Android/data/andromeda.galaxy.top.hindi.radio/cache/audio";

	/**
	 * Package-private: AudioCacheLoader fills it and AudioCacheSaver walks it directly.
	 */
	final Map<String, CacheItem> items = new HashMap<String, CacheItem>();

	/**
	 * Holds one listener; addListener replaces any earlier one.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * The byte argument is unused. Entries are read in the order writeToParcel wrote them.
	 */
	AudioCacheMap(Parcel in, byte unused) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String key = in.readString();
			items.put(key, new CacheItem(in));
		}
	}

	/**
	 * Starts from the existing entry's fields, so a put changes only its own field; callers hold
	 * the instance lock.
	 */
	private CacheItemBuilder builder(String key) {
		CacheItem item = items.get(key);
		return (item != null) ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	@Override
	public final synchronized CacheItem getCacheItem(String key) {
		CacheItem item = items.get(key);
		// An unknown key yields CacheItem.empty() rather than null from the map.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public final String getCacheName() {
		// Recomputed on every call from the external storage root.
		return new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER).getPath();
	}

	@Override
	public final void addListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final synchronized void putInt(String key, int value) {
		CacheItemBuilder builder = builder(key);
		builder.position = value;
		items.put(key, builder.build());
	}

	@Override
	public final void putEntryWithFlag(String key, int position, CacheState state) {
		synchronized (this) {
			CacheItemBuilder builder = builder(key);
			builder.position = position;
			builder.state = state;
			items.put(key, builder.build());
		}
		// Called after the lock is released, so the listener does not run while holding this map's
		// lock.
		if (listener != null) listener.onEntryPut(key, state);
	}

	@Override
	public final void putEntry(String key, CacheState state) {
		synchronized (this) {
			CacheItemBuilder builder = builder(key);
			builder.state = state;
			items.put(key, builder.build());
		}
		if (listener != null) listener.onEntryPut(key, state);
	}

	@Override
	public final synchronized void putString(String key, String value) {
		CacheItemBuilder builder = builder(key);
		builder.key = value;
		items.put(key, builder.build());
	}

	@Override
	public final synchronized void putBoolean(String key, boolean value) {
		CacheItemBuilder builder = builder(key);
		builder.cached = value;
		items.put(key, builder.build());
	}

	@Override
	public final synchronized boolean containsKey(String key) {
		return items.containsKey(key);
	}

	/**
	 * True when the entry's file was downloaded and not deleted since (its cached flag).
	 */
	@Override
	public final boolean isExpired(String key) {
		return getCacheItem(key).isCached();
	}

	@Override
	public final CacheState getEntry(String key) {
		return getCacheItem(key).getState();
	}

	/**
	 * The file a track is or would be cached in: the path stored for it, else the path that a
	 * download of it would take.
	 */
	@Override
	public final String getCachedPath(String key) {
		String path = getCachedString(key);
		// An empty stored path means none was stored, so the download path derived from the URI is
		// returned instead.
		return (path.length() > 0) ? path : getCachedUrl(key);
	}

	/**
	 * The path stored for the entry with putString, or "".
	 */
	@Override
	public final String getCachedString(String key) {
		return getCacheItem(key).key;
	}

	/**
	 * The path in the cache folder that a download of the URI is written to. The name guessed from
	 * the URI gets the URI's hash in front, so two tracks of the same name don't share a file.
	 */
	@Override
	public final String getCachedUrl(String key) {
		// Example: a key whose hashCode is hex 1f2e3d4c and whose guessed name is song.mp3 gives
		// 1f2e3d4c-song.mp3 inside the cache folder.
		String name = Integer.toHexString(key.hashCode()) + "-" + URLUtil.guessFileName(key, null, null);
		return new File(getCacheName(), name).getPath();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// Synchronized, so the count and the entries written match. Each key is followed by its
		// CacheItem, the order the Parcel constructor reads.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			out.writeString(entry.getKey());
			entry.getValue().writeToParcel(out, flags);
		}
	}
}
