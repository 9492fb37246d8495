/*
 * Parcelable pair of strings, where only the second may be null. Both are written under numbered
 * fields 1 and 2.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class CredentialPair extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CredentialPair> CREATOR = new CredentialPairCreator();
    private final String primaryValue;
    @Nullable
    private final String secondaryValue;

    public CredentialPair(String primaryValue, @Nullable String secondaryValue) {
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    @Nullable
    public final String getSecondaryValue() {
        return secondaryValue;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, primaryValue, false);
        // secondaryValue may be null here; the field numbers let a reader tell the two strings
        // apart.
        SafeParcelWriter.writeString(parcel, 2, secondaryValue, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public final String getPrimaryValue() {
        return primaryValue;
    }
}
