/*
 * Pairs a version with a Payload and writes them as fields 2 and 3 within one object header;
 * IntAndObjectCreator reads them back by the same ids.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;

public final class IntAndObjectParcel
extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<IntAndObjectParcel> CREATOR;
    public final int version;
    /**
     * May be null when built from a parcel that lacked field 3.
     */
    public final Payload payload;

    static {
        CREATOR = new IntAndObjectCreator();
    }

    public IntAndObjectParcel(int version, Payload payload) {
        this.version = version;
        this.payload = payload;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.version);
        // The write flags are handed on to the Payload's own write.
        ParcelWriter.writeParcelable(parcel, 3, this.payload, flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
