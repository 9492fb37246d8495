/*
 * Base activity for flows that keep their FlowParameters in the launching intent and
 * may save a credential before finishing. createIntent stores the parameters as a Parcelable
 * extra, and getFlowParams reads them back once and caches them. saveCredential starts
 * CredentialSaveActivity with request code 102, and onActivityResult hands that result to this
 * activity's caller by finishing with the same code and data.
 */
package unnamed;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FlowParameters;
import com.firebase.ui.auth.ui.ProgressView;
import com.firebase.ui.auth.util.CredentialUtils;
import com.firebase.ui.auth.util.Preconditions;
import com.firebase.ui.auth.util.data.ProviderUtils;
import com.google.firebase.auth.FirebaseUser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.ui.credentials.CredentialSaveActivity;
import com.google.android.gms.auth.api.credentials.Credential;

/**
 * Base class for saving a credential in helper flows.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class CredentialFlowActivity extends AppCompatActivity
        implements ProgressView {

    /**
     * Null until the first getFlowParams call, then cached.
     */
    private FlowParameters mFlowParams;

    /**
     * Creates an intent for the target activity that carries the flow parameters.
     */
    protected static Intent createIntent(@NonNull Context context,
                                         @NonNull Class<? extends Activity> target,
                                         @NonNull FlowParameters params) {
        // Each argument is checked before use, so a null fails at once with the named message
        // instead of inside Intent or Parcel code.
        Preconditions.checkNotNull(context, "context cannot be null");
        Context context1 = context;
        Preconditions.checkNotNull(target, "target activity cannot be null");
        Class class1 = target;
        Intent intent = new Intent(context1, class1);
        Preconditions.checkNotNull(params, "flowParams cannot be null");
        Intent intent1 = intent.putExtra("extra_flow_params", (Parcelable) params);
        // Uses the class loader that loaded com.firebase.ui.auth.c, so the parcelled parameters
        // can be unmarshalled when the extras are read.
        intent1.setExtrasClassLoader(AuthUI.class.getClassLoader());
        return intent1;
    }

    /**
     * Sets the result of the activity and finishes it.
     *
     * @param resultCode The result to set for the Activity (e.g. RESULT_OK)
     * @param data       The intent returned to the caller
     */
    public void finishWithResult(int resultCode, @Nullable Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /**
     * Grabs the {@link FlowParameters} parameter from the Activity's intent.
     */
    public FlowParameters getFlowParams() {
        if (mFlowParams == null) {
            // Read from the intent once; later calls return the cached object even if setIntent
            // replaces the intent.
            mFlowParams = FlowParameters.fromIntent(getIntent());
        }

        return mFlowParams;
    }

    /**
     * Builds a {@link Credential} for the user and starts the credential save flow.
     */
    public void saveCredential(FirebaseUser credential,
                               IdpResponse response, @Nullable String firebaseIssuedEmail) {
        Credential credential1 = CredentialUtils
                .buildCredential(credential, firebaseIssuedEmail, ProviderUtils.idpResponseToAccountType(response));
        Intent intent = CredentialSaveActivity
                .createIntent(this, getFlowParams(), credential1, response);
        startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any result of request 102, and also for result code 5 from any request.
        if (requestCode == 102 ||  resultCode == 5) {
            finishWithResult(resultCode, data);
        }
    }
}
