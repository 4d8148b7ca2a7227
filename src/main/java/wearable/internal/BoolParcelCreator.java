/*
 * Rebuilds an IntBoolParcel by reading id 2 as the version and id 3 as the enabled flag until the
 * end position from the object header.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class BoolParcelCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        // A parcel without field 3 yields enabled false, and one without field 2 yields version 0.
        boolean enabled = false;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    // Unknown ids are skipped rather than rejected, so fields added by a newer
                    // writer do not break this reader.
                    ParcelReader.skipField(parcel, header);
                    continue;
                }
                enabled = ParcelReader.readBoolean(parcel, header);
                continue;
            }
            version = ParcelReader.readInt(parcel, header);
        }
        // Runs only once the loop has passed every field up to end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new IntBoolParcel(version, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntBoolParcel[size];
    }
}
