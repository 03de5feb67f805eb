/*
 * Collects account details, checks them on the device and creates the account through the auth
 * service. newInstance copies the configuration Bundle and adds an optional prefilled username and
 * password, which onCreateView reads back into the inputs. In email mode the username field
 * doubles as the email and the separate email field is hidden. onClick checks the fields in a
 * fixed order and shows a toast for the first failure; when all pass, signup runs a BackendTask
 * whose success calls the host's onLoginSuccess.
 */
package com.wellaren.auth.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.api.AuthService;
import com.wellaren.fragment.BaseFragment;
import com.facebook.advanced.search.R;

public final class SignupFragment extends BaseFragment implements View.OnClickListener  {

    /**
     * Argument keys that carry the prefilled username and password from newInstance to
     * onCreateView.
     */
    private static final String USERNAME = "com.parse.ui.AuthSignupFragment.USERNAME";
    private static final String PASSWORD = "com.parse.ui.AuthSignupFragment.PASSWORD";
    /**
     * Used when the configuration gives no minPasswordLength.
     */
    private static final int DEFAULT_MIN_PASSWORD_LENGTH = 6;

    private AuthConfig authConfig;
    private AuthLoginSuccessListener loginSuccessListener;

    private Button createAccountButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;

    private int minPasswordLength;

    public static SignupFragment newInstance(Bundle configOptions, String username, String password) {
        SignupFragment signupFragment = new SignupFragment();
        // The copy keeps the caller's Bundle free of the two extra keys.
        Bundle args = new Bundle(configOptions);
        args.putString(USERNAME, username);
        args.putString(PASSWORD, password);
        signupFragment.setArguments(args);
        return signupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle configOptions = getArguments();
        authConfig = AuthConfig.fromBundle(configOptions, getActivity());
        // Resolved on every onCreateView, so onClick always compares against the value from the
        // current arguments.
        minPasswordLength = DEFAULT_MIN_PASSWORD_LENGTH;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength;
        }

        // Either value is null when newInstance was given null for it.
        String username = configOptions.getString(USERNAME);
        String password = configOptions.getString(PASSWORD);

        View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        nameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) v.findViewById(R.id.create_account);

        usernameInput.setText(username);
        passwordInput.setText(password);

        if (appLogo != null && authConfig.logo != null) {
            appLogo.setImageResource(authConfig.logo);
        }

        if (authConfig.usesEmail()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The email and name fields are optional in the layout, so each is null-checked before
            // use.
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.createAccountButtonText != null) {
            createAccountButton.setText(authConfig.createAccountButtonText);
        }
        createAccountButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Unlike the login screen, the host need not implement LoginFragmentListener here; it must
        // implement the success and loading listeners or IllegalArgumentException is thrown.
        if (!(activity instanceof AuthLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (AuthLoginSuccessListener) activity;

        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        this.loadingListener = (AuthLoadingListener) activity;
    }

    @Override
    public void onClick(View view) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgain = confirmPasswordInput.getText().toString();
        // email and name stay null when there is no field for them, which skips their emptiness
        // checks below.
        String email = null;
        if (authConfig.usesEmail()) {
            // In email mode the username text is used as the email, so the email check below
            // repeats the username check.
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }
        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }

        // Only the first failing check shows a toast; for example, username "ann", password "abc"
        // and the default minimum of 6 stop at the length check.
        if (username.length() == 0) {
            if (authConfig.usesEmail()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // The minimum is passed both as the plural quantity and as the format argument, so 6
            // selects the plural form and also fills in the number.
            showToast(getResources().getQuantityString(
                    R.plurals.auth_password_too_short_toast,
                    minPasswordLength,
                    minPasswordLength));
        } else if (passwordAgain.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(passwordAgain)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // Selects and focuses the confirmation so the user can retype it at once.
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        } else {
            // Reached only when every check has passed; blank email or name fields that exist in
            // the layout stop before this.
            signup(username, password, email, name);
        }
    }

    /**
     * Creates the account on the sign-in backend. A refusal, such as a user name already taken,
     * is shown with the backend's message.
     */
    private void signup(final String username, final String password, final String email, final String name) {
        new BackendTask() {
            @Override
            protected void call(AuthService authService) throws Exception {
                authService.signup(username, password, email, name);
            }

            @Override
            protected void onSuccess() {
                // The host is told of success only after the service call returns without
                // throwing.
                loginSuccessListener.onLoginSuccess();
            }
        }.execute();
    }
}
