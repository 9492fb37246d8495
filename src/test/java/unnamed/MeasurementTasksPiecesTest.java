/*
 * Checks the tasks that carry measurement calls to a bound service and deliver answers through a
 * bundle receiver. A recording fake stands in for the service, a holder carries it to each task,
 * and each task's run makes one call. When the service throws, or the holder has no service, the
 * receiver is given a null bundle, so each task tested hands over exactly one bundle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The measurement remote tasks and the bundle-receiver stub. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksPiecesTest {

    /** The service side, as Play services would answer it here. */
    static final class RecordingService implements GmpClient {
        /**
         * Calls in arrival order, each reduced to a short string so that one list assertion checks
         * both order and arguments.
         */
        final List<String> calls = new ArrayList<>();
        Object pausedActivity;

        @Override public void onActivityPaused(IObjectWrapper activity, long elapsedTime) {
            // Unwraps the wrapper so the test can check that the exact Activity reached the
            // service.
            pausedActivity = ObjectWrapper.unwrap(activity);
            calls.add("paused");
        }
        @Override public void onActivityStopped(IObjectWrapper activity, long elapsedTime) { calls.add("stopped"); }
        @Override public void clearConditionalUserProperty(String name, String origin, Bundle extras) { calls.add("clear " + name + " " + origin); }
        @Override public void getGmpAppId(BundleReceiver receiver) {
            Bundle b = new Bundle();
            b.putString("r", "1:app");
            // Answers at once through the receiver, under key "r".
            receiver.onBundleReceived(b);
        }
        /**
         * The timestamp is reduced to whether it is positive, since its exact value is not set by
         * the test.
         */
        @Override public void setUserId(String userId, long timestamp) { calls.add("user " + userId + " " + (timestamp > 0)); }
        /**
         * Throws to drive the failure path.
         */
        @Override public void getMaxUserProperties(String packageName, BundleReceiver receiver) { throw new IllegalStateException("down"); }
        /**
         * Only records the call; it never answers the receiver.
         */
        @Override public void getCurrentScreenName(BundleReceiver receiver) { calls.add("screen"); }
        @Override public void getConditionalUserProperties(String origin, String name, BundleReceiver receiver) { calls.add("props " + origin); }
    }

    /**
     * Collects each bundle handed to it, nulls included, in order.
     */
    static final class Received extends BundleReceiverStub {
        final List<Bundle> bundles = new ArrayList<>();

        @Override
        public void onBundleReceived(Bundle bundle) {
            bundles.add(bundle);
        }
    }

    @Test
    public void tasksCallTheServiceAndAnswerNullWhenItFails() {
        RecordingService service = new RecordingService();
        ClientHolder client = new ClientHolder(service);
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        new SetUserIdCall(client, "u-7").run();
        new ClearUserPropertyTask(client, "level", "app", new Bundle()).run();
        // The paused task takes a wrapper around the holder rather than the holder itself.
        new ActivityPausedTask(new ClientHolderWrapper(client), activity).run();
        assertEquals(List.of("user u-7 true", "clear level app", "paused"), service.calls);
        assertSame(activity, service.pausedActivity);

        Received received = new Received();
        new GmpAppIdTask(client, received).run();
        assertEquals("1:app", received.bundles.get(0).getString("r"));

        // the service throws: the receiver gets null instead
        new MaxUserPropertiesTask(client, "com.cylelix.shortvideoapp", received).run();
        assertNull(received.bundles.get(1));

        // no service bound yet: the same
        new ScreenNameTask(new ClientHolder(null), received).run();
        // Three bundles arrive: the id answer first, then one null for each failing task.
        assertEquals(3, received.bundles.size());
        assertNull(received.bundles.get(2));
    }

    @Test
    public void bundleReceiverStubReadsTheBundleFromItsTransaction() throws Exception {
        Received received = new Received();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Written in the order the stub reads it: the token, a 1 flag marking that a bundle is
        // present, then the bundle.
        data.writeInterfaceToken("com.google.android.gms.measurement.api.internal.IBundleReceiver");
        Bundle sent = new Bundle();
        sent.putLong("count", 3);
        data.writeInt(1);
        sent.writeToParcel(data, 0);
        data.setDataPosition(0);

        // Code 1 reads the bundle and passes it to onBundleReceived, and transact answers true.
        assertTrue(received.transact(1, data, reply, 0));
        assertEquals(3, received.bundles.get(0).getLong("count"));
        data.recycle();
        reply.recycle();
    }
}
