/*
 * Rebuilds a BlobParcel from a parcel written by BlobParcel.writeToParcel, reading fields by id in
 * whatever order they arrive until the end position taken from the object header.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class BlobParcelCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        // These defaults stand for fields missing from the parcel: data stays null, version and
        // flags stay 0.
        byte[] data = null;
        int version = 0;
        int flags = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // Ids 1, 2 and 3 map to version, flags and data; any other id is skipped, so a parcel
            // with extra fields still decodes.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                        continue;
                    }
                    data = ParcelReader.readByteArray(parcel, header);
                    continue;
                }
                flags = ParcelReader.readInt(parcel, header);
                continue;
            }
            // If an id repeats, the last value read wins.
            version = ParcelReader.readInt(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new BlobParcel(version, flags, data);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BlobParcel[size];
    }
}
