/*
 * Talks to the forum server per module and keeps one ForumAccount per module id, which loadConfig,
 * signIn, signOut and getStatistics update in place. signIn sends the userName and password held
 * here, so setCredentials must be called first. The session id that signIn stores is then sent by
 * signOut and getStatistics. Every method except getAccount and the credential methods blocks on
 * the network.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.ErrorHandler;
import com.wellaren.util.Http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's client of the forum server: one ForumAccount per module, and the credentials that the
 * next signIn sends.
 */
public class ForumSession {
    public String userName;
    public String password;

    private final String serverUrl;
    /**
     * Guarded by the synchronized getAccount, the only method that reads or writes it.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    /**
     * The server's reply as given: success and message are copied from it, and data is null when
     * the reply has no data object.
     */
    public static final class Result<T> {
        public boolean success;
        public T data;
        public String message;
    }

    public ForumSession(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Creates the account on first use, so it never returns null and all callers for one module id
     * share the same object.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        // A null form makes this a GET, and a reply without success throws before any config is
        // built.
        JSONObject json = Http.call(serverUrl + moduleId + "/config", null);
        ForumAccount.Config config = new ForumAccount.Config();
        config.signUpFlag = json.optString("signUpFlag", null);
        config.peopleFlag = json.optString("peopleFlag", null);
        config.guestSearchFlag = json.optString("guestSearchFlag", null);
        config.messageFlag = json.optString("messageFlag", null);
        config.conversationFlag = json.optString("conversationFlag", null);
        config.restrictedFlag = json.optString("restrictedFlag", null);
        // Replaces the whole config, so a flag missing from the latest reply becomes null.
        getAccount(moduleId).config = config;
    }

    /**
     * Signs in with the held credentials. False when there are none; a refusal throws with the
     * server's message.
     */
    public boolean signIn(long moduleId) throws IOException, JSONException {
        if (!hasCredentials()) {
            // No request is sent while either credential is null.
            return false;
        }
        JSONObject json = Http.call(serverUrl + moduleId + "/signin", Http.form("userName", userName, "password", password));
        // A reply without user or session throws JSONException, and the account is left unchanged,
        // because both values are read before anything is assigned to it.
        JSONObject sent = json.getJSONObject("user");
        ForumAccount.User user = new ForumAccount.User();
        user.userName = sent.optString("userName");
        user.userId = sent.optString("userId");
        // avatarUrl stays null when it is absent, while a missing userName or userId becomes an
        // empty string.
        user.avatarUrl = sent.optString("avatarUrl", null);
        ForumAccount account = getAccount(moduleId);
        account.sessionId = json.getString("session");
        account.user = user;
        return true;
    }

    public boolean signOut(long moduleId) {
        ForumAccount account = getAccount(moduleId);
        try {
            // Uses request rather than call, so a reply without success returns false instead of
            // throwing. A null sessionId is left out of the form, and the POST is then sent with
            // an empty body.
            return Http.request(serverUrl + moduleId + "/signout", Http.form("session", account.sessionId)).optBoolean("success");
        } catch (Exception ex) {
            ErrorHandler.log(ex);
            return false;
        } finally {
            // The session id is cleared whatever the outcome; user and the credentials are not
            // touched here.
            account.sessionId = null;
        }
    }

    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        // The session goes in the query string; when there is no session id the form is empty and
        // the URL ends in "?".
        JSONObject json = Http.request(serverUrl + moduleId + "/statistics?" + Http.form("session", getAccount(moduleId).sessionId), null);
        Result<ForumStatistics> result = new Result<ForumStatistics>();
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        JSONObject counts = json.optJSONObject("data");
        if (counts != null) {
            result.data = new ForumStatistics();
            result.data.totalThreads = count(counts, "totalThreads");
            result.data.totalPosts = count(counts, "totalPosts");
            result.data.totalMembers = count(counts, "totalMembers");
            result.data.activeMembers = count(counts, "activeMembers");
            result.data.totalOnline = count(counts, "totalOnline");
            result.data.guestOnline = count(counts, "guestOnline");
        }
        return result;
    }

    private static Long count(JSONObject counts, String name) {
        // has tells a missing count from a sent one: for {"totalPosts": 12}, totalPosts is 12 and
        // every other count is null.
        return counts.has(name) ? counts.optLong(name) : null;
    }
}
