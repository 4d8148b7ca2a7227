/*
 * Rebuilds a DescriptorParcelB, taking id 2 as the version and id 3 as a ParcelFileDescriptor read
 * with that class's CREATOR, and skipping any other id until the header's end position.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class DescriptorParcelCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int version = 0;
        // Left null when field 3 never appears, and version stays 0 when field 2 never appears.
        ParcelFileDescriptor parcelFileDescriptor = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    // Skipping instead of failing keeps decoding working when the writer adds
                    // fields this reader does not know.
                    ParcelReader.skipField(parcel, header);
                    continue;
                }
                parcelFileDescriptor = ParcelReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                continue;
            }
            version = ParcelReader.readInt(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Returns the B type, not DescriptorParcel, although the two have the same fields.
        return new DescriptorParcelB(version, parcelFileDescriptor);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DescriptorParcelB[size];
    }
}
