/*
 * What AuthService.login reads back; token is null when absent.
 */
package com.wellaren.model.api;

public class LoginResponse {
    /** "SUCCESS", or the backend's reason for refusing. */
    public String result;
    public String token;
}
