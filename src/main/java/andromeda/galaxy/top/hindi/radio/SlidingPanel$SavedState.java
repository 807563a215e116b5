package andromeda.galaxy.top.hindi.radio;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends
        View.BaseSavedState
{

    int value;

    /**
     * Reads the saved state from a parcel
     */
    private SlidingPanel$SavedState(Parcel in)
    {
        super( in );
        value = in.readInt();
    }

    /**
     * The byte argument is ignored. This constructor only delegates to the private parcel reader.
     */
    SlidingPanel$SavedState(Parcel in, byte tag)
    {
        this( in );
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel( out, flags );
        // Must be written after the parent's state, matching the read order in the constructor.
        out.writeInt( value );
    }

    // Required field that makes Parcelables from a Parcel
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
