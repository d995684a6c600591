/*
 * A stand-in for the school REST server, written for this project's tests and start.
 *
 * SchoolServer is its HTTP side: it binds 127.0.0.1, routes the paths that the app's RxService
 * names, reads JSON and multipart bodies, and sends the JSON that Store computes. Uploaded files
 * are served back at files/<name>. Start it with start(port) from a test, or with main().
 */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server. Answers are JSON; a failed request gets its code and {"message": ...}.
 */
public class SchoolServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;

    private SchoolServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
    }

    /**
     * Loads the seed (schoolserver/seed.json on the class path) and starts serving on 127.0.0.1.
     * Port 0 takes any free port; baseUrl() tells which one.
     */
    public static SchoolServer start(int port) {
        InputStream seed = SchoolServer.class.getResourceAsStream("/schoolserver/seed.json");
        if (seed == null) {
            throw new IllegalStateException("schoolserver/seed.json is not on the class path");
        }
        try {
            Store store;
            try {
                store = Store.load(seed);
            } finally {
                seed.close();
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            final SchoolServer server = new SchoolServer(http, executor, store);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in server cannot start on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/", the base URL for the app's Retrofit client. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Stops serving at once. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last one-time code "mailed" to this email (also printed on the console), or null. */
    public String lastCode(String email) {
        return store.lastCode(email);
    }

    /** The password "mailed" when an account with this email was last created, or null. */
    public String lastPassword(String email) {
        return store.lastPassword(email);
    }

    /** Sets the android_app_settings that attendance answers carry (seeded: false, "1.0"); for tests. */
    public void setAndroidAppSettings(boolean forceUpdate, String version) {
        store.setAndroidAppSettings(forceUpdate, version);
    }

    /**
     * Starts the server on args[0] (default 8080), prints its URL and the seeded sign-ins, and
     * keeps running until the process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        SchoolServer server = start(port);
        System.out.println("Stand-in school server at " + server.baseUrl());
        System.out.println("Seeded sign-ins (role, email, password, name):");
        for (String line : server.store.seededSignIns()) {
            System.out.println("  " + line);
        }
        System.out.println("One-time codes and new accounts' passwords are \"mailed\" to this console.");
        System.out.flush();
        new CountDownLatch(1).await();
    }

    /** Routes one request and sends the answer. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < p.length; i++) {
                p[i] = decode(p[i]);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String token = exchange.getRequestHeaders().getFirst("token");
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "127.0.0.1:" + http.getAddress().getPort();
            }
            String fileBase = "http://" + host + "/files/";
            boolean force = "true".equalsIgnoreCase(query.get("force_execution"));

            if (method.equals("GET") && p.length == 2 && p[0].equals("files")) {
                Store.StoredFile file = store.file(p[1]);
                if (file == null) {
                    throw new Store.Fail(404, "No such file");
                }
                sendBytes(exchange, 200, file.contentType, file.bytes);
                return;
            }

            JsonObject out = null;
            String route = method + " " + (p.length > 0 ? p[0] : "") + "/" + p.length;
            if (route.equals("POST login/1")) {
                out = store.login(jsonBody(exchange), fileBase);
            } else if (route.equals("POST users/2") && p[1].equals("forgot_password")) {
                out = store.forgotPassword(jsonBody(exchange));
            } else if (route.equals("POST users/2") && p[1].equals("reset_password")) {
                out = store.resetPassword(jsonBody(exchange));
            } else if (route.equals("POST users/3") && p[2].equals("reset_password")) {
                out = store.changePassword(token, p[1], jsonBody(exchange));
            } else if (route.equals("GET accounts/1")) {
                out = store.accounts(token, fileBase);
            } else if (route.equals("POST register/1")) {
                Map<String, String> fields = new HashMap<String, String>();
                Store.Upload file = multipart(exchange, fields);
                out = store.register(token, fields, file);
            } else if (route.equals("GET users/1")) {
                out = store.listUsers(token, query, fileBase);
            } else if (route.equals("POST users/1")) {
                Map<String, String> fields = new HashMap<String, String>();
                Store.Upload file = multipart(exchange, fields);
                out = store.createUser(token, fields, file);
            } else if (route.equals("GET users/2")) {
                out = store.getUser(token, p[1], fileBase);
            } else if (route.equals("PUT users/2")) {
                Map<String, String> fields = new HashMap<String, String>();
                Store.Upload file = multipart(exchange, fields);
                out = store.updateUser(token, p[1], fields, file);
            } else if (route.equals("DELETE users/2")) {
                out = store.deleteUser(token, p[1], force);
            } else if (route.equals("GET class/1")) {
                out = store.listClasses(token, query);
            } else if (route.equals("POST class/1")) {
                out = store.createClass(token, jsonBody(exchange));
            } else if (route.equals("PUT class/2")) {
                out = store.updateClass(token, p[1], jsonBody(exchange));
            } else if (route.equals("DELETE class/2")) {
                out = store.deleteClass(token, p[1], force);
            } else if (route.equals("POST attendance/1")) {
                out = store.takeAttendance(token, jsonBody(exchange));
            } else if (route.equals("GET attendance/1")) {
                out = store.getAttendance(token, query);
            } else {
                throw new Store.Fail(404, "No such endpoint: " + method + " " + path);
            }
            sendJson(exchange, 200, out);
        } catch (Store.Fail f) {
            sendJson(exchange, f.code, Store.message(f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, Store.message("Server error: " + e));
        }
    }

    /** The request body as a JSON object; an empty body is {}. */
    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // reported below
        }
        throw new Store.Fail(400, "The body must be a JSON object");
    }

    /**
     * Reads a multipart/form-data body: text parts go into fields, and the part named "file" is
     * returned (null when absent). Bytes are carried through ISO-8859-1 so files stay intact.
     */
    private static Store.Upload multipart(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            for (String piece : type.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("boundary=")) {
                    boundary = piece.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            throw new Store.Fail(400, "Expected a multipart/form-data body");
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Store.Upload upload = null;
        int pos = body.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (body.startsWith("--", start)) {
                break;
            }
            if (body.startsWith("\r\n", start)) {
                start += 2;
            }
            int next = body.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String part = body.substring(start, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = headerEnd < 0 ? part : part.substring(0, headerEnd);
            String content = headerEnd < 0 ? "" : part.substring(headerEnd + 4);
            String name = null;
            String filename = null;
            String contentType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    if (name.equals("file")) {
                        upload = new Store.Upload();
                        upload.filename = filename;
                        if (contentType != null) {
                            upload.contentType = contentType;
                        }
                        upload.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    }
                } else {
                    fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
        return upload;
    }

    /** The value of name="..." in a Content-Disposition line, or null. */
    private static String attribute(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.put(key, value);
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        sendBytes(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        // Drain what the client sent, so the connection can be reused.
        readAll(exchange.getRequestBody());
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
