/*
 * Exercises a mixed set of library helpers, one group per test: the gRPC handler registry,
 * database priority parsing, Play services credential and status callbacks, protobuf field
 * accessors, unknown fields, debug text and stream helpers, a transport request encoder, a binary
 * offset reader, query registration and session settings. Each test builds its own inputs, calls
 * the helper directly and checks the results or the exceptions thrown. The Binder-based test
 * writes its parcel in the exact order the stub reads it, so that order is part of what is
 * checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.google.firebase.auth.FirebaseAuth;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DatabaseException;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.StringValue;

import io.grpc.Codec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More library pieces (gRPC, protobuf, Play services, Firebase, data transport): one test per piece group. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPieces2Test {

    @Test
    public void compressorRegistryKnowsGzipAndIdentityOnly() {
        // The registry answers by encoding name: "gzip" yields a gzip codec, "identity" the shared
        // no-op codec, and any other name, such as "br", yields null rather than an exception.
        assertTrue(HandlerRegistry.getDefault().getHandler("gzip") instanceof Codec.Gzip);
        assertSame(Codec.Identity.NONE, HandlerRegistry.getDefault().getHandler("identity"));
        assertNull(HandlerRegistry.getDefault().getHandler("br"));
    }

    @Test
    public void priorityTurnsWholeNumbersToDoublesAndRefusesBooleansAndChildren() {
        // A whole number is widened, so 7L comes back as a double node holding 7.0. Strings keep
        // their own node type, a map with a ".sv" key becomes a deferred value, and null becomes
        // the empty priority.
        Node fromLong = PriorityNodes.toPriority(7L);
        assertTrue(fromLong instanceof DoubleNode);
        assertEquals(7.0, fromLong.getValue());
        assertTrue(PriorityNodes.toPriority("high") instanceof StringNode);
        assertTrue(PriorityNodes.toPriority(Collections.singletonMap(".sv", "timestamp")) instanceof DeferredValueNode);
        assertTrue(PriorityNodes.toPriority(null).isEmpty());
        // A boolean is not a legal priority, so parsePriority refuses it and names the path in
        // slash form, built here from two segments.
        DatabaseException e = assertThrows(DatabaseException.class,
                () -> PriorityNodes.parsePriority(new Path2(Arrays.asList("users", "ann")), true));
        assertTrue(e.getMessage().startsWith("Path '/users/ann' contains invalid priority"));
        // A map without a ".sv" key is a child object, which is also refused.
        assertThrows(DatabaseException.class, () -> PriorityNodes.toPriority(Map.of("a", 1)));
    }

    @Test
    public void credentialCallbacksDispatchStatusAndCredentialAndLeaveOtherCodes() throws Exception {
        // Each override records something different, so the recorded list shows which callback
        // ran: the status itself, the extra string, or only the credential's id.
        List<Object> got = new ArrayList<>();
        CredentialsCallbacksStub stub = new CredentialsCallbacksStub() {
            @Override public void onStatus(Status status) { got.add(status); }
            @Override public void onStatusAndId(Status status, String value) { got.add(value); }
            @Override public void onCredentialResult(Status status, Credential credential) { got.add(credential.getId()); }
        };
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        // The parcel follows the order the stub reads it: the interface token, a 1 flag saying a
        // status follows, the status, another 1 flag, then the credential. Leaving out a flag
        // would shift every later read.
        in.writeInterfaceToken("com.google.android.gms.auth.api.credentials.internal.ICredentialsCallbacks");
        in.writeInt(1);
        Status.RESULT_SUCCESS.writeToParcel(in, 0);
        in.writeInt(1);
        new Credential.Builder("ann@example.com").build().writeToParcel(in, 0);
        // Rewinding is needed because writing leaves the position at the end, where the stub would
        // find nothing to read.
        in.setDataPosition(0);
        assertTrue(stub.transact(1, in, out, 0));
        // Transaction code 1 lands only in onCredentialResult; a single recorded id shows that
        // neither of the other callbacks fired.
        assertEquals(Collections.singletonList("ann@example.com"), got);
        // An unknown code, 9, is not dispatched, and transact answers false even though the token
        // is valid.
        assertFalse(stub.transact(9, obtainToken(), Parcel.obtain(), 0));
    }

    /**
     * Builds a parcel that holds just the interface token, rewound so the stub can check it.
     */
    private static Parcel obtainToken() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken("com.google.android.gms.auth.api.credentials.internal.ICredentialsCallbacks");
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void statusCallbackCompletesTheTaskOrFailsItWithTheStatus() throws Exception {
        TaskCompletionSource<Void> ok = new TaskCompletionSource<>();
        // A success status completes the task with no result.
        new StatusResultCallback(null, ok).onResult(Status.RESULT_SUCCESS);
        assertTrue(ok.getTask().isSuccessful());
        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        // A failing status becomes the task's exception, an ApiException that carries the same
        // status code.
        new StatusResultCallback(null, failed).onResult(Status.RESULT_INTERNAL_ERROR);
        assertEquals(Status.RESULT_INTERNAL_ERROR.getStatusCode(),
                ((ApiException) failed.getTask().getException()).getStatusCode());
    }

    /**
     * Target for raw field-offset access: the accessors reach items through its memory offset, not
     * through the field name.
     */
    static final class Holder {
        List<String> items;
    }

    @Test
    public void repeatedFieldAccessorsCopyBeforeWritingFreezeAndMerge() throws Exception {
        // The offset belongs to the class, not to one object, so it is reused for every Holder
        // below.
        long offset = UnsafeMemoryAccessor.unsafe().objectFieldOffset(Holder.class.getDeclaredField("items"));
        Holder full = new Holder();
        full.items = Collections.unmodifiableList(new ArrayList<>(Arrays.asList("a")));
        // Reading an unmodifiable list for writing puts a mutable copy back in the field, so the
        // later add shows through full.items.
        MemoryAccessor.getUnsafeAccessor().<String>readList(full, offset).add("b");
        assertEquals(Arrays.asList("a", "b"), full.items);
        // After clearField the stored list refuses additions, as the next assertion checks.
        MemoryAccessor.getUnsafeAccessor().clearField(full, offset);
        assertThrows(UnsupportedOperationException.class, () -> full.items.add("c"));

        Holder lite = new Holder();
        Holder other = new Holder();
        lite.items = new LazyStringArrayList(Arrays.asList("x"));
        ((LazyStringArrayList) lite.items).makeImmutable();
        other.items = new LazyStringArrayList(Arrays.asList("y"));
        // Appends other's entries after lite's own: ["x"] plus ["y"] gives ["x", "y"].
        MemoryAccessor.getSafeAccessor().copyField(lite, other, offset);
        assertEquals(Arrays.asList("x", "y"), lite.items);
    }

    @Test
    public void batchRequestEncodesItsItemsUnderLogRequest() {
        String json = DataRequestSpec.createDefaultConfig()
                .encode(DataRequestSpec.create(Arrays.asList(new RequestItem(), new RequestItem())));
        // Whitespace is stripped before comparing, so the check holds whatever indentation the
        // encoder uses. Two empty items encode as two empty objects.
        assertEquals("{\"logRequest\":[{},{}]}", json.replaceAll("\\s", ""));
        // Requests built from two distinct empty lists compare equal, so equality goes by content.
        assertEquals(DataRequestSpec.create(Collections.emptyList()), DataRequestSpec.create(new ArrayList<>()));
    }

    @Test
    public void offsetReaderReadsTheEntryValueInTheFilesByteOrder() throws Exception {
        File file = File.createTempFile("table", ".bin");
        ByteBuffer bytes = ByteBuffer.allocate(100).order(ByteOrder.BIG_ENDIAN);
        // The int sits at byte 8 + 2 * 16 + 28 = 76, where the reader is expected to land for
        // entry 2 given the 8 and 16 passed to FileHeader below.
        bytes.putInt(8 + 2 * 16 + 28, 0xCAFEBABE);
        Files.write(file.toPath(), bytes.array());
        try (BinaryFileReader reader = new BinaryFileReader(file)) {
            // With the flag true, the four bytes are read big-endian and give back the value as
            // written. With false, the same bytes read in the other order give the reversed value.
            // The results are compared against long constants above 2^31, so the bytes are taken
            // as unsigned.
            assertEquals(0xCAFEBABEL, new OffsetIntReader(reader, new FileHeader(true, 8, 16), 2).value);
            assertEquals(0xBEBAFECAL, new OffsetIntReader(reader, new FileHeader(false, 8, 16), 2).value);
        }
    }
    @Test
    public void protobufHelpersMergeMessagesCheckUtf8AndCapReads() throws Exception {
        // Fields set in the second message win, so merging "a" with "b" yields "b".
        assertEquals(StringValue.of("b"), ProtoUtil.mergeMessages(StringValue.of("a"), StringValue.of("b")));
        assertTrue(ProtoUtil.isValidUtf8("héllo".getBytes("UTF-8")));
        // 0xC3 starts a two-byte UTF-8 sequence; on its own, with no continuation byte, it is
        // invalid.
        assertFalse(ProtoUtil.isValidUtf8(new byte[] {(byte) 0xC3}));
        // Hashing no bytes gives 1, not 0.
        assertEquals(1, ProtoUtil.hashBytes(new byte[0]));
        LazyField empty = new LazyField();
        // A lazy field with no source reads as the shared empty byte string.
        assertSame(ByteString.EMPTY, empty.getValue());
        LazyField a = new LazyField();
        LazyField b = new LazyField();
        a.setSource(StringValue.of("x"));
        b.setSource(StringValue.of("x"));
        // Two lazy fields built from equal messages compare equal.
        assertTrue(a.equals(b));
        AbstractMessage.AbstractBuilder.LimitedInputStream in =
                new AbstractMessage.AbstractBuilder.LimitedInputStream(new ByteArrayInputStream(new byte[10]), 4);
        // The stream is capped at 4 of the 10 bytes: a 64-byte request gets 4, and the next read
        // finds the cap reached and answers -1.
        assertEquals(4, in.read(new byte[64], 0, 64));
        assertEquals(-1, in.read());
    }

    @Test
    public void queryRegistrationAttachesOnceAndTellsItsParentOfTheFirstCancelOnly() {
        // Holds each query the parent is told about when it is cancelled.
        List<AbstractQuery> cancelled = new ArrayList<>();
        AbstractQuery query = new AbstractQuery() {
            @Override public AbstractQuery restrictTo(QueryFilter q) { return this; }
            @Override public Event fetchSnapshot(Snapshot s, QueryFilter q) { return new Event(); }
            @Override public void onError(com.google.firebase.database.DatabaseError error) { }
            @Override public void onEvent(Event event) { }
            @Override public QueryFilter getQuery() { return null; }
            @Override public boolean isSameListener(AbstractQuery other) { return other == this; }
            @Override public boolean matchesEvent(QueryEvent.ChangeType type) { return type == QueryEvent.ChangeType.VALUE; }
        };
        // The parent can be set only once; a second call trips an assertion.
        query.setParent(cancelled::add);
        assertThrows(AssertionError.class, () -> query.setParent(cancelled::add));
        // After two cancels the list holds one entry, so the parent hears of the first cancel
        // only, and the query stays cancelled.
        query.cancel();
        query.cancel();
        assertEquals(1, cancelled.size());
        assertTrue(query.isCancelled());
    }
    @Test
    public void unknownFieldsSizeWriteAndPrintEachWireTypeAndFreeze() throws Exception {
        UnknownFieldSet set = UnknownFieldSet.newMutableInstance();
        // Tag 1 << 3 = 8 is field 1 with wire type 0, a varint. 2 << 3 | 2 = 18 is field 2,
        // length-delimited.
        set.storeField(1 << 3, 150L);
        set.storeField(2 << 3 | 2, ByteString.copyFromUtf8("a\n"));
        // Field 1 takes a 1-byte tag plus 2 bytes for varint 150, which makes 3. Field 2 takes a
        // 1-byte tag, a 1-byte length and the 2 bytes of "a\n", which makes 4. The total is 7.
        assertEquals(3 + 4, set.getSerializedSize());
        List<String> written = new ArrayList<>();
        // Every writer call is recorded, so a call for a wire type that was not stored here would
        // show up in the list.
        set.writeTo(new OutputWriter() {
            @Override public void writeInt64(int n, long v) { written.add(n + "=" + v); }
            @Override public void writeFixed64(int n, long v) { written.add("fixed64"); }
            @Override public void writeFixed32(int n, int v) { written.add("fixed32"); }
            @Override public void writeBytes(int n, ByteString v) { written.add(n + "=" + v.toStringUtf8()); }
            @Override public void writeStartGroup(int n) { written.add("start"); }
            @Override public void writeEndGroup(int n) { written.add("end"); }
        });
        // Fields come out in number order, each through the writer call for its wire type.
        assertEquals(Arrays.asList("1=150", "2=a\n"), written);
        StringBuilder text = new StringBuilder();
        set.printTo(text, 0);
        // The text form starts each field on a new line, including the first, and quotes byte
        // strings with the newline escaped.
        assertEquals("\n1: 150\n2: \"a\\n\"", text.toString());
        set.makeImmutable();
        // Once frozen, the set refuses new fields.
        assertThrows(UnsupportedOperationException.class, () -> set.storeField(8, 1L));
        assertThrows(IllegalStateException.class, () -> {
            UnknownFieldSet bad = UnknownFieldSet.newMutableInstance();
            // Storing or sizing a field with wire type 6, which protobuf does not define, ends in
            // IllegalStateException.
            bad.storeField(1 << 3 | 6, 0);
            bad.getSerializedSize();
        });
    }
    @Test
    public void debugTextOfAnExtendableMessagePrintsItsExtensionsAndUnknownFields() {
        ExtendableItem item = new ExtendableItem();
        // Both an extension (5) and an unknown field (3) are set, so the output shows how each
        // kind is printed.
        item.extensions.put(5, 7);
        item.unknownFields = UnknownFieldSet.newMutableInstance();
        item.unknownFields.storeField(3 << 3, 150L);
        // The name heads the text as a "# item" line, the extensions follow in brackets, and the
        // unknown fields come last by bare number.
        assertEquals("# item\n[5]: 7\n3: 150", ProtoDebugFormat.toDebugString(item, "item"));
    }
    /**
     * The serializing overrides are empty stubs that contribute nothing, so the debug text comes
     * from the extension map and the unknown fields.
     */
    static final class ExtendableItem extends ExtendableMessage<ExtendableItem, Object> {
        @Override public void writeTo(CodedOutputStream output) { }
        @Override public int getSerializedSize() { return 0; }
        @Override public Parser<? extends MessageLite> getParserForType() { return null; }
        @Override public ByteString toByteString() { return ByteString.EMPTY; }
        @Override public byte[] toByteArray() { return new byte[0]; }
        @Override public void writeTo(OutputStream output) { }
        @Override public void writeDelimitedTo(OutputStream output) { }
        @Override public MessageLite.Builder newBuilderForType() { return null; }
        @Override public MessageLite.Builder toBuilder() { return null; }
        @Override public MessageLite getDefaultInstanceForType() { return null; }
        @Override public boolean isInitialized() { return true; }
    }
    @Test
    public void databaseSettingsRefuseAnEmptySessionIdAndChangesOnceFrozen() {
        SessionSettings settings = new SessionSettings();
        settings.setSessionId("session-1");
        // Setting a session id also sets persistenceKey to the same value.
        assertEquals("session-1", settings.persistenceKey);
        // An empty id is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> settings.setSessionId(""));
        // After freeze, a setter such as setEnabled throws IllegalStateException.
        settings.freeze();
        assertThrows(IllegalStateException.class, () -> settings.setEnabled(true));
    }
}
