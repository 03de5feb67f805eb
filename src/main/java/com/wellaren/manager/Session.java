/*
 * Holds the shared AuthService and the token that a successful login leaves; ApplicationContext
 * builds one at start-up.
 */
package com.wellaren.manager;

import com.wellaren.api.AuthService;

/**
 * The user's session with the app's sign-in backend. token is set once a login succeeds.
 */
public class Session {
    public String token;
    public final AuthService authService;

    public Session(AuthService authService) {
        this.authService = authService;
    }
}
