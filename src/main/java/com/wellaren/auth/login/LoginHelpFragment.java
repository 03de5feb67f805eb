/*
 * Collects an email address and asks the auth service to send a password reset for it, using one
 * button for two steps. The first click with a non-empty email runs resetPassword through a
 * BackendTask; its onSuccess swaps the instructions, hides the email field, relabels the button
 * and sets emailSent. Any later click calls the host's onLoginHelpSuccess. The host activity must
 * implement AuthLoadingListener and LoginHelpFragmentListener.
 */
package com.wellaren.auth.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.api.AuthService;
import com.wellaren.fragment.BaseFragment;
import com.facebook.advanced.search.R;

public final class LoginHelpFragment extends BaseFragment implements View.OnClickListener {
    private AuthConfig authConfig;

    private LoginHelpFragmentListener loginHelpListener;
    /**
     * Selects what the single submit button does: false sends the reset request, true returns to
     * login. It is set only by a successful request.
     */
    private boolean emailSent = false;

    private Button submitButton;
    private TextView instructionsText;
    private EditText emailInput;

    public interface LoginHelpFragmentListener {
        void onLoginHelpSuccess();
    }

    public static LoginHelpFragment newInstance(Bundle configOptions) {
        LoginHelpFragment loginHelpFragment = new LoginHelpFragment();
        loginHelpFragment.setArguments(configOptions);
        return loginHelpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());

        View v = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        instructionsText = (TextView) v.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
        submitButton = (Button) v.findViewById(R.id.login_help_submit);

        if (appLogo != null && authConfig.logo != null) {
            appLogo.setImageResource(authConfig.logo);
        }

        // The fragment itself handles the click, so onClick below serves the one submit button.
        submitButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws IllegalArgumentException when either interface is missing; the loading listener
        // is checked and assigned first.
        if (!(activity instanceof AuthLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        this.loadingListener = (AuthLoadingListener) activity;
        if (!(activity instanceof LoginHelpFragmentListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        loginHelpListener = (LoginHelpFragmentListener) activity;
    }

    @Override
    public void onClick(View v) {
        if (!emailSent) {
            String email = emailInput.getText().toString();

            // Only emptiness is checked; any non-empty text, well-formed address or not, is sent.
            if (email.length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
                submitLoginHelp();
            }
        } else {
            loginHelpListener.onLoginHelpSuccess();
        }
    }

    /**
     * Asks the sign-in backend to send a password-reset email to the entered address. On success
     * the screen says the email was sent and the button leads back to the login.
     */
    private void submitLoginHelp() {
        // Read again at submit time and declared final so the anonymous task can capture it.
        final String email = emailInput.getText().toString();
        new BackendTask() {
            @Override
            protected void call(AuthService authService) throws Exception {
                authService.resetPassword(email);
            }

            @Override
            protected void onSuccess() {
                instructionsText.setText(R.string.auth_login_help_email_sent);
                emailInput.setVisibility(View.GONE);
                submitButton.setText(R.string.auth_login_help_back_to_login);
                // Set after the view changes, so the next click goes to onLoginHelpSuccess instead
                // of sending another request.
                emailSent = true;
            }
        }.execute();
    }
}
