/*
 * A tap reads the two fields and runs a BackgroundTask, which sets them as the shared
 * ForumSession's credentials and signs in to the module named in the intent. Back on the main
 * thread, an error is shown as a toast and the form stays open. On success the same pair is copied
 * into the CredentialStore for that module's account before the activity finishes.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.facebook.advanced.search.R;

/**
 * Signs in to the forum module ARG_MODULE_ID and, on success, stores the credentials and returns
 * RESULT_OK.
 */
public class ForumSignInActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.forum_sign_in_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final ApplicationContext context = (ApplicationContext) getApplicationContext();
        // Without the extra the module id is 0, so the caller must put ARG_MODULE_ID on the
        // intent.
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        final String userName = ((EditText) findViewById(R.id.forum_user_name)).getText().toString();
        final String password = ((EditText) findViewById(R.id.forum_password)).getText().toString();
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // signIn sends whatever credentials the session holds, so they must be set
                    // first. Its false result for missing credentials cannot happen here, because
                    // both strings come from toString and are never null.
                    context.forumSession.setCredentials(userName, password);
                    context.forumSession.signIn(moduleId);
                    return null;
                } catch (Exception ex) {
                    // Refused credentials are not kept for the next load.
                    context.forumSession.setCredentials(null, null);
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object error) {
                if (error != null) {
                    // For a refusal this is the server's own message, as Http.call throws it.
                    Toast.makeText(ForumSignInActivity.this, ((Exception) error).getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // getAccount returns the ForumAccount that signIn just filled, so the credentials
                // are stored under this module's id.
                ForumAccount account = context.forumSession.getAccount(moduleId);
                context.credentialStore.setUserName(account, userName);
                context.credentialStore.setPassword(account, password);
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }
}
