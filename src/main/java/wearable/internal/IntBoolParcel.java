/*
 * Pairs a version with a boolean and writes them as fields 2 and 3 inside one object header;
 * BoolParcelCreator reads them back, defaulting to 0 and false.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;

public final class IntBoolParcel
extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<IntBoolParcel> CREATOR;
    public final int version;
    public final boolean enabled;

    static {
        // The creator's name differs from this class, but it is the one that returns
        // IntBoolParcel.
        CREATOR = new BoolParcelCreator();
    }

    public IntBoolParcel(int version, boolean enabled) {
        this.version = version;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields must be written between this call and finishObjectHeader.
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.version);
        ParcelWriter.writeBoolean(parcel, 3, this.enabled);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
