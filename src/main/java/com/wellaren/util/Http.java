/*
 * Sends one request per call through HttpURLConnection and parses the whole reply body as a single
 * JSON object. request throws on an error status. call adds a check of the reply's success field.
 * form builds the URL-encoded strings that both use, as a body or a query.
 */
package com.wellaren.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * JSON over HTTP to the app's servers: GET without a form, POST with one.
 */
public final class Http {

    public static JSONObject request(String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 5 s to connect and 10 s between reads; either timeout throws an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // Any non-null form, even an empty one, turns the request into a POST.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // Any status of 400 or above throws before the body is read, so a JSON message in such a
        // reply is never parsed.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With the \A delimiter, next() returns the whole body as one token; an empty body has
            // no token, and next() then throws NoSuchElementException.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /**
     * As request, but a reply whose "success" is not true throws with the server's message.
     */
    public static JSONObject call(String url, String form) throws IOException, JSONException {
        JSONObject json = request(url, form);
        // A missing or false success counts as a refusal; the default message is used when the
        // reply has none.
        if (!json.optBoolean("success")) {
            throw new IOException(json.optString("message", "The server refused the request"));
        }
        return json;
    }

    /**
     * Form-encodes name/value pairs; a null value is left out.
     */
    public static String form(String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs are read two at a time, so an odd last element is dropped. form("q", "a b", "x",
        // null) gives "q=a+b"; names are not encoded.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        }
        return form.toString();
    }
}
