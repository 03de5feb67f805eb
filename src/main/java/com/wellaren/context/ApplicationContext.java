/*
 * Builds the app's shared services once, when the process starts, each from a string in resources:
 * the sign-in Session, the ThemeManager, the ForumSession and the CredentialStore. Screens reach
 * them by casting getApplicationContext() to this class, which only works while this class is the
 * manifest's application.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.api.AuthService;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumSession;
import com.wellaren.manager.Session;
import com.wellaren.manager.ThemeManager;
import com.facebook.advanced.search.R;

/**
 * The app's shared parts, built once from the settings in res/values/settings.xml.
 */
public class ApplicationContext extends Application {
    public Session session;
    public ThemeManager themeManager;
    public ForumSession forumSession;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new Session(new AuthService(getString(R.string.auth_server_url)));
        themeManager = new ThemeManager(getString(R.string.theme_primary_bg), getString(R.string.theme_action_bar_bg));
        forumSession = new ForumSession(getString(R.string.forum_server_url));
        credentialStore = new CredentialStore(this);
    }

    /**
     * The screens start activities through this context, which is not an activity: each starts in
     * a new task.
     */
    @Override
    public void startActivity(Intent intent) {
        // addFlags changes and returns the caller's own Intent, so the flag stays on it after the
        // call.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
