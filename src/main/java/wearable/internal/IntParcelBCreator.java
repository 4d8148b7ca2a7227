/*
 * Rebuilds an IntParcelB by reading field 2 as its version and skipping every other id until the
 * end position from the object header.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class IntParcelBCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        // Stays 0 when field 2 never appears, so a missing version and an explicit 0 look the
        // same.
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(header) != 2) {
                // Unknown ids are skipped so extra fields from a newer writer do not stop
                // decoding.
                ParcelReader.skipField(parcel, header);
                continue;
            }
            version = ParcelReader.readInt(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new IntParcelB(version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntParcelB[size];
    }
}
