/*
 * Tests the signup and password-help fragments hosted in the sign-in activity. show swaps a
 * fragment into the activity's content at once, type and text set and read fields directly, and
 * submit checks that a create-account click gave exactly one toast. Local validation is checked
 * straight after a click. Actions that reach the stub server are awaited with waitFor.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.auth.login.LoginHelpFragment;
import com.wellaren.auth.login.SignupFragment;
import com.facebook.advanced.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupAndHelpTest extends ServerTestBase {

    static AuthActivity show(Fragment fragment) {
        AuthActivity auth = LoginTest.open();
        // commitNow makes the fragment's views exist when show returns.
        auth.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return auth;
    }

    static void type(AuthActivity auth, int id, String text) {
        ((EditText) auth.findViewById(id)).setText(text);
    }

    static String text(AuthActivity auth, int id) {
        return ((TextView) auth.findViewById(id)).getText().toString();
    }

    /** Clicks create account and returns the one toast it showed. */
    static String submit(AuthActivity auth) {
        // Counting toasts around the click fails the test when a click shows none or several, and
        // ties the returned text to this click.
        int toasts = ShadowToast.shownToastCount();
        // No looper pass follows, so the toast must come from validation the click runs
        // synchronously.
        auth.findViewById(R.id.create_account).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    static AuthActivity fillSignup(String userName) {
        // The name and "secret1" prefill the form, and the typed fields complete input that passes
        // every local check.
        AuthActivity auth = show(SignupFragment.newInstance(new Bundle(), userName, "secret1"));
        type(auth, R.id.signup_confirm_password_input, "secret1");
        type(auth, R.id.signup_email_input, "joe@example.com");
        type(auth, R.id.signup_name_input, "Joe");
        return auth;
    }

    @Test
    public void signupIsPrefilledAndTakesTheEmailModeFromTheConfig() {
        AuthActivity auth = show(SignupFragment.newInstance(new Bundle(), "joe", "secret1"));
        assertEquals("joe", text(auth, R.id.signup_username_input));
        assertEquals("secret1", text(auth, R.id.signup_password_input));
        // Requesting signup again shows a form without the prefilled name; the change is queued,
        // hence executePendingTransactions.
        auth.onSignupRequested();
        auth.getFragmentManager().executePendingTransactions();
        assertEquals("", text(auth, R.id.signup_username_input));

        Bundle emailMode = new Bundle();
        emailMode.putBoolean("usesEmail", true);
        // In email mode the user name field takes the email, so the separate email field is
        // hidden.
        auth = show(SignupFragment.newInstance(emailMode, null, null));
        EditText userName = auth.findViewById(R.id.signup_username_input);
        assertEquals("Email", userName.getHint().toString());
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, userName.getInputType());
        assertEquals(View.GONE, auth.findViewById(R.id.signup_email_input).getVisibility());
    }

    @Test
    public void signupValidatesInOrderWithOneToastAClick() {
        AuthActivity auth = show(SignupFragment.newInstance(new Bundle(), null, null));
        // Each message appears only once the field before it is filled: user name, password,
        // length, confirmation, match, email, name.
        assertEquals("Please enter a user name", submit(auth));
        type(auth, R.id.signup_username_input, "joe");
        assertEquals("Please enter a password", submit(auth));
        type(auth, R.id.signup_password_input, "short");
        // "short" has five characters, one below the minimum of six.
        assertEquals("The password must be at least 6 characters long", submit(auth));
        type(auth, R.id.signup_password_input, "secret1");
        assertEquals("Please re-enter your password", submit(auth));
        type(auth, R.id.signup_confirm_password_input, "secret2");
        assertEquals("The passwords do not match", submit(auth));
        EditText confirm = auth.findViewById(R.id.signup_confirm_password_input);
        assertTrue(confirm.hasFocus());
        // After a mismatch the confirmation field gets focus with all seven characters of
        // "secret2" selected.
        assertEquals(7, confirm.getSelectionEnd() - confirm.getSelectionStart());
        type(auth, R.id.signup_confirm_password_input, "secret1");
        assertEquals("Please enter your email", submit(auth));
        type(auth, R.id.signup_email_input, "joe@example.com");
        assertEquals("Please enter your name", submit(auth));
    }

    @Test
    public void validSignupCreatesTheAccountAndATakenNameIsRefused() throws Exception {
        AuthActivity auth = fillSignup("joe");
        auth.findViewById(R.id.create_account).performClick();
        waitFor(auth::isFinishing);
        // The server wrote the new account into the shared data object, so its email is readable
        // here.
        assertEquals("joe@example.com", data.getProperty("account.joe.email"));

        AuthActivity again = fillSignup("joe");
        again.findViewById(R.id.create_account).performClick();
        // The refusal comes from the server, so the test waits for the toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The user name joe is already taken", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void passwordHelpSendsTheEmailThenLeadsBackToTheLogin() throws Exception {
        AuthActivity auth = show(LoginHelpFragment.newInstance(new Bundle()));
        auth.findViewById(R.id.login_help_submit).performClick();
        // An empty email is refused before any request, so the toast is checked without waiting.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

        type(auth, R.id.login_help_email_input, "nobody@example.com");
        auth.findViewById(R.id.login_help_submit).performClick();
        // An unknown address toasts the server's answer and keeps the form for another try.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("No account"));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.login_help_email_input).getVisibility());

        type(auth, R.id.login_help_email_input, "dave@example.com");
        auth.findViewById(R.id.login_help_submit).performClick();
        // Once the email is sent the input hides, the instructions change and the button leads
        // back.
        waitFor(() -> auth.findViewById(R.id.login_help_email_input).getVisibility() == View.GONE);
        assertEquals(auth.getString(R.string.auth_login_help_email_sent), text(auth, R.id.login_help_instructions));
        assertEquals("Back to sign in", text(auth, R.id.login_help_submit));

        auth.findViewById(R.id.login_help_submit).performClick();
        // The click queues the fragment change; running it shows the login fragment with its
        // Google button again.
        auth.getFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.google_login).getVisibility());
    }
}
