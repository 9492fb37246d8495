/*
 * Fragment base that binds to its host activity in onCreate and then forwards handler lookups and
 * credential saves to it. Any host other than a CredentialFlowActivity makes onCreate throw, so
 * after creation the helper is always set.
 */
package unnamed;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FlowParameters;
import com.firebase.ui.auth.ui.ProgressView;
import com.google.firebase.auth.FirebaseUser;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base fragment that must be hosted by a {@link CredentialFlowActivity} and delegates to it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AuthUiFragment extends Fragment implements ProgressView {

    /**
     * Assigned only in onCreate, so getAuthHandler and startSignIn must not be called before the
     * fragment is created.
     */
    private CredentialFlowActivity helperActivity;

    /**
     * Returns the {@link FlowParameters} of the helper activity.
     */
    public FlowParameters getAuthHandler() {
        return helperActivity.getFlowParams();
    }

    public void startSignIn(FirebaseUser credential, IdpResponse response,
                            @Nullable String prevUid) {
        helperActivity.saveCredential(credential, response, prevUid);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof CredentialFlowActivity) {
            helperActivity = (CredentialFlowActivity) activity;
        } else {
            throw new IllegalStateException(
                    "Cannot use this fragment without the helper activity");
        }
    }
}
