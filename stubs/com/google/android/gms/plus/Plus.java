/*
 * Stand-in for Google Play services' profile API: the current person and account name are the
 * connected device account's (its name, and its "displayName" user data); the people visible to
 * it are none, as the device holds no circles.
 */
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static final class People {

        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult();
        }

        public Person getCurrentPerson(final GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            final String displayName = AccountManager.get(client.context).getUserData(client.account, "displayName");
            return new Person() {
                public String getDisplayName() {
                    return displayName;
                }

                public String getImage() {
                    return null;
                }

                public String getUrl() {
                    return null;
                }
            };
        }
    }

    public static final class Accounts {

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? client.account.name : null;
        }
    }

    /** Delivers an empty result of people on the main thread. */
    public static final class PendingResult {

        @SuppressWarnings("unchecked")
        public void setResultCallback(final ResultCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The callback gets a bare Result with no status or people, connected or not,
                    // while the library's loadVisible result carries a status and a person buffer.
                    callback.onResult(new Result() {
                    });
                }
            });
        }
    }
}
