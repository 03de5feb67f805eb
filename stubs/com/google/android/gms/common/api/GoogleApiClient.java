/*
 * Stand-in for Google Play services' API client (sign-in is not rebuilt here). It connects when
 * the device has a Google account (AccountManager, type "com.google"), and otherwise fails with a
 * resolution that opens the account chooser. Callbacks arrive on the main thread. The APIs and
 * scopes asked for are accepted as they are.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public final Context context;
    /** The connected Google account, or null. */
    public Account account;
    private ConnectionCallbacks connectionCallbacks;
    private OnConnectionFailedListener connectionFailedListener;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return account != null;
    }

    /**
     * Calling this while connected reconnects and calls onConnected again, where the library does
     * nothing; a callback or listener left unset throws here, though the library lets both be
     * omitted.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    account = accounts[0];
                    connectionCallbacks.onConnected(null);
                } else {
                    PendingIntent chooser = PendingIntent.getActivity(context, 0, AccountManager.newChooseAccountIntent(
                            null, null, new String[] {"com.google"}, null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(chooser));
                }
            }
        });
    }

    public void reconnect() {
        account = null;
        connect();
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.connectionFailedListener = listener;
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
