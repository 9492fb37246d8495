/*
 * Rebuilds a ParcelableAuth from a parcel by walking numbered fields: field 1 is a string, field 2
 * is read with the d type's CREATOR, and any other field is skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableAuthCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        com.google.firebase.auth.d auth = null;
        String value = null;
        // Fields may arrive in any order. A missing field leaves its value null, and a repeated
        // field keeps the last one read.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                value = ParcelReader.createString(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                auth = ParcelReader.createParcelable(parcel, header, com.google.firebase.auth.d.CREATOR);
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        ParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableAuth(value, auth);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableAuth[size];
    }
}
