/*
 * Parcelable carrying a string, a byte array and an int, written under field numbers 2, 3 and 4.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ParcelablePayload extends AbstractSafeParcelable {
  @RecentlyNonNull
  public static final Parcelable.Creator<ParcelablePayload> CREATOR = new ParcelablePayloadCreator();

  @RecentlyNonNull public final String text;
  @RecentlyNonNull public final byte[] data;
  public final int code;

  public ParcelablePayload(
      @RecentlyNonNull String text,
      @RecentlyNonNull byte[] data,
      int code) {
    // The constructor keeps the given array itself rather than a copy, so later changes by the
    // caller show through data.
    this.text = text;
    this.data = data;
    this.code = code;
  }

  @Override
  public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeString(out, 2, text, false);
    SafeParcelWriter.writeByteArray(out, 3, data, false);
    SafeParcelWriter.writeInt(out, 4, code);
    SafeParcelWriter.finishObjectHeader(out, start);
  }
}
