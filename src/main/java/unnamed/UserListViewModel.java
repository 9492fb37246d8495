/*
 * Publishes the outcome of a single auth call through the base view model's result. An initial
 * Resource.forLoading() result is set before the call starts. When the task completes, it is replaced by
 * Resource.forSuccess(input) on success or by Resource.forFailure carrying the task's exception.
 */
package unnamed;

import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.viewmodel.AuthViewModelBase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserListViewModel extends AuthViewModelBase<String> {
    public UserListViewModel(Application application) {
        super(application);
    }

    public void loadData(final String input) {



        setResult(Resource.<String>forLoading());
        // The input is passed straight to getAuth().sendPasswordResetEmail; setResult is called again only from the
        // completion listener.
        getAuth().sendPasswordResetEmail(input)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Resource<String> result =
                                task.isSuccessful() ? Resource.forSuccess(input) : Resource.<String>forFailure(task.getException());
                        setResult(result);
                    }
                });
    }
}
