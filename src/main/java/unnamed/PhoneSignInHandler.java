/*
 * Completes a phone sign-in from a phone credential and an earlier FirebaseUI response. It
 * publishes tb0.b() through z, signs in through the object from qc0.c(), and then routes success
 * to y and failure to x or z. An unsuccessful response is forwarded as a failure without any
 * sign-in attempt. A response from any provider other than "phone" raises IllegalStateException.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/** ViewModel for the phone login flow. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PhoneSignInHandler extends jd0 {
    public PhoneSignInHandler(Application application) {
        super(application);
    }

    /**
     * Signs in with the given phone credential.
     *
     * @param credentials credential used for signing in with Phone Auth
     * @param response A response previously emitted by FirebaseUI
     */
    public void signInWithPhone(
            @NonNull final com.google.firebase.auth.j0 credentials, @NonNull final com.firebase.ui.auth.g response) {
        // An unsuccessful response already carries its error, so that error becomes the result
        // through tb0.a.
        if (!response.o()) {
            z(tb0.a(response.i()));
            return;
        }

        if (!response.m().equals("phone")) {
            throw new IllegalStateException("This handler cannot be used without a phone response.");
        }

        // This value is published before the asynchronous call starts, so observers receive it
        // before either callback fires.
        z(tb0.b());
        qc0.c()
                .g(s(), n(), credentials)
                .i(
                        new uv2<com.google.firebase.auth.h>() {
                            @Override
                            public void a(com.google.firebase.auth.h authResult) {
                                y(response, authResult);
                            }
                        })
                .f(
                        new tv2() {
                            @Override
                            public void b(@NonNull Exception e) {
                                // Failures of type com.google.firebase.auth.u go to x with the
                                // value of their b(). Every other exception becomes a result
                                // through tb0.a.
                                if (e instanceof com.google.firebase.auth.u) {
                                    x(((com.google.firebase.auth.u) e).b());
                                } else {
                                    z(tb0.a(e));
                                }
                            }
                        });
    }
}
