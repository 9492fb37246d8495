/*
 * Parcelable result holding a list of names and an optional token. Its status depends only on
 * whether the token is present.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class TokenStatusResult extends AbstractSafeParcelable implements com.google.android.gms.common.api.l {
    public static final Parcelable.Creator<TokenStatusResult> CREATOR = new TokenStatusResultCreator();
    private final List<String> names;
    @Nullable
    private final String token;

    public TokenStatusResult(List<String> names, @Nullable String token) {
        this.names = names;
        this.token = token;
    }

    @Override
    public final Status a1() {
        // A non-null token gives Status.x and a null one gives Status.B; names do not affect the
        // choice.
        if (this.token != null) {
            return Status.x;
        }
        return Status.B;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // Field 1 holds names and field 2 holds token, which may be null.
        ParcelWriter.writeStringList(parcel, 1, names, false);
        ParcelWriter.writeString(parcel, 2, token, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
