/*
 * Parcelable creator that rebuilds CacheItem objects through the CacheItem Parcel constructor and
 * allocates typed arrays.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem> {
	
	@Override
	public final CacheItem createFromParcel(Parcel in){
		return new CacheItem(in);}

	@Override
	public final CacheItem[] newArray(int size){
		return new CacheItem[size];}
}
