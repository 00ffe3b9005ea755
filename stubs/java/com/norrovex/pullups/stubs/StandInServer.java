/*
 * Serves fixed data files and static in-memory state in place of the app's backend and the Bitly
 * shortener. Only the paths registered in start are answered. Short codes and recorded mail live
 * only in static fields that every start clears, so a short link does not survive a restart, as it
 * would at the shortener.
 */
package com.norrovex.pullups.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server and for the URL shortener, which cannot be reached here: a small
 * HTTP server on 127.0.0.1 only (JDK HTTP server and Gson), with its data in stubs/data (a path
 * relative to the project root, the working directory of Maven runs and tests).
 * <ul>
 * <li>GET /api/apps: the apps of stubs/data/apps.json, as {"status":"success","apps":[...]}.</li>
 * <li>POST /api/passresetrequest (form fields email, userid, accesstoken): 403 unless userid and
 * accesstoken are those of a user of stubs/data/users.json; 404 for an e-mail no user has;
 * otherwise it records the reset message it would send (see {@link #sentMail()}, and the log) and
 * answers {"status":"success",...}.</li>
 * <li>GET /v3/shorten?access_token=...&amp;longUrl=...: makes a short code for each new long URL
 * and keeps it while it runs (the same long URL gets the same code), answering
 * {"status_code":200,"status_txt":"OK","data":{"url":"http://127.0.0.1:PORT/CODE",...}}, or a
 * non-200 status_code with empty data for a missing token or a missing or invalid long URL.</li>
 * <li>GET /CODE: redirects (301) to the long URL of that short code.</li>
 * </ul>
 * Start it with {@link #main} (port from -Dpullups.stub.port, default 8080) or in-process with
 * {@link #start(int)} / {@link #stop()}. The app is pointed at it by the system properties
 * pullups.server.url=http://127.0.0.1:PORT/ and pullups.shortener.url=http://127.0.0.1:PORT
 */
public final class StandInServer {

    private static final File DATA_DIR = new File("stubs/data");

    private static HttpServer server;
    private static JsonArray apps;
    private static JsonArray users;
    private static final Map<String, String> codesByLongUrl = new HashMap<>();
    private static final List<String> sentMail = new ArrayList<>();

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("pullups.stub.port", 8080));
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port + "/ ; point the app at it with"
                + " -Dpullups.server.url=http://127.0.0.1:" + port + "/ -Dpullups.shortener.url=http://127.0.0.1:" + port);
    }

    /** Loads the data files and listens on 127.0.0.1:port (0 picks a free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        apps = readJson("apps.json").getAsJsonArray("apps");
        users = readJson("users.json").getAsJsonArray("users");
        synchronized (codesByLongUrl) {
            codesByLongUrl.clear();
        }
        synchronized (sentMail) {
            sentMail.clear();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/apps", new Endpoint("GET") {
            @Override
            void answer(HttpExchange exchange, Map<String, String> params) throws IOException {
                JsonObject body = new JsonObject();
                body.addProperty("status", "success");
                body.add("apps", apps);
                send(exchange, 200, body);
            }
        });
        server.createContext("/api/passresetrequest", new Endpoint("POST") {
            @Override
            void answer(HttpExchange exchange, Map<String, String> params) throws IOException {
                passResetRequest(exchange, params);
            }
        });
        server.createContext("/v3/shorten", new Endpoint("GET") {
            @Override
            void answer(HttpExchange exchange, Map<String, String> params) throws IOException {
                shorten(exchange, params);
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String longUrl = longUrlOf(exchange.getRequestURI().getPath().substring(1));
                    if (longUrl == null) {
                        send(exchange, 404, result("error", "Not found"));
                    } else {
                        exchange.getResponseHeaders().set("Location", longUrl);
                        exchange.sendResponseHeaders(301, -1);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The reset messages recorded since the server started, oldest first. */
    public static List<String> sentMail() {
        synchronized (sentMail) {
            return new ArrayList<>(sentMail);
        }
    }

    private static void passResetRequest(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject caller = findUser("accesstoken", params.get("accesstoken"));
        if (caller == null || !caller.get("userid").getAsString().equals(params.get("userid"))) {
            send(exchange, 403, result("error", "Access Denied"));
            return;
        }
        String email = params.get("email");
        JsonObject user = findUser("email", email == null ? null : email.trim());
        if (user == null) {
            send(exchange, 404, result("error", "Unknown email"));
            return;
        }
        String message = "To: " + user.get("email").getAsString() + "\n"
                + "Subject: Password reset request\n\n"
                + "Hello " + user.get("name").getAsString() + ",\n"
                + "a password reset was requested for your account. Your reset code is "
                + UUID.randomUUID().toString().substring(0, 8) + ".\n";
        synchronized (sentMail) {
            sentMail.add(message);
        }
        System.out.println("[stand-in] would send:\n" + message);
        send(exchange, 200, result("success", "Password reset email sent"));
    }

    private static void shorten(HttpExchange exchange, Map<String, String> params) throws IOException {
        String longUrl = params.get("longUrl");
        JsonObject body = new JsonObject();
        // Any non-blank token is accepted here, whereas the shortener rejects a token it does not
        // know.
        if (isBlank(params.get("access_token"))) {
            shortenFailure(body, "MISSING_ARG_ACCESS_TOKEN");
        } else if (isBlank(longUrl)) {
            shortenFailure(body, "MISSING_ARG_LONGURL");
        } else if (!isWebUrl(longUrl)) {
            shortenFailure(body, "INVALID_URI");
        } else {
            String code;
            boolean isNew;
            synchronized (codesByLongUrl) {
                code = codesByLongUrl.get(longUrl);
                isNew = code == null;
                if (isNew) {
                    // Sequential numbers from 62^4 written in base 62: five-character codes.
                    code = base62(14776336L + codesByLongUrl.size());
                    codesByLongUrl.put(longUrl, code);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("long_url", longUrl);
            // The short link is built from the request's Host header, so it points back at this
            // server and not at the shortener's own short domain.
            data.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + code);
            data.addProperty("hash", code);
            data.addProperty("global_hash", code);
            data.addProperty("new_hash", isNew ? 1 : 0);
            body.addProperty("status_code", 200);
            body.addProperty("status_txt", "OK");
            body.add("data", data);
        }
        send(exchange, 200, body);
    }

    private static String longUrlOf(String code) {
        synchronized (codesByLongUrl) {
            for (Map.Entry<String, String> entry : codesByLongUrl.entrySet()) {
                if (entry.getValue().equals(code)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private static void shortenFailure(JsonObject body, String statusText) {
        body.addProperty("status_code", 500);
        body.addProperty("status_txt", statusText);
        body.add("data", new JsonArray());
    }

    private static JsonObject findUser(String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement user : users) {
            String known = user.getAsJsonObject().get(key).getAsString();
            if ("email".equals(key) ? value.equalsIgnoreCase(known) : value.equals(known)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isWebUrl(String url) {
        try {
            URI uri = new URI(url);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String base62(long n) {
        String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder code = new StringBuilder();
        do {
            code.insert(0, digits.charAt((int) (n % 62)));
            n /= 62;
        } while (n > 0);
        return code.toString();
    }

    private static JsonObject result(String status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        return body;
    }

    private static JsonObject readJson(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(DATA_DIR, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** One path and method; the query and a form-encoded body are decoded into params. */
    private abstract static class Endpoint implements HttpHandler {

        private final String method;

        Endpoint(String method) {
            this.method = method;
        }

        abstract void answer(HttpExchange exchange, Map<String, String> params) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                if (!exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
                    send(exchange, 404, result("error", "Not found"));
                } else if (!exchange.getRequestMethod().equals(method)) {
                    send(exchange, 405, result("error", "Method not allowed"));
                } else {
                    Map<String, String> params = new HashMap<>();
                    decodeInto(params, exchange.getRequestURI().getRawQuery());
                    decodeInto(params, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    answer(exchange, params);
                }
            } finally {
                exchange.close();
            }
        }

        private static void decodeInto(Map<String, String> params, String encoded) throws IOException {
            if (isBlank(encoded)) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
