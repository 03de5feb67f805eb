/*
 * Base for support-library fragments that call the sign-in backend. showToast shows long toasts.
 * BackendTask runs a backend call on the shared BackgroundTask thread and reports its outcome back
 * on the main thread.
 */
package com.wellaren.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.api.AuthService;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

public class BaseFragment extends Fragment {
    protected AuthLoadingListener loadingListener;

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * A call to the sign-in backend off the main thread. A failure toasts its message; a success
     * runs onSuccess. Neither runs once the fragment is gone.
     */
    protected abstract class BackendTask extends BackgroundTask {
        /**
         * This is read when the task is constructed, so the task must be created while the
         * fragment is attached; getActivity() is null otherwise.
         */
        private final AuthService authService = ((ApplicationContext) getActivity().getApplicationContext()).session.authService;

        protected abstract void call(AuthService authService) throws Exception;

        protected abstract void onSuccess();

        @Override
        protected final Object doInBackground() {
            try {
                call(authService);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected final void onPostExecute(Object error) {
            // The call can finish after the fragment has been detached, and then there is no
            // activity for the toast or for the success step.
            if (!isAdded()) {
                return;
            }
            if (error != null) {
                showToast(((Exception) error).getMessage());
            } else {
                onSuccess();
            }
        }
    }
}
