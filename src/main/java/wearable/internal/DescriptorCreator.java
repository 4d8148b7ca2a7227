/*
 * Rebuilds a DescriptorParcel: field 2 is read as the version and field 3 as a
 * ParcelFileDescriptor through that class's CREATOR, and every other id is skipped until the
 * header's end position.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class DescriptorCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int version = 0;
        // Stays null when field 3 is absent, which DescriptorParcel allows since its descriptor
        // field is marked Nullable.
        ParcelFileDescriptor parcelFileDescriptor = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    ParcelReader.skipField(parcel, header);
                    continue;
                }
                // Passing ParcelFileDescriptor.CREATOR lets the reader build the nested object
                // from the layout that class writes for itself.
                parcelFileDescriptor = ParcelReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                continue;
            }
            version = ParcelReader.readInt(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new DescriptorParcel(version, parcelFileDescriptor);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DescriptorParcel[size];
    }
}
