/*
 * Stand-in for Google Play services' token source: the token that the device's account holds
 * for the scope (AccountManager).
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        String token;
        try {
            token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
        } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
        // When consent is needed the token comes back null, giving a plain GoogleAuthException
        // rather than the library's UserRecoverableAuthException.
        if (token == null) {
            throw new GoogleAuthException("No token for " + account.name);
        }
        return token;
    }
}
