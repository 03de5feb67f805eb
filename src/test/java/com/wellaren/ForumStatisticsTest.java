/*
 * Checks the forum statistics screen against the stub server, whose data each test edits before
 * the screen loads. open builds the activity from an intent carrying a module id. loaded then
 * blocks until the load ends in either the stats card or the empty view, so every assertion sees a
 * finished load. values reads the value text of each card row after the header, so tests can
 * compare the shown counts as a plain list.
 */
package com.wellaren;

import static com.wellaren.ForumAccountTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.facebook.advanced.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest extends ServerTestBase {
    /**
     * The cast holds only while the manifest names ApplicationContext as the application class;
     * tests reach the theme, session and credential store through it.
     */
    final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    static ForumStatisticsActivity open(long moduleId) throws InterruptedException {
        Intent intent = new Intent().putExtra("ARG_MODULE_ID", moduleId);
        return loaded(Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get());
    }

    static ForumStatisticsActivity loaded(ForumStatisticsActivity activity) throws InterruptedException {
        // Either view becoming visible ends the wait, so success and failure both return; if
        // neither shows within ten seconds the test fails.
        waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    static List<String> values(Activity activity) {
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        List<String> values = new ArrayList<>();
        // Child 0 is the header row, which has no row_value, so the loop starts at 1; value index
        // i therefore belongs to card child i + 1.
        for (int i = 1; i < card.getChildCount(); i++) {
            values.add(((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void theStatisticsRowShowsEachSentCountInOrder() throws Exception {
        data.setProperty("forum.1.threads", "12000,345");
        // Without the guest count the card below holds four values, so counts the server does not
        // send get no row.
        data.remove("forum.1.guestsOnline");
        // Set before the screen opens so the header title takes the dark theme's title color
        // checked at the end.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        MainActivity main = ForumAccountTest.open();
        ViewGroup forumCard = main.findViewById(R.id.card_forum);
        // Uses the position of "Statistics" among the card's texts as a child index, which holds
        // only while texts gives one entry per child in child order.
        forumCard.getChildAt(texts(main, R.id.card_forum).indexOf("Statistics")).performClick();
        // Robolectric records the started intent instead of launching it, so building the activity
        // from it checks the extras MainActivity really sends.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ForumStatisticsActivity statistics = loaded(Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get());
        // Five labels but four values: the leading "Statistics" is the header's text.
        assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members"),
                texts(statistics, R.id.card_statistics_stats));
        assertEquals(Arrays.asList("2", "12,345", "2", "1"), values(statistics));
        TextView title = statistics.findViewById(R.id.card_header_title);
        assertEquals(statistics.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
    }

    @Test
    public void noCountShowsTheEmptyView() throws Exception {
        // stringPropertyNames returns a set not backed by data, so removing keys inside the loop
        // does not disturb the iteration.
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("forum.1.user.") || key.equals("forum.1.threads") || key.equals("forum.1.guestsOnline")) {
                data.remove(key);
            }
        }
        ForumStatisticsActivity statistics = open(1);
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void aLongValueIsCutAndATapToastsItWhole() throws Exception {
        data.setProperty("forum.1.guestsOnline", "1234567890123456789");
        ForumStatisticsActivity statistics = open(1);
        // Index 5 is the sixth value; grouped in full it is 25 characters, and the row keeps the
        // first 19, "1,234,567,890,123,4", plus "...".
        assertEquals("1,234,567,890,123,4...", values(statistics).get(5));
        ViewGroup card = statistics.findViewById(R.id.card_statistics_stats);
        // Child 6 holds value index 5, one further on because of the header.
        card.getChildAt(6).performClick();
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerFailureShowsTheEmptyViewWithItsMessage() throws Exception {
        // Module 2 answers with an error whose message is toasted, and the empty view shows as
        // well.
        ForumStatisticsActivity restricted = open(2);
        assertEquals(View.VISIBLE, restricted.findViewById(R.id.empty).getVisibility());
        assertEquals("Sign in to see the statistics of this forum", ShadowToast.getTextOfLatestToast());

        // Clearing the toast record makes the assertNull below about the unreachable load alone.
        ShadowToast.reset();
        // With no server the load gets no message, so it ends in the empty view without a toast;
        // stopServer runs again after the test.
        stopServer();
        ForumStatisticsActivity unreachable = open(1);
        assertEquals(View.VISIBLE, unreachable.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshIsIgnoredDuringALoadAndResult111Reloads() throws Exception {
        ForumStatisticsActivity statistics = open(1);
        // Invalidating the menu and idling until it exists lets the test read the refresh icon and
        // click items.
        statistics.invalidateOptionsMenu();
        waitFor(() -> shadowOf(statistics).getOptionsMenu() != null);
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(statistics).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        Fragment fragment = statistics.getFragmentManager().findFragmentById(android.R.id.content);
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        // loadTask reads the fragment's private field by reflection; comparing references shows
        // whether a new task replaced it.
        Object running = loadTask(fragment);
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        // No looper pass runs between the two clicks, so the second must leave the first click's
        // task in place.
        assertTrue(running == loadTask(fragment));

        data.setProperty("forum.1.guestsOnline", "5");
        // Even a cancelled result with request code 111 and no data starts a new load, which picks
        // up the guest count changed just above.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        assertTrue(running != loadTask(fragment));
        waitFor(() -> values(statistics).contains("5"));
    }

    @Test
    public void theOnlineCountsShowASignedInSession() throws Exception {
        ForumAccount account = app.forumSession.getAccount(1);
        app.credentialStore.setUserName(account, "alice");
        app.credentialStore.setPassword(account, "wonderland");
        // Running the main screen with the stored credentials signs the account in before the
        // statistics load.
        ForumAccountTest.open();
        assertTrue(account.isSignedIn());
        assertEquals(Arrays.asList("4", "62", "2", "1", "4", "3"), values(open(1)));
    }
}
