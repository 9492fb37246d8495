/*
 * Abstract handler that fixes the OperableViewModel result type to Resource and requires
 * subclasses both to accept activity results and to be attached to a CredentialFlowActivity.
 */
package unnamed;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.viewmodel.OperableViewModel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Base handler whose subclasses receive activity results and are attached to a
 * {@link CredentialFlowActivity}.
 *
 * @param <T> the type of the requesting data
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AuthHandler<T> extends
        OperableViewModel<T, Resource<IdpResponse>> {

    /**
     * Protected, so only subclasses construct it; the Application goes unchanged to
     * OperableViewModel.
     */
    protected AuthHandler(Application app) {
        super(app);
    }

    /**
     * Passes an activity result to the handler.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    /**
     * Attaches the helper activity to the handler.
     */
    public abstract void attachHelper(@NonNull CredentialFlowActivity activity);
}
