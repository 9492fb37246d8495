/*
 * Library internal of Play services measurement (the Parcelable creator of ParcelableEvent), written from
 * ParcelableEvent.writeToParcel: reads the same numbered fields back with the served SafeParcelReader,
 * skipping fields it does not know.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

final class ParcelCreator implements Parcelable.Creator<ParcelableEvent> {
    @Override
    public ParcelableEvent createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long startMillis = 0;
        long endMillis = 0;
        boolean flag = false;
        String id = null;
        String name = null;
        String tag = null;
        Bundle extras = null;
        String token = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: startMillis = SafeParcelReader.readLong(parcel, header); break;
                case 2: endMillis = SafeParcelReader.readLong(parcel, header); break;
                case 3: flag = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: id = SafeParcelReader.createString(parcel, header); break;
                case 5: name = SafeParcelReader.createString(parcel, header); break;
                case 6: tag = SafeParcelReader.createString(parcel, header); break;
                case 7: extras = SafeParcelReader.createBundle(parcel, header); break;
                case 8: token = SafeParcelReader.createString(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableEvent(startMillis, endMillis, flag, id, name, tag, extras, token);
    }

    @Override
    public ParcelableEvent[] newArray(int size) {
        return new ParcelableEvent[size];
    }
}
