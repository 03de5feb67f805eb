/*
 * Turns the auth screens' Bundle of options into typed fields. fromBundle copies each key, and a
 * missing key stays null, so callers can tell an option left unset from one set to false or zero.
 * usesEmail is the exception: it is a plain boolean that defaults to false.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The options of the auth screens, read from a Bundle (the AuthActivity's manifest meta-data)
 * whose keys are the field names. An option the Bundle lacks stays null.
 */
public class AuthConfig {
    public Integer logo;
    public Boolean loginEnabled;
    public Boolean facebookLoginEnabled;
    public Boolean twitterLoginEnabled;
    public Boolean googleLoginEnabled;
    public String loginButtonText;
    public String signupButtonText;
    public String loginHelpText;
    public String facebookLoginButtonText;
    public String twitterLoginButtonText;
    public String googleLoginButtonText;
    public String createAccountButtonText;
    public Integer minPasswordLength;
    private boolean usesEmail;

    /**
     * A null Bundle gives a config whose options are all null and whose usesEmail is false. Each
     * cast throws ClassCastException when its key holds another type, for example a String under
     * minPasswordLength.
     */
    public static AuthConfig fromBundle(Bundle options, Context context) {
        AuthConfig config = new AuthConfig();
        if (options != null) {
            config.logo = (Integer) options.get("logo");
            config.loginEnabled = (Boolean) options.get("loginEnabled");
            config.facebookLoginEnabled = (Boolean) options.get("facebookLoginEnabled");
            config.twitterLoginEnabled = (Boolean) options.get("twitterLoginEnabled");
            config.googleLoginEnabled = (Boolean) options.get("googleLoginEnabled");
            config.loginButtonText = options.getString("loginButtonText");
            config.signupButtonText = options.getString("signupButtonText");
            config.loginHelpText = options.getString("loginHelpText");
            config.facebookLoginButtonText = options.getString("facebookLoginButtonText");
            config.twitterLoginButtonText = options.getString("twitterLoginButtonText");
            config.googleLoginButtonText = options.getString("googleLoginButtonText");
            config.createAccountButtonText = options.getString("createAccountButtonText");
            config.minPasswordLength = (Integer) options.get("minPasswordLength");
            // getBoolean gives false for a missing key, unlike the nullable options above.
            config.usesEmail = options.getBoolean("usesEmail");
        }
        return config;
    }

    public boolean usesEmail() {
        return usesEmail;
    }

    public void setUsesEmail(boolean usesEmail) {
        this.usesEmail = usesEmail;
    }

    /**
     * The argument is boxed, so after this call loginEnabled is never null.
     */
    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }
}
