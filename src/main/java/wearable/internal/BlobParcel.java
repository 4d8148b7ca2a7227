/*
 * Holds an int version, an int flags value and a byte array, and writes them to a Parcel as fields
 * 1, 2 and 3 inside one object header; BlobParcelCreator reads the same ids back.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;

public final class BlobParcel
extends safeparcel.ParcelableBase {
    /**
     * Assigned in the static block; Android looks up this field to rebuild instances from a
     * parcel.
     */
    public static final Parcelable.Creator<BlobParcel> CREATOR;
    public final int version;
    public final int flags;
    public final byte[] data;

    static {
        CREATOR = new BlobParcelCreator();
    }

    public BlobParcel(int version, int flags, byte[] data) {
        this.version = version;
        this.flags = flags;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int writeFlags) {
        // The start position returned here must go to finishObjectHeader after the last field, so
        // any new field belongs between these two calls.
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeInt(parcel, 2, this.flags);
        ParcelWriter.writeByteArray(parcel, 3, this.data, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
