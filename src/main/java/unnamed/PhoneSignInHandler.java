/*
 * Completes a phone sign-in from a phone credential and an earlier FirebaseUI response. It
 * publishes Resource.forLoading() through setResult, signs in through AuthOperationManager.getInstance(), and then routes
 * success to handleSuccess and failure to handleMergeFailure or setResult. An unsuccessful response is forwarded as a failure without any
 * sign-in attempt. A response from any provider other than "phone" raises IllegalStateException.
 */
package unnamed;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.util.data.AuthOperationManager;
import com.firebase.ui.auth.viewmodel.SignInViewModelBase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/** ViewModel for the phone login flow. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PhoneSignInHandler extends SignInViewModelBase {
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
            @NonNull final PhoneAuthCredential credentials, @NonNull final IdpResponse response) {
        // An unsuccessful response already carries its error, so that error becomes the result
        // through Resource.forFailure.
        if (!response.isSuccessful()) {
            setResult(Resource.<IdpResponse>forFailure(response.getError()));
            return;
        }

        if (!response.getProviderType().equals("phone")) {
            throw new IllegalStateException("This handler cannot be used without a phone response.");
        }

        // This value is published before the asynchronous call starts, so observers receive it
        // before either callback fires.
        setResult(Resource.<IdpResponse>forLoading());
        AuthOperationManager.getInstance()
                .signInAndLinkWithCredential(getAuth(), getArguments(), credentials)
                .addOnSuccessListener(
                        new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                handleSuccess(response, authResult);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failures of type FirebaseAuthUserCollisionException go to handleMergeFailure with the
                                // value of their getUpdatedCredential(). Every other exception becomes a result
                                // through Resource.forFailure.
                                if (e instanceof FirebaseAuthUserCollisionException) {
                                    handleMergeFailure(((FirebaseAuthUserCollisionException) e).getUpdatedCredential());
                                } else {
                                    setResult(Resource.<IdpResponse>forFailure(e));
                                }
                            }
                        });
    }
}
