/*
 * Builds a sign-in screen from the configuration Bundle, showing the username/password form and
 * the Facebook, Twitter and Google buttons only when each is enabled in AuthConfig and its views
 * exist in the layout. The Google button passes a progress dialog to the host's loading listener
 * and connects googleApiClient. A successful connection starts GoogleLoginTask, which reads the
 * Plus profile and account name, fetches an ID token and sends a LoginRequest through the
 * session's auth service. Its response is then toasted, and on "SUCCESS" the token is stored on
 * the session and the activity finishes. A connection failure with a resolution launches it with
 * request code 0, and an AuthEvent carrying that code clears resolvingError and reconnects.
 */
package com.wellaren.auth.login;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.AuthEvent;
import com.wellaren.model.api.LoginRequest;
import com.wellaren.model.api.LoginResponse;
import com.wellaren.task.BackgroundTask;
import com.facebook.advanced.search.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.UUID;

/**
 * The same instance is handed to the client builder as connection and failure callback and to
 * setResultCallback as result callback, so all Google client events land in this fragment.
 */
public final class LoginFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    private ApplicationContext appContext;

    /**
     * Rebuilt from the arguments on every onCreateView, so changes made to it last only for the
     * current view.
     */
    AuthConfig authConfig;
    /**
     * The host activity, assigned in onAttach after its type check; the signup button calls it.
     */
    LoginFragmentListener listener;

    private AuthLoginSuccessListener loginSuccessListener;

    private Button facebookLoginButton;
    private Button twitterLoginButton;
    private Button googleLoginButton;

    GoogleApiClient googleApiClient;
    boolean hasAttemptedSignIn;
    /**
     * True from the moment a resolution intent is started until onEventMainThread sees request
     * code 0, so onConnectionFailed does not start a second resolution meanwhile.
     */
    private boolean resolvingError;

    private View loginContainer;
    private TextView loginHelpButton;
    private Button loginButton;
    private Button signupButton;
    EditText usernameInput;
    EditText passwordInput;

    public interface LoginFragmentListener {

        void onSignupRequested();

        void onLoginRequested(String username, String password);
    }

    /**
     * The Bundle is kept as the fragment's arguments and parsed again by AuthConfig.fromBundle in
     * onCreateView, so the options survive the fragment being recreated.
     */
    public static LoginFragment newInstance(Bundle configOptions) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(configOptions);
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be an ApplicationContext or this cast throws; its session is
        // read and written by GoogleLoginTask.
        appContext = (ApplicationContext) getActivity().getApplicationContext();

        // The client is only built here; connect() is first called from the Google button click,
        // and later by the suspend and resolution paths.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // a(this) runs only when b(this) returns false, so it is not repeated for this instance;
        // onDestroy calls c(this) under the opposite test.
        if (!b.a.a.c_2.a().b(this)) {
            b.a.a.c_2.a().a(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
        // These two setters run before the visibility checks below, so they take precedence over
        // what the Bundle supplied for email use and the login form.
        authConfig.setUsesEmail(false);
        authConfig.setLoginEnabled(false);

        View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        loginContainer = v.findViewById(R.id.auth_login);
        usernameInput = (EditText) v.findViewById(R.id.login_username_input);
        passwordInput = (EditText) v.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
        loginButton = (Button) v.findViewById(R.id.auth_login_button);
        signupButton = (Button) v.findViewById(R.id.auth_signup_button);
        facebookLoginButton = (Button) v.findViewById(R.id.facebook_login);
        twitterLoginButton = (Button) v.findViewById(R.id.twitter_login);
        googleLoginButton = (Button) v.findViewById(R.id.google_login);

        if (appLogo != null && authConfig.logo != null) {
            appLogo.setImageResource(authConfig.logo);
        }

        // The config flag is tested first, so the layout check and its warning lookups run only
        // for a feature that is switched on.
        boolean isLoginVisible = getLoginEnabled(authConfig);
        if (isLoginVisible) {
            isLoginVisible = getLoginDisplayedProperly();
        }
        if (isLoginVisible) {
            loginContainer.setVisibility(View.VISIBLE);
            if (authConfig.usesEmail()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }
            // Checks the username before the password, so with both fields empty only the username
            // (or email) toast appears.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    if (username.length() == 0) {
                        if (authConfig.usesEmail()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    }
                }
            });

            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSignupRequested();
                }
            });

            if (authConfig.loginHelpText != null) {
                loginHelpButton.setText(authConfig.loginHelpText);
            }
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is created here and handed to the host's loading listener.
                    loadingListener.onLoadingStart(ProgressDialog.show(getActivity(), "Loading...", "Signing In..."));
                }
            });
        }

        boolean isFacebookLoginVisible = getFacebookLoginEnabled(authConfig);
        if (isFacebookLoginVisible) {
            isFacebookLoginVisible = getFacebookLoginDisplayedProperly();
        }
        if (isFacebookLoginVisible) {
            facebookLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.facebookLoginButtonText != null) {
                facebookLoginButton.setText(authConfig.facebookLoginButtonText);
            }
            facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingListener.onLoadingStart(ProgressDialog.show(getActivity(), "Loading...", "Signing In..."));
                }
            });
        }

        boolean isTwitterLoginVisible = getTwitterLoginEnabled(authConfig);
        if (isTwitterLoginVisible) {
            isTwitterLoginVisible = getTwitterLoginDisplayedProperly();
        }
        if (isTwitterLoginVisible) {
            twitterLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.twitterLoginButtonText != null) {
                twitterLoginButton.setText(authConfig.twitterLoginButtonText);
            }
            twitterLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingListener.onLoadingStart(ProgressDialog.show(getActivity(), "Loading...", "Signing In..."));
                }
            });
        }

        boolean isGoogleLoginVisible = getGoogleLoginEnabled(authConfig);
        if (isGoogleLoginVisible) {
            isGoogleLoginVisible = getGoogleLoginDisplayedProperly();
        }
        if (isGoogleLoginVisible) {
            googleLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.googleLoginButtonText != null) {
                googleLoginButton.setText(authConfig.googleLoginButtonText);
            }
            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingListener.onLoadingStart(ProgressDialog.show(getActivity(), "Loading...", "Signing In..."));
                    // connect() reports back through onConnected or onConnectionFailed, not
                    // through a return value.
                    googleApiClient.connect();
                }
            });
        }

        return v;
    }

    private boolean getLoginEnabled(AuthConfig config) {
        // loginEnabled is a Boolean, so the null test comes first; null counts as disabled instead
        // of throwing on unboxing.
        return config.loginEnabled != null && config.loginEnabled;
    }

    // The warning texts are looked up but not shown anywhere.
    private boolean getLoginDisplayedProperly() {
        if (usernameInput == null) {
            getString(R.string.auth_login_warning_layout_missing_username_field);
        }
        if (passwordInput == null) {
            getString(R.string.auth_login_warning_layout_missing_password_field);
        }
        if (loginButton == null) {
            getString(R.string.auth_login_warning_layout_missing_login_button);
        }
        if (signupButton == null) {
            getString(R.string.auth_login_warning_layout_missing_signup_button);
        }
        if (loginHelpButton == null) {
            getString(R.string.auth_login_warning_layout_missing_login_help_button);
        }
        // All five widgets must be present; a single missing view disables the whole
        // username/password form.
        boolean result = usernameInput != null && passwordInput != null && loginButton != null
                && signupButton != null && loginHelpButton != null;
        if (!result) {
            getString(R.string.auth_login_warning_disabled_username_password_login);
        }
        return result;
    }

    private boolean getFacebookLoginEnabled(AuthConfig config) {
        return config.facebookLoginEnabled != null && config.facebookLoginEnabled;
    }

    private boolean getFacebookLoginDisplayedProperly() {
        // Returns false only when the layout lacks the button, which keeps the Facebook branch in
        // onCreateView from touching a null view.
        if (facebookLoginButton == null) {
            getString(R.string.auth_login_warning_disabled_facebook_login);
            return false;
        }
        return true;
    }

    private boolean getTwitterLoginEnabled(AuthConfig config) {
        return config.twitterLoginEnabled != null && config.twitterLoginEnabled;
    }

    private boolean getTwitterLoginDisplayedProperly() {
        if (twitterLoginButton == null) {
            getString(R.string.auth_login_warning_disabled_twitter_login);
            return false;
        }
        return true;
    }

    private boolean getGoogleLoginEnabled(AuthConfig config) {
        return config.googleLoginEnabled != null && config.googleLoginEnabled;
    }

    private boolean getGoogleLoginDisplayedProperly() {
        if (googleLoginButton == null) {
            getString(R.string.auth_login_warning_disabled_google_login);
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement all three interfaces; each field is assigned only after its
        // check passes, so a failure leaves the later listeners unset.
        if (!(activity instanceof LoginFragmentListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthLoginFragmentListener");
        }
        listener = (LoginFragmentListener) activity;

        if (!(activity instanceof AuthLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (AuthLoginSuccessListener) activity;

        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        loadingListener = (AuthLoadingListener) activity;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The loaded people result is delivered to onResult on this fragment.
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);

        // A new task is started on every connection, including reconnects after a suspension or a
        // resolved error.
        new GoogleLoginTask().execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected at once, which leads back to onConnected and
        // another GoogleLoginTask.
        googleApiClient.connect();
    }

    @Override
    public void onResult(Result loadResult) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures without a resolution, or arriving while one is pending, fall through with no
        // action here.
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    // Request code 0 is the value onEventMainThread checks for.
                    getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(), 0, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (b.a.a.c_2.a().b(this)) {
            b.a.a.c_2.a().c(this);
        }
        super.onDestroy();
    }

    public void onEventMainThread(AuthEvent e) {
        // Request code 0 matches the code used in onConnectionFailed; events with other codes are
        // ignored.
        if (e.requestCode == 0) {
            if (e.resultCode != Activity.RESULT_OK) {
                hasAttemptedSignIn = false;
            }
            // Cleared regardless of the result, so a later failure can start a new resolution.
            resolvingError = false;
            // Reconnects only when the client is not already connected.
            if (!googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }
    }

    /**
     * Runs the token fetch and server login through BackgroundTask, then reports the outcome on
     * the fragment's activity.
     */
    private final class GoogleLoginTask extends BackgroundTask {
        /**
         * Assigned in retrieveIdToken and read in onPostExecute; it stays null if the person
         * lookup or any call before login throws.
         */
        private LoginResponse loginResponse;
        /**
         * Appended to "audience:server:client_id:" to form the scope string for
         * GoogleAuthUtil.getToken.
         */
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // If loginResponse was never assigned, this access throws and the catch below
                // shows the "failed" toast instead.
                Toast.makeText(getActivity(), loginResponse.result, Toast.LENGTH_LONG).show();

                // The comparison is exact and case-sensitive; any other value, such as "success",
                // takes the failure toast.
                if (loginResponse.result.equals("SUCCESS")) {
                    appContext.session.token = loginResponse.token;
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected final Object doInBackground() {
            // The token string returned here becomes the result argument of onPostExecute, which
            // relies on loginResponse instead.
            return retrieveIdToken();
        }

        private String retrieveIdToken() {
            // A null person returns null at once, leaving loginResponse unset.
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            if (currentPerson == null) {
                return null;
            } else {
                String displayName = currentPerson.getDisplayName();
                currentPerson.getImage();
                currentPerson.getUrl();
                // Both email and accountName come from the same getAccountName call, so the
                // request's email is the Google account name.
                String email = Plus.AccountApi.getAccountName(googleApiClient);

                String accountName = Plus.AccountApi.getAccountName(googleApiClient);
                Account googleAccount = new Account(accountName, "com.google");
                // With a serverClientId of "X" the scope becomes "audience:server:client_id:X",
                // the form GoogleAuthUtil uses to request an ID token for that server client.
                String scopes = "audience:server:client_id:" + this.serverClientId;
                String idToken = "";
                try {
                    idToken = GoogleAuthUtil.getToken(getActivity(), googleAccount, scopes);
                    LoginRequest request = new LoginRequest();
                    request.requestId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                    request.provider = "GOOGLE";
                    request.idToken = idToken;
                    request.displayName = displayName;
                    request.email = email;
                    request.clientId = this.clientId;

                    // Runs only after getToken succeeds, so the server never receives an empty
                    // token from this path.
                    loginResponse = appContext.session.authService.login(request);
                } catch (IOException e) {
                    Log.e("AuthLogin", "Error retrieving ID token.", e);
                } catch (GoogleAuthException e) {
                    Log.e("AuthLogin", "Error retrieving ID token.", e);
                } catch (Exception e) {
                    Log.e("AuthLogin", "Error retrieving ID token.", e);
                }
                return idToken;
            }
        }
    }
}
