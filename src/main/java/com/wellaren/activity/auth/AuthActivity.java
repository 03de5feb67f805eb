/*
 * Hosts the sign-in flow in a single content frame. onCreate reads this activity's manifest
 * meta-data once and shows the login fragment with it. Each listener callback either swaps in the
 * next fragment with the same options or finishes the activity. Activity results are forwarded as
 * AuthEvents, and the latest progress dialog a fragment reports is kept so it can be dismissed
 * when the activity goes away.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellaren.auth.login.LoginFragment;
import com.wellaren.auth.login.LoginHelpFragment;
import com.wellaren.auth.login.SignupFragment;
import com.wellaren.model.AuthEvent;

/**
 * Hosts the sign-in screens, configured by this activity's meta-data in the manifest.
 */
public class AuthActivity extends Activity implements LoginFragment.LoginFragmentListener,
        LoginHelpFragment.LoginHelpFragmentListener, AuthLoginSuccessListener, AuthLoadingListener {
    /**
     * Shared with every fragment shown here; null when the activity has no meta-data.
     */
    private Bundle configOptions;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            configOptions = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup of this activity's own component is not expected to fail, so the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        show(LoginFragment.newInstance(configOptions));
    }

    private void show(Fragment fragment) {
        // replace, not add, so the frame holds one auth screen at a time.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onSignupRequested() {
        show(SignupFragment.newInstance(configOptions, null, null));
    }

    @Override
    public void onLoginRequested(String username, String password) {
    }

    @Override
    public void onLoginHelpSuccess() {
        show(LoginFragment.newInstance(configOptions));
    }

    @Override
    public void onLoginSuccess() {
        finish();
    }

    @Override
    public void onLoadingStart(ProgressDialog dialog) {
        // Only the latest dialog is held: an earlier one is overwritten and is not dismissed by
        // onDestroy.
        progressDialog = dialog;
    }

    /**
     * Results of the requests the fragments started reach them as an AuthEvent on the bus.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        b.a.a.c_2.a().d(new AuthEvent(requestCode, resultCode));
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            // Dismissing here keeps a dialog that is still showing from outliving the activity's
            // window.
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
