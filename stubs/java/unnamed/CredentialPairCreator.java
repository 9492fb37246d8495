/*
 * Library internal of Play services auth (the Parcelable creator of CredentialPair), written from
 * CredentialPair.writeToParcel: reads its two numbered string fields back with the served
 * SafeParcelReader, skipping fields it does not know.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

final class CredentialPairCreator implements Parcelable.Creator<CredentialPair> {
    @Override
    public CredentialPair createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String primary = null;
        String secondary = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                primary = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                secondary = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CredentialPair(primary, secondary);
    }

    @Override
    public CredentialPair[] newArray(int size) {
        return new CredentialPair[size];
    }
}
