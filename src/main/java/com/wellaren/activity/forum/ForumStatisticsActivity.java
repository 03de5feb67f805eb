/*
 * Shows a ForumStatisticsFragment in the content frame under the themed action bar, and passes
 * this activity's intent extras, ARG_MODULE_ID among them, as the fragment's arguments.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

public class ForumStatisticsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.themeManager.theme.ActionBarBgColor)));
        ForumStatisticsFragment fragment = new ForumStatisticsFragment();
        fragment.setArguments(getIntent().getExtras());
        // replace keeps a single statistics fragment in the frame, even when onCreate runs again.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
