/*
 * Keeps each forum module's credentials in a private SharedPreferences file, under keys built from
 * the account's moduleId. Two ForumAccount objects with the same moduleId therefore share their
 * entries.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * The user name and password of each forum account, kept in SharedPreferences. Setting null
 * removes the value.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        // For module 1 the key is "userName.1"; the result is null when nothing is stored.
        return preferences.getString("userName." + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password." + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        // apply writes to disk in the background, but a get that follows already sees the new
        // value.
        preferences.edit().putString("userName." + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password." + account.moduleId, password).apply();
    }
}
