/*
 * Carries a version and an optional ParcelFileDescriptor, written as fields 2 and 3 between an
 * object header's begin and finish calls; DescriptorCreator reads them back with the same ids.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import javax.annotation.Nullable;

import safeparcel.ParcelWriter;

public final class DescriptorParcel
extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<DescriptorParcel> CREATOR;
    /**
     * Null when the sender wrote no descriptor, so callers must check before using it.
     */
    @Nullable
    public final ParcelFileDescriptor descriptor;
    public final int version;

    static {
        CREATOR = new DescriptorCreator();
    }

    public DescriptorParcel(int version, ParcelFileDescriptor parcelFileDescriptor) {
        this.version = version;
        this.descriptor = parcelFileDescriptor;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.version);
        // The write flags given to writeToParcel are passed on to the nested descriptor's own
        // write.
        ParcelWriter.writeParcelable(parcel, 3, this.descriptor, flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
