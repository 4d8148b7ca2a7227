/*
 * Rebuilds a NestedDataParcel: id 2 becomes the version and id 3 a NestedData read with
 * NestedData.CREATOR, and any other id is skipped until the end position from the object header.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class NestedDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int version = 0;
        // Stays null when field 3 is absent, and version stays 0 when field 2 is absent.
        NestedData nestedData = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    // Skipping rather than failing lets this reader accept parcels carrying extra
                    // fields.
                    ParcelReader.skipField(parcel, header);
                    continue;
                }
                // The nested object is read with its own creator, so its inner layout is decided
                // by NestedData, not here.
                nestedData = ParcelReader.readParcelable(parcel, header, NestedData.CREATOR);
                continue;
            }
            version = ParcelReader.readInt(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new NestedDataParcel(version, nestedData);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NestedDataParcel[size];
    }
}
