/*
 * Round-trips two safe-parcelable types through a Parcel: an event is written with its own
 * writeToParcel and read back field by field through CREATOR. A credential pair is read from a
 * parcel built by hand with SafeParcelWriter. The hand-built parcel puts an unknown field id
 * between the known ones, so the reader has to skip it by its header and still find field 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The safe-parcelable pieces of measurement and auth: what writeToParcel writes, CREATOR reads back. */
@RunWith(RobolectricTestRunner.class)
public class SafeParcelPiecesTest {

    @Test
    public void eventsAndCredentialPairsSurviveAParcel() {
        Bundle extras = new Bundle();
        extras.putString("screen", "feed");
        // Arguments are read back in this order as start, end, flag, id, name, tag, extras and
        // token; tag is null to check that a null string survives.
        ParcelableEvent event = new ParcelableEvent(10L, 20L, true, "id-1", "view", null, extras, "tok");
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound to 0 before reading.
        parcel.setDataPosition(0);
        ParcelableEvent back = ParcelableEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(10L, back.startMillis);
        assertEquals(20L, back.endMillis);
        assertTrue(back.flag);
        assertEquals("id-1", back.idValue);
        assertEquals("view", back.nameValue);
        assertNull(back.tagValue);
        assertEquals("feed", back.extras.getString("screen"));
        assertEquals("tok", back.tokenValue);

        // a field the reader does not know is skipped
        Parcel withExtra = Parcel.obtain();
        // beginObjectHeader returns the header's start position, which finishObjectHeader needs to
        // write the object's total length.
        int start = SafeParcelWriter.beginObjectHeader(withExtra);
        SafeParcelWriter.writeString(withExtra, 1, "user@example.org", false);
        // Field id 9 is unknown to the reader and sits between ids 1 and 2.
        SafeParcelWriter.writeString(withExtra, 9, "unknown", false);
        SafeParcelWriter.writeString(withExtra, 2, "secret", false);
        SafeParcelWriter.finishObjectHeader(withExtra, start);
        withExtra.setDataPosition(0);
        CredentialPair pair = CredentialPair.CREATOR.createFromParcel(withExtra);
        withExtra.recycle();
        assertEquals("user@example.org", pair.getPrimaryValue());
        assertEquals("secret", pair.getSecondaryValue());
    }
}
