/*
 * The fields AuthService.login form-encodes; a null text field is left out.
 */
package com.wellaren.model.api;

import java.util.UUID;

public class LoginRequest {
    public UUID requestId;
    public String provider;
    public String idToken;
    public String displayName;
    public String email;
    public String clientId;
}
