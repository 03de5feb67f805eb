/*
 * Exercises the sign-in screen's login fragment against the stub server, with Google accounts
 * faked through Robolectric's AccountManager shadow. The tests check which buttons an options
 * bundle shows. A token the backend accepts must set the session token and finish the activity,
 * while a refused one leaves both as they were. A missing account must start exactly one
 * resolution request whose result retries. The last test checks what the fragment demands of its
 * host and what changes on destroy.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.auth.login.LoginFragment;
import com.wellaren.context.ApplicationContext;
import com.facebook.advanced.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {
    /**
     * addGoogleAccount stores the token under this exact string, so only a request for the same
     * token type finds it.
     */
    static final String SCOPE = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    static void addGoogleAccount(String email, String token) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(email, "com.google");
        // The shadow puts the account on the simulated device, so the login finds one without any
        // account setup flow.
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "displayName", "Ann Lee");
        accounts.setAuthToken(account, SCOPE, token);
    }

    static AuthActivity open() {
        return Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    @Test
    public void opensWithTheLogoAndTheConfiguredButtons() {
        AuthActivity auth = open();
        assertEquals(R.drawable.app_logo, shadowOf(((ImageView) auth.findViewById(R.id.app_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.google_login).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.auth_login).getVisibility());
        auth.findViewById(R.id.google_login).performClick();
        // Read straight after the click with no looper pass, so the click itself must show the
        // progress dialog.
        assertEquals("Signing In...", shadowOf((android.app.ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage());

        Bundle options = new Bundle();
        options.putBoolean("twitterLoginEnabled", true);
        options.putString("twitterLoginButtonText", "Tweet in");
        // commitNow swaps the fragment at once, so its views can be looked up on the next line.
        auth.getFragmentManager().beginTransaction().replace(android.R.id.content, LoginFragment.newInstance(options)).commitNow();
        assertEquals("Tweet in", ((Button) auth.findViewById(R.id.twitter_login)).getText().toString());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.twitter_login).getVisibility());
        // A bundle that only enables Twitter leaves the Google button hidden.
        assertEquals(View.GONE, auth.findViewById(R.id.google_login).getVisibility());
    }

    @Test
    public void googleSignInWithTheDevicesAccountSetsTheSessionToken() throws Exception {
        addGoogleAccount("ann@example.com", "token-ann-1");
        AuthActivity auth = open();
        auth.findViewById(R.id.google_login).performClick();
        // A finished activity marks a completed sign-in, after which the session token is checked.
        waitFor(auth::isFinishing);
        assertNotNull(app.session.token);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusingBackendToastsFailed() throws Exception {
        // The stub server refuses this token, and the test follows that through the toasts and the
        // untouched session.
        addGoogleAccount("ann@example.com", "forged");
        AuthActivity auth = open();
        auth.findViewById(R.id.google_login).performClick();
        waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        // showedToast searches every toast shown, needed because "failed" is the latest and the
        // backend's code came before it.
        assertTrue(ShadowToast.showedToast("INVALID_TOKEN"));
        assertNull(app.session.token);
        assertFalse(auth.isFinishing());
    }

    @Test
    public void withoutAnAccountTheResolutionRunsOnceAndItsResultReconnects() throws Exception {
        AuthActivity auth = open();
        auth.findViewById(R.id.google_login).performClick();
        waitFor(() -> shadowOf(auth).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest resolution = shadowOf(auth).getLastIntentSenderRequest();
        // Request code 0 is what the result delivered below must carry to reconnect.
        assertEquals(0, resolution.requestCode);
        auth.findViewById(R.id.google_login).performClick();
        // One looper pass gives a second resolution the chance to start; assertSame proves none
        // did.
        waitFor(() -> true);
        assertSame(resolution, shadowOf(auth).getLastIntentSenderRequest());

        addGoogleAccount("ann@example.com", "token-ann-1");
        // The account exists before the result arrives, so the retry finds it and signs in.
        shadowOf(auth).callOnActivityResult(0, Activity.RESULT_OK, null);
        waitFor(auth::isFinishing);
        assertNotNull(app.session.token);
    }

    @Test
    public void aHostWithoutTheListenersIsRejectedAndTheBusIsLeftOnDestroy() {
        // A bare Activity offers none of the listeners the fragment requires; commitNow attaches
        // synchronously, so the IllegalArgumentException surfaces inside the try and fail() runs
        // only when it is missing.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            plain.getFragmentManager().beginTransaction().add(LoginFragment.newInstance(new Bundle()), "login").commitNow();
            fail();
        } catch (IllegalArgumentException expected) {
        }

        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        Fragment login = controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        // The same call must give true while the activity lives and false after
        // controller.destroy().
        assertTrue(b.a.a.c_2.a().b(login));
        controller.destroy();
        assertFalse(b.a.a.c_2.a().b(login));
    }
}
