/*
 * Robolectric tests of the forum account screen. Each test opens MainActivity or hosts a
 * ForumAccountFragment against the server and data from ServerTestBase. It then checks the rows of
 * the account and forum cards, the intents a tap starts, the stored credentials and the options
 * menu. Screens load in the background, so the tests wait with waitFor before they assert, and
 * they expect the forum module id from resources to be 1.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumAccount;
import com.facebook.advanced.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest extends ServerTestBase {
    /**
     * The application instance the screens also use, so tests can seed or read its
     * CredentialStore, ForumSession and theme directly.
     */
    final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * Child 0 of a card is its header, read through card_header_title, and every later child is a
     * row, read through row_label. An account card with two rows gives ["Account", "Sign in",
     * "Sign up"].
     */
    static List<String> texts(Activity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    static MainActivity open() throws InterruptedException {
        // setup takes the activity through create, start and resume. The forum card becomes
        // visible only after the fragment's background load, so waiting for it keeps tests from
        // reading half-built cards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return main;
    }

    void storeCredentials(String userName, String password) {
        // Saved for module 1 before the screen opens; the tests that call this expect the screen
        // to open signed in.
        ForumAccount account = app.forumSession.getAccount(1);
        app.credentialStore.setUserName(account, userName);
        app.credentialStore.setPassword(account, password);
    }

    void tapRow(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        // A label's index in texts is also its child index, because texts puts child i at position
        // i. A label that is not shown gives -1, and getChildAt then returns null.
        card.getChildAt(texts(activity, cardId).indexOf(label)).performClick();
    }

    @Test
    public void opensSignedOutWithTheForumsRows() throws Exception {
        MainActivity main = open();
        // Signed out with the default flags, the account card offers sign-in and sign-up, and the
        // forum card shows People.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(main, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(main, R.id.card_forum));
        tapRow(main, R.id.card_account, "Sign up");
        // MainActivity starts sign-up for a result, so the intent is read from the activity's
        // shadow, not the application's.
        Intent signUp = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignUpActivity.class.getName(), signUp.getComponent().getClassName());
    }

    @Test
    public void signUpAndPeopleRowsFollowTheForumsFlagsInTheDarkTheme() throws Exception {
        // Turning both flags off drops the Sign up and People rows. DARK is set before open so
        // that the screen is built with the dark layouts.
        data.setProperty("forum.1.config.signUpFlag", "0");
        data.setProperty("forum.1.config.peopleFlag", "0");
        app.themeManager.theme.PrimaryBgColor = "DARK";
        MainActivity main = open();
        assertEquals(Arrays.asList("Account", "Sign in"), texts(main, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(main, R.id.card_forum));
        TextView title = main.findViewById(R.id.card_header_title);
        assertEquals(main.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
    }

    @Test
    public void signInStoresCredentialsAndShowsTheUser() throws Exception {
        MainActivity main = open();
        tapRow(main, R.id.card_account, "Sign in");
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
        // Built from the intent that MainActivity started, so the form gets the same
        // ARG_MODULE_ID.
        ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
        ((TextView) form.findViewById(R.id.forum_user_name)).setText("alice");
        ((TextView) form.findViewById(R.id.forum_password)).setText("wonderland");
        form.findViewById(R.id.forum_sign_in_button).performClick();
        // Sign-in runs on the background thread, so the test waits for the form to finish before
        // reading its result.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("alice", app.credentialStore.getUserName(app.forumSession.getAccount(1)));

        // Delivering RESULT_OK for the sign-in request reaches MainActivity.onActivityResult,
        // which runs refresh; the new fragment then loads the signed-in rows.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        waitFor(() -> texts(main, R.id.card_account).contains("alice"));
        assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), texts(main, R.id.card_account));
        com.facebook.drawee.view.SimpleDraweeView avatar = main.findViewById(R.id.card_header_ico);
        // The header image is expected to load the avatar path the server sent at sign-in.
        assertTrue(avatar.getController().request.uri.toString().endsWith("/files/avatar.png"));
    }

    @Test
    public void aWrongPasswordToastsTheServersMessage() throws Exception {
        // Opened directly for module 1, without MainActivity.
        Intent intent = new Intent().putExtra("ARG_MODULE_ID", 1L);
        ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((TextView) form.findViewById(R.id.forum_user_name)).setText("alice");
        ((TextView) form.findViewById(R.id.forum_password)).setText("wrong");
        form.findViewById(R.id.forum_sign_in_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's refusal message, which reaches it through Http.call and the
        // task's returned exception.
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // A refusal clears the session's credentials and stores nothing, so neither the
        // CredentialStore nor the account has a user.
        assertNull(app.credentialStore.getUserName(app.forumSession.getAccount(1)));
        assertFalse(app.forumSession.getAccount(1).isSignedIn());
    }

    @Test
    public void rowsOpenTheirScreensWithTheModule() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity main = open();
        tapRow(main, R.id.card_account, "Messages");
        // Rows start their screens through the application context, which adds
        // FLAG_ACTIVITY_NEW_TASK, so these intents are read from the application's shadow.
        Intent messages = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumMessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(1L, messages.getLongExtra("ARG_MODULE_ID", 0));
        tapRow(main, R.id.card_account, "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Profile carries the signed-in user's name and server id; the server data here gives that
        // user the id 17.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("17", profile.getStringExtra("ARG_USER_ID"));
        tapRow(main, R.id.card_forum, "Statistics");
        Intent statistics = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
    }

    @Test
    public void signOutAsksFirstAndYesSignsOut() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity main = open();
        tapRow(main, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels, so the user row and the stored credentials remain.
        assertEquals("alice", texts(main, R.id.card_account).get(0));
        assertEquals("alice", app.credentialStore.getUserName(app.forumSession.getAccount(1)));

        tapRow(main, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes signs out in the background. The test waits for the signed-out rows, then checks
        // that both the store and the session's userName are cleared.
        waitFor(() -> texts(main, R.id.card_account).contains("Sign in"));
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(main, R.id.card_account));
        assertNull(app.credentialStore.getUserName(app.forumSession.getAccount(1)));
        assertNull(app.forumSession.userName);
    }

    @Test
    public void signOutInAnotherHostReloadsTheCards() throws Exception {
        storeCredentials("alice", "wonderland");
        // A plain Activity hosts the fragment, so the reload after sign-out must come from the
        // fragment itself and not from MainActivity.refresh.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // commitNow attaches the fragment before the wait starts.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> texts(host, R.id.card_account).contains("Sign out"));
        tapRow(host, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(host, R.id.card_account).contains("Sign in"));
        assertNull(app.credentialStore.getUserName(app.forumSession.getAccount(1)));
    }

    @Test
    public void searchAndRefreshMenu() throws Exception {
        MainActivity main = open();
        // invalidateOptionsMenu asks for the menu to be rebuilt; it is read only once the shadow
        // holds one.
        main.invalidateOptionsMenu();
        waitFor(() -> shadowOf(main).getOptionsMenu() != null);
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        menu.findItem(R.id.menu_search).expandActionView();
        ((android.widget.SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("welcome", true);
        // Submitting the query starts the search through the application context, carrying the
        // query and the module id; the search view is then expected to have collapsed.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("welcome", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));
        assertFalse(menu.findItem(R.id.menu_search).isActionViewExpanded());

        // #FFEB3B is light (luminance about 0.87 by ColorUtils.getTextColor), so after the menu is
        // rebuilt the refresh icon is expected to switch to its black form.
        app.themeManager.theme.ActionBarBgColor = "#FFEB3B";
        main.invalidateOptionsMenu();
        waitFor(() -> shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId()
                == R.drawable.ic_refresh_black_24dp);
    }

    @Test
    public void searchIsHiddenWithoutGuestSearchWhenSignedOut() throws Exception {
        // With guest search off and nobody signed in, ForumAccount.isGuestSearchAllowed is false,
        // and the search item is expected to be hidden.
        data.setProperty("forum.1.config.guestSearchFlag", "0");
        MainActivity main = open();
        main.invalidateOptionsMenu();
        waitFor(() -> shadowOf(main).getOptionsMenu() != null);
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void aRefreshTapDuringALoadIsIgnoredAndResult111Reloads() throws Exception {
        MainActivity main = open();
        Fragment fragment = main.getFragmentManager().findFragmentById(android.R.id.content);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // loadTask returns the fragment's current load task as an object. Getting the same
        // reference after the second tap means that tap started no new load.
        Object running = loadTask(fragment);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        assertTrue(running == loadTask(fragment));
        // Result code 111 with RESULT_OK, delivered straight to the fragment, is expected to leave
        // a different load task in place.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        assertFalse(running == loadTask(fragment));
    }

    @Test
    public void anUnreachableServerIsLoggedAndShowsTheSignedOutCards() throws Exception {
        // With the server stopped, every request fails with an IOException. The cards fall back to
        // signed-out rows without Sign up and People, and the failure is logged under the
        // "Wellaren" tag that ErrorHandler.log uses.
        stopServer();
        MainActivity main = open();
        assertEquals(Arrays.asList("Account", "Sign in"), texts(main, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(main, R.id.card_forum));
        assertTrue(ShadowLog.getLogsForTag("Wellaren").size() > 0);
    }
}
