/*
 * Stand-in for the forum server and the app's sign-in backend, for this machine only: a program
 * of its own on the JDK alone, started with
 *   java -cp target/classes server.StubServer [port] [data file]
 * The data file (forum.properties beside this file) holds the forums, their users and the Google
 * ID tokens it trusts; sessions, and the accounts that sign-up creates, live in memory.
 * Requests are forms (query or body); replies are JSON.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class StubServer implements HttpHandler {
    private final Properties data;
    private final File files;
    /** Forum sessions: session id to "forumId/userName". */
    private final Map<String, String> sessions = new HashMap<>();

    StubServer(Properties data, File files) {
        this.data = data;
        this.files = files;
    }

    public static HttpServer start(int port, Properties data, File files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StubServer(data, files));
        server.start();
        return server;
    }

    public static Properties load(File file) throws IOException {
        Properties data = new Properties();
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    public static void main(String[] args) throws IOException {
        File file = new File(args.length > 1 ? args[1] : "stubs/server/forum.properties");
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, load(file), file.getAbsoluteFile().getParentFile());
        System.out.println("Stub server on 127.0.0.1:" + (args.length > 0 ? args[0] : "8765"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] reply = null;
        String type = "application/json";
        if (path.length == 3 && path[1].equals("files") && new File(files, path[2]).isFile()) {
            reply = Files.readAllBytes(new File(files, path[2]).toPath());
            type = "image/png";
        } else {
            Map<String, Object> answer = null;
            synchronized (this) {
                if (path.length == 3 && path[1].equals("auth")) {
                    answer = auth(path[2], form);
                } else if (path.length == 4 && path[1].equals("forum")) {
                    answer = forum(path[2], path[3], form, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/");
                }
            }
            reply = answer == null ? null : toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        int status = 200;
        if (reply == null) {
            status = 404;
            type = "text/plain";
            reply = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Map<String, Object> forum(String id, String action, Map<String, String> form, String filesUrl) {
        String forum = "forum." + id + ".";
        if (data.getProperty(forum + "name") == null) {
            return null;
        }
        String session = sessions.get(String.valueOf(form.get("session")));
        boolean signedIn = session != null && session.startsWith(id + "/");
        switch (action) {
        case "config":
            Map<String, Object> config = reply(true, null);
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith(forum + "config.")) {
                    config.put(key.substring(forum.length() + 7), data.getProperty(key));
                }
            }
            return config;
        case "signin":
            String userName = form.get("userName");
            String user = forum + "user." + userName + ".";
            String password = data.getProperty(user + "password");
            if (password == null || !password.equals(form.get("password"))) {
                return reply(false, "Wrong user name or password");
            }
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, id + "/" + userName);
            Map<String, Object> sent = new LinkedHashMap<>();
            sent.put("userName", userName);
            sent.put("userId", data.getProperty(user + "id"));
            String avatar = data.getProperty(user + "avatar");
            sent.put("avatarUrl", avatar == null ? null : filesUrl + avatar);
            Map<String, Object> signIn = reply(true, null);
            signIn.put("session", sessionId);
            signIn.put("user", sent);
            return signIn;
        case "signout":
            return reply(signedIn && sessions.remove(form.get("session")) != null, null);
        case "statistics":
            if ("1".equals(data.getProperty(forum + "config.restrictedFlag")) && !signedIn) {
                return reply(false, "Sign in to see the statistics of this forum");
            }
            return statistics(id, forum);
        default:
            return null;
        }
    }

    /**
     * Counts from the data file and the live sessions. A count whose source the data file lacks
     * (threads, users, guestsOnline) is left out.
     */
    private Map<String, Object> statistics(String id, String forum) {
        Map<String, Object> counts = new LinkedHashMap<>();
        String threads = data.getProperty(forum + "threads");
        if (threads != null) {
            String[] postsOfThreads = threads.split(",");
            long posts = 0;
            for (String postsOfThread : postsOfThreads) {
                posts += Long.parseLong(postsOfThread.trim());
            }
            counts.put("totalThreads", postsOfThreads.length);
            counts.put("totalPosts", posts);
        }
        int members = 0;
        int active = 0;
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(forum + "user.") && key.endsWith(".password")) {
                members++;
                String posts = data.getProperty(key.replace(".password", ".posts"), "0");
                active += Long.parseLong(posts) > 0 ? 1 : 0;
            }
        }
        if (members > 0) {
            counts.put("totalMembers", members);
            counts.put("activeMembers", active);
        }
        String guests = data.getProperty(forum + "guestsOnline");
        if (guests != null) {
            long online = sessions.values().stream().filter(s -> s.startsWith(id + "/")).count();
            counts.put("totalOnline", online + Long.parseLong(guests));
            counts.put("guestOnline", Long.parseLong(guests));
        }
        Map<String, Object> statistics = reply(true, null);
        statistics.put("data", counts);
        return statistics;
    }

    private Map<String, Object> auth(String action, Map<String, String> form) {
        switch (action) {
        case "login":
            // An ID token is trusted when the data file issued it to that email.
            String email = data.getProperty("google." + form.get("idToken"));
            if (!"GOOGLE".equals(form.get("provider")) || email == null || !email.equals(form.get("email"))) {
                Map<String, Object> refused = reply(false, "The ID token is not valid for this account");
                refused.put("result", "INVALID_TOKEN");
                return refused;
            }
            Map<String, Object> login = reply(true, null);
            login.put("result", "SUCCESS");
            login.put("token", UUID.randomUUID().toString());
            return login;
        case "signup":
            String account = "account." + form.get("userName") + ".";
            if (form.get("userName") == null || form.get("password") == null) {
                return reply(false, "A user name and a password are needed");
            }
            if (data.getProperty(account + "password") != null) {
                return reply(false, "The user name " + form.get("userName") + " is already taken");
            }
            for (String field : new String[] {"password", "email", "name"}) {
                if (form.get(field) != null) {
                    data.setProperty(account + field, form.get(field));
                }
            }
            return reply(true, null);
        case "reset":
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("account.") && key.endsWith(".email") && data.getProperty(key).equals(form.get("email"))) {
                    return reply(true, "A password-reset email was sent");
                }
            }
            return reply(false, "No account has the email " + form.get("email"));
        default:
            return null;
        }
    }

    private static Map<String, Object> reply(boolean success, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("message", message);
        return reply;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Maps, strings, numbers and booleans; null values are left out. */
    @SuppressWarnings("unchecked")
    private static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (entry.getValue() != null) {
                    json.append(json.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
                }
            }
            return json.append('}').toString();
        }
        if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return String.valueOf(value);
    }
}
