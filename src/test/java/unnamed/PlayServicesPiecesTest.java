/*
 * Exercises three small Play services pieces under Robolectric: matching a package name to a uid,
 * building an executor on a supplied thread factory, and a binder proxy that sends a Bundle and
 * parses the Bundle in the reply. The last test stands up an in-process Binder that reads the
 * request in the order the proxy has to write it (interface token, presence int, Bundle). It
 * writes the reply as a no-exception marker, a presence int and a Bundle, so a change to the
 * proxy's parcel layout shows up as a failed read or a wrong value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Play services basement and install-referrer pieces. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesPiecesTest {

    @Test
    public void permissionHelperMatchesPackagesToUids() {
        Context context = RuntimeEnvironment.getApplication();
        PermissionHelper helper = new PermissionHelper(context);
        // The app's own package matches this process's uid, while an unrelated package name does
        // not.
        assertTrue(helper.isPackageForUid(Process.myUid(), context.getPackageName()));
        assertFalse(helper.isPackageForUid(Process.myUid(), "org.example.other"));
        // Robolectric's application is not an instant app, so this reports false.
        assertFalse(helper.isCallerInstantApp());
    }

    @Test
    public void defaultExecutorRunsOnTheGivenThreadFactory() throws Exception {
        AtomicReference<String> ranOn = new AtomicReference<>();
        // The factory names every thread it makes, so the name seen inside the task shows whether
        // the executor used it.
        ExecutorService executor = InstanceHolder.getInstance().createExecutor(r -> new Thread(r, "play-services-worker"), 0);
        // get with a timeout blocks until the task has run, so ranOn is set before the assertion,
        // and it fails rather than hangs if the task never runs.
        executor.submit(() -> ranOn.set(Thread.currentThread().getName())).get(5, TimeUnit.SECONDS);
        executor.shutdown();
        assertEquals("play-services-worker", ranOn.get());
    }

    @Test
    public void installReferrerProxySendsTheBundleAndReadsTheReply() throws Exception {
        String descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
        AtomicReference<String> asked = new AtomicReference<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws when the token the proxy wrote differs from this
                // descriptor.
                data.enforceInterface(descriptor);
                // A zero presence int would mean no Bundle was sent; the proxy is expected to send
                // one here.
                Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                asked.set(request.getString("package_name"));
                Bundle answer = new Bundle();
                // Putting the transaction code into the answer lets the test see which code the
                // proxy used; the assertion expects 1.
                answer.putString("install_referrer", "utm_source=test&code=" + code);
                reply.writeNoException();
                reply.writeInt(1);
                answer.writeToParcel(reply, 0);
                return true;
            }
        };
        Bundle request = new Bundle();
        request.putString("package_name", "com.cylelix.shortvideoapp");

        // This Binder attaches no local interface, so asInterface cannot return it directly and
        // the call has to go through transact into onTransact, as the recorded package name
        // confirms.
        Bundle answer = InstallReferrerStub.asInterface(service).c(request);

        assertEquals("com.cylelix.shortvideoapp", asked.get());
        assertEquals("utm_source=test&code=1", answer.getString("install_referrer"));
    }
}
