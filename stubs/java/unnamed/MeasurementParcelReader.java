/*
 * Library internal of Play services measurement (its parcel codec), written from BundleReceiverStub: reads a
 * Parcelable written behind a presence flag (0 = null).
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class MeasurementParcelReader {
    private MeasurementParcelReader() {
    }

    static <T extends Parcelable> T read(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
