/*
 * Holds one int written as field 2 inside an object header; IntParcelBCreator reads it back,
 * defaulting to 0 when the field is missing.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;

public final class IntParcelB
extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<IntParcelB> CREATOR;
    public final int version;

    static {
        CREATOR = new IntParcelBCreator();
    }

    public IntParcelB(int version) {
        this.version = version;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Any added field must go between this call and finishObjectHeader.
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.version);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
