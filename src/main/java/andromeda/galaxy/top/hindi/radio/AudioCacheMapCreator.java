/*
 * Parcelable creator that rebuilds an AudioCacheMap from a parcel through its two-argument
 * constructor and supplies typed arrays.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return new AudioCacheMap(parcel, (byte)0);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new AudioCacheMap[size];
  }
}
