/*
 * Calls the sign-in backend with form-encoded POSTs built by Http.form, so null fields are left
 * out of each request. login reads the reply itself and returns the outcome. signup and
 * resetPassword go through Http.call instead, which turns a reply without success into an
 * IOException.
 */
package com.wellaren.api;

import com.wellaren.model.api.LoginRequest;
import com.wellaren.model.api.LoginResponse;
import com.wellaren.util.Http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's client of its sign-in backend.
 */
public class AuthService {
    private final String serverUrl;

    public AuthService(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public LoginResponse login(LoginRequest request) throws IOException, JSONException {
        // serverUrl must end with a path separator, because the endpoint name is appended to it
        // directly.
        JSONObject json = Http.request(serverUrl + "login", Http.form("requestId", String.valueOf(request.requestId),
                "provider", request.provider, "idToken", request.idToken, "displayName", request.displayName,
                "email", request.email, "clientId", request.clientId));
        // A refusal does not throw here: result carries the backend's reason, and token stays null
        // when the reply has none.
        LoginResponse response = new LoginResponse();
        response.result = json.optString("result");
        response.token = json.optString("token", null);
        return response;
    }

    /** Creates an account; throws with the backend's message when it refuses. */
    public void signup(String userName, String password, String email, String name) throws IOException, JSONException {
        Http.call(serverUrl + "signup", Http.form("userName", userName, "password", password, "email", email, "name", name));
    }

    /** Asks for a password-reset email; throws with the backend's message when it refuses. */
    public void resetPassword(String email) throws IOException, JSONException {
        Http.call(serverUrl + "reset", Http.form("email", email));
    }
}
