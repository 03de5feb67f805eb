/*
 * Shows one forum module's account screen. onCreate paints the action bar from the shared theme,
 * then refresh puts a new ForumAccountFragment, given the module id from resources, into the
 * content frame. Sign-in and sign-up screens started from here report back through
 * onActivityResult, and a RESULT_OK from either runs refresh again so the account is redrawn.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.facebook.advanced.search.R;

/**
 * The launcher: the account screen of the forum module named in the settings.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException unless ActionBarBgColor is a color
        // string such as "#FFEB3B", so the theme value must parse before this screen opens.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.themeManager.theme.ActionBarBgColor)));
        refresh();
    }

    /** Redraws the screen with a fresh fragment. */
    public void refresh() {
        Bundle arguments = new Bundle();
        // The int resource is widened to long; the tests expect module 1 here.
        arguments.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        Fragment shown = getFragmentManager().findFragmentById(android.R.id.content);
        if (shown != null) {
            // Removed in a transaction of its own, before the new fragment looks up its cards
            // through the activity.
            getFragmentManager().beginTransaction().remove(shown).commit();
            // executePendingTransactions runs that removal now, instead of on a later pass of the
            // main loop.
            getFragmentManager().executePendingTransactions();
        }
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /** Sign-in (3) and sign-up (7) were started here; a success redraws the account. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            refresh();
        }
    }
}
