/*
 * Holds two ints written as fields 2 and 3 in one object header; IntPairCreator maps them back to
 * first and second by those ids.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;

public final class IntPairParcel
extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<IntPairParcel> CREATOR;
    public final int first;
    public final int second;

    static {
        CREATOR = new IntPairCreator();
    }

    public IntPairParcel(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // Swapping these ids would silently swap first and second on the reading side.
        ParcelWriter.writeInt(parcel, 2, this.first);
        ParcelWriter.writeInt(parcel, 3, this.second);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
