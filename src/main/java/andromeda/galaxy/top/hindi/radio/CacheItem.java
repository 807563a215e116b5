/*
 * Holds one immutable cache entry that comes either from a CacheItemBuilder, where a null state or
 * key falls back to a default, or from a Parcel filled by writeToParcel. Both paths must handle
 * the same four fields in the same order: position, state, cached, key.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable entry of the audio cache: the resume position (putInt), the state (putEntry),
 * whether the file is cached (putBoolean) and the cached file's path (putString). A change is
 * made through a CacheItemBuilder copied from the item.
 */
public final class CacheItem implements Parcelable {

	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	/**
	 * One shared instance, built from a builder with nothing set, so it has position 0, state
	 * NONE, not cached and an empty key.
	 */
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int position;
	final CacheState state;
	final boolean cached;
	final String key;

	CacheItem(CacheItemBuilder builder) {
		this.position = builder.position;
		// A builder that never had a state set gives NONE.
		this.state = (builder.state != null) ? builder.state : CacheState.NONE;
		this.cached = builder.cached;
		this.key = (builder.key != null) ? builder.key : "";
	}

	CacheItem(Parcel in) {
		this.position = in.readInt();
		// valueOf throws IllegalArgumentException for a name that is not a constant, so the state
		// name written by writeToParcel must match a current CacheState constant.
		this.state = CacheState.valueOf(in.readString());
		this.cached = (in.readInt() != 0);
		this.key = in.readString();
	}

	/**
	 * The item of an entry that is not in the cache.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}

	public final CacheState getState() {
		return state;
	}

	public final boolean isCached() {
		return cached;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(position);
		out.writeString(state.name());
		out.writeInt(cached ? 1 : 0);
		out.writeString(key);
	}
}
