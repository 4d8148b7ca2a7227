/*
 * Holds one int written as field 2 in an object header; IntValueCreator reads it back, and
 * WearableCallbacksStub delivers it for code 27.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;

public final class IntValueParcel
extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<IntValueParcel> CREATOR;
    public final int version;

    static {
        CREATOR = new IntValueCreator();
    }

    public IntValueParcel(int version) {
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
