/*
 * Parcelable creator that rebuilds AudioItem objects through the AudioItem Parcel constructor and
 * allocates typed arrays.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem> {
	
	@Override
	public final AudioItem createFromParcel(Parcel in){
		return new AudioItem(in);}

	@Override
	public final AudioItem[] newArray(int size){
		return new AudioItem[size];}
}
