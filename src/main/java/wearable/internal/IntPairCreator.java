/*
 * Rebuilds an IntPairParcel: id 2 fills first and id 3 fills second, and other ids are skipped
 * until the end position from the object header.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class IntPairCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int first = 0;
        // Both default to 0, so a parcel holding only field 2 with value 5 yields first 5 and
        // second 0.
        int second = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    ParcelReader.skipField(parcel, header);
                    // Skipping unknown ids keeps old readers working against writers with more
                    // fields.
                    continue;
                }
                second = ParcelReader.readInt(parcel, header);
                continue;
            }
            first = ParcelReader.readInt(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new IntPairParcel(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntPairParcel[size];
    }
}
