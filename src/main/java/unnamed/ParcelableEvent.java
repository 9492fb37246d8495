/*
 * Immutable event record with two long timestamps, a flag, four optional strings and an optional
 * Bundle, written to a Parcel under numbered field ids 1 to 8. All fields are final and set only
 * in the constructor. CREATOR must read the same ids with matching types, so changing an id or its
 * type here breaks round-tripping.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class ParcelableEvent extends AbstractSafeParcelable {
    /**
     * Creator used by Android to rebuild instances from a Parcel; it must stay in step with
     * writeToParcel's field ids.
     */
    public static final Parcelable.Creator<ParcelableEvent> CREATOR = new ParcelCreator();
    public final long startMillis;
    public final long endMillis;
    public final boolean flag;
    @Nullable
    public final String idValue;
    @Nullable
    public final String nameValue;
    @Nullable
    public final String tagValue;
    @Nullable
    public final Bundle extras;
    @Nullable
    public final String tokenValue;

    public ParcelableEvent(long startMillis, long endMillis, boolean flag, @Nullable String idValue, @Nullable String nameValue, @Nullable String tagValue, @Nullable Bundle extras, @Nullable String tokenValue) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.flag = flag;
        this.idValue = idValue;
        this.nameValue = nameValue;
        this.tagValue = tagValue;
        this.extras = extras;
        this.tokenValue = tokenValue;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        // The value from beginObject has to be handed back to endObject, so every field write must
        // sit between these two calls.
        int onBeginObject = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, this.startMillis);
        SafeParcelWriter.writeLong(parcel, 2, this.endMillis);
        SafeParcelWriter.writeBoolean(parcel, 3, this.flag);
        // Nullable strings and the Bundle are written with the same false argument. Their ids 4 to
        // 8 follow the constructor's parameter order.
        SafeParcelWriter.writeString(parcel, 4, this.idValue, false);
        SafeParcelWriter.writeString(parcel, 5, this.nameValue, false);
        SafeParcelWriter.writeString(parcel, 6, this.tagValue, false);
        SafeParcelWriter.writeBundle(parcel, 7, this.extras, false);
        SafeParcelWriter.writeString(parcel, 8, this.tokenValue, false);
        SafeParcelWriter.finishObjectHeader(parcel, onBeginObject);
    }
}
