/*
 * Rebuilds an IntAndObjectParcel: id 2 becomes the version and id 3 a Payload read with
 * Payload.CREATOR, while other ids are skipped until the end position from the object header.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class IntAndObjectCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        // Stays null if field 3 is absent, so the resulting parcel can carry a null payload.
        Payload payload = null;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    // Unknown ids are passed over so newer writers with extra fields still decode
                    // here.
                    ParcelReader.skipField(parcel, header);
                    continue;
                }
                payload = ParcelReader.readParcelable(parcel, header, Payload.CREATOR);
                continue;
            }
            version = ParcelReader.readInt(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Values missing from the parcel arrive here as their defaults, 0 and null.
        return new IntAndObjectParcel(version, payload);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntAndObjectParcel[size];
    }
}
