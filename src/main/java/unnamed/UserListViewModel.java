/*
 * Publishes the outcome of a single auth call through the base view model's result. An initial
 * tb0.b() result is set before the call starts. When the task completes, it is replaced by
 * tb0.c(input) on success or by tb0.a carrying the task's exception.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserListViewModel extends BaseViewModel<String> {
    public UserListViewModel(Application application) {
        super(application);
    }

    public void loadData(final String input) {



        setResult(tb0.b());
        // The input is passed straight to getAuth().l; setResult is called again only from the
        // completion listener.
        getAuth().l(input)
                .addOnCompleteListener(new sv2<Void>() {
                    @Override
                    public void a(@NonNull InstallTask<Void> task) {
                        tb0 result =
                                task.isSuccessful() ? tb0.c(input) : tb0.a(task.getException());
                        setResult(result);
                    }
                });
    }
}
