/*
 * STAND-IN for the verification server (the real service cannot be had here). A small HTTP server on
 * the loopback interface that speaks the REST contract of app.api.ApiService, for runs and tests:
 *
 *   POST auth/login         {client_id, client_secret, device_id?}  -> {message, data:{access_token,
 *                           refresh_token, access_token_expire_at (epoch ms), sdk_config}}
 *   POST auth/refresh       {refresh_token}                          -> {message, data:{access_token,
 *                           refresh_token, access_token_expire_at}}  (a refresh token stays valid after use)
 *   POST files              multipart, part "file"                   -> {message, data:{file_key}}
 *   POST verifications      SubmitVerification JSON                  -> {message, data:{verification_id}}
 *   GET  verifications/{id}                                          -> {message, data:VerificationResultData}
 *
 * All but login and refresh need "Authorization: Bearer <access token>" (401 + {message} when it is
 * missing, unknown or expired); "X-App-Key" is recorded with each verification. Errors are JSON
 * {message}. Everything is kept in memory. Uses only the JDK's HTTP server and Gson.
 *
 * Run: java server.VerificationServer [--token-lifetime=SECONDS] [--sdk-config=FILE.json] PORT
 *      KEY:SECRET|CLIENTS_FILE...    (PORT 0 = any free port; a clients file holds KEY:SECRET lines)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests are served on a cached thread pool, so the token, file and verification maps are
 * ConcurrentHashMaps and the counters AtomicLongs; clients and sdkConfig are copied once in the
 * constructor and only read after that.
 */
public final class VerificationServer {

    public static final String APP_KEY_HEADER = "X-App-Key";

    /**
     * expiresAt is epoch milliseconds, and authorize treats a session as expired once the clock
     * reaches it, so an expiresAt of 0 is always expired.
     */
    private record Session(String clientId, long expiresAt) {}
    /**
     * clientId records the uploader, so submit accepts a file key only from the client that
     * uploaded it.
     */
    private record StoredFile(String clientId, String fileName, byte[] bytes) {}
    /**
     * appKey is null when the request had no X-App-Key header; fetch rebuilds its answer from body
     * on every GET.
     */
    private record StoredVerification(String id, String clientId, String appKey, long receivedAt, JsonObject body) {}

    /** A refused request: HTTP status and the message sent as {message}. */
    private static final class Refusal extends Exception {
        /**
         * The HTTP code handle sends for this refusal; this class throws 400, 401, 404 and 405.
         */
        final int status;
        Refusal(int status, String message) { super(message); this.status = status; }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, String> clients;
    private final JsonObject sdkConfig;
    /**
     * Seconds times 1000, so the default 3600 adds 3,600,000 ms to the current time for each
     * issued token.
     */
    private final long tokenLifetimeMillis;
    /**
     * Access tokens leave this map only when authorize finds them expired; refresh tokens are
     * never removed, so each login or refresh adds one pair to each map.
     */
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // token -> client id
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, StoredVerification> verifications = new ConcurrentHashMap<>();
    /**
     * Counters start at 0 and are incremented before use, so the first file key and the first
     * verification id both carry the number 1.
     */
    private final AtomicLong uploadCount = new AtomicLong();
    private final AtomicLong verificationCount = new AtomicLong();
    private final SecureRandom random = new SecureRandom();

    private VerificationServer(int port, Map<String, String> clients, JsonObject sdkConfig, long tokenLifetimeSeconds)
            throws IOException {
        this.clients = Map.copyOf(clients);
        this.sdkConfig = sdkConfig.deepCopy();
        this.tokenLifetimeMillis = tokenLifetimeSeconds * 1000L;
        // Bound to the loopback address, so only this machine can connect; with port 0 the system
        // picks a free port, which port() reads back.
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for "/" sends every path to handle, which does its own routing.
        this.http.createContext("/", this::handle);
        // stop() casts this executor back to ExecutorService to shut it down.
        this.http.setExecutor(Executors.newCachedThreadPool());
        this.http.start();
    }

    /** Starts with the default sdk_config and one-hour access tokens. */
    public static VerificationServer start(int port, Map<String, String> clients) throws IOException {
        return start(port, clients, defaultSdkConfig(), 3600);
    }

    /**
     * @param sdkConfig            sent as data.sdk_config in every login answer (keys as ServerSdkConfig)
     * @param tokenLifetimeSeconds lifetime of each access token (0 = expired at once, for tests)
     */
    public static VerificationServer start(int port, Map<String, String> clients, JsonObject sdkConfig,
                                           long tokenLifetimeSeconds) throws IOException {
        // The lifetime is not checked, so a negative value makes every token expired at issue, as
        // 0 does.
        return new VerificationServer(port, clients, sdkConfig, tokenLifetimeSeconds);
    }

    public int port() { return http.getAddress().getPort(); }

    /** The base URL to give Retrofit, ending in "/". */
    public String baseUrl() { return "http://" + http.getAddress().getHostString() + ":" + port() + "/"; }

    /**
     * A delay of 0 closes the server without waiting for exchanges in progress; shutdownNow then
     * interrupts the pool's threads.
     */
    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** Makes every access token issued so far expired (refresh tokens stay valid). For tests. */
    public void expireAccessTokens() { accessTokens.replaceAll((t, s) -> new Session(s.clientId(), 0)); }

    /** The bytes uploaded under a file key, or null. */
    public byte[] uploadedFile(String fileKey) { StoredFile f = files.get(fileKey); return f == null ? null : f.bytes().clone(); }

    /** The body a verification was submitted with, or null. */
    public JsonObject submittedVerification(String id) {
        StoredVerification v = verifications.get(id);
        // A deep copy, so a caller cannot change the stored body that later fetches read.
        return v == null ? null : v.body().deepCopy();
    }

    /** A plain configuration: every check on, black/white theme, system font, 3 NFC retries. */
    public static JsonObject defaultSdkConfig() {
        JsonObject colors = new JsonObject();
        colors.addProperty("primary_color_code", "#000000");
        colors.addProperty("secondary_color_code", "#FFFFFF");
        colors.addProperty("background_color_code", "#FFFFFF");
        JsonObject font = new JsonObject();
        font.addProperty("name", "sans-serif");
        JsonObject c = new JsonObject();
        c.add("color_theme", colors);
        // All seven listed flags are set true; only is_nfc_skippable below is false.
        for (String flag : List.of("is_nfc_scanning_enabled", "is_face_matching_enabled", "is_active_liveness_enabled",
                "is_passive_liveness_enabled", "is_ocr_enabled", "is_mrz_enabled", "show_instructions")) {
            c.addProperty(flag, true);
        }
        c.addProperty("is_nfc_skippable", false);
        c.addProperty("nfc_maximum_retries", 3);
        c.add("font_family", font);
        return c;
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            try {
                // Trailing slashes are stripped so "/files/" and "/files" route alike; e.g.
                // "/verifications/ver_1_ab/" becomes "/verifications/ver_1_ab".
                String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
                String method = ex.getRequestMethod();
                // The method is checked first in every branch, so a wrong method gets 405 before
                // the body is read or the token checked; in upload(ex, authorize(ex)) the token is
                // checked before any body is read.
                if (path.equals("/auth/login")) { requireMethod(method, "POST"); send(ex, 200, login(readJson(ex))); }
                else if (path.equals("/auth/refresh")) { requireMethod(method, "POST"); send(ex, 200, refresh(readJson(ex))); }
                else if (path.equals("/files")) { requireMethod(method, "POST"); send(ex, 200, upload(ex, authorize(ex))); }
                else if (path.equals("/verifications")) { requireMethod(method, "POST"); send(ex, 200, submit(ex, authorize(ex))); }
                else if (path.startsWith("/verifications/")) {
                    requireMethod(method, "GET");
                    send(ex, 200, fetch(path.substring("/verifications/".length()), authorize(ex)));
                } else throw new Refusal(404, "No such endpoint: " + method + " " + path);
            } catch (Refusal r) {
                send(ex, r.status, message(r.getMessage()));
            } catch (RuntimeException e) {
                // Other runtime failures become a 500 with the exception text; an IOException is
                // not caught here and leaves handle after the exchange is closed.
                send(ex, 500, message("Server error: " + e));
            }
        } finally {
            // Runs even when sending fails, so every exchange is released.
            ex.close();
        }
    }

    private static void requireMethod(String actual, String expected) throws Refusal {
        if (!expected.equals(actual)) throw new Refusal(405, "Method " + actual + " not allowed, use " + expected);
    }

    // ---- auth ----

    private JsonObject login(JsonObject body) throws Refusal {
        // string gives null for an absent or non-primitive value and turns a number into its text,
        // so a client_id of 42 matches the key "42".
        String clientId = string(body, "client_id");
        String secret = string(body, "client_secret");
        if (clientId == null || clientId.isBlank() || secret == null || secret.isBlank()) {
            throw new Refusal(400, "client_id and client_secret are required");
        }
        // For an unknown client id clients.get gives null, so an unknown id and a wrong secret
        // both give the same 401.
        if (!secret.equals(clients.get(clientId))) throw new Refusal(401, "Invalid client credentials");
        JsonObject data = issueTokens(clientId);
        data.add("sdk_config", sdkConfig.deepCopy());
        return answer("Login successful", data);
    }

    private JsonObject refresh(JsonObject body) throws Refusal {
        String token = string(body, "refresh_token");
        String clientId = token == null ? null : refreshTokens.get(token);
        // An absent, non-string or unknown token gives 401; a valid one is left in place and stays
        // usable.
        if (clientId == null) throw new Refusal(401, "Invalid refresh token");
        // Unlike login, the refresh answer carries no sdk_config.
        return answer("Token refreshed", issueTokens(clientId));
    }

    private JsonObject issueTokens(String clientId) {
        String access = "at_" + randomToken();
        String refresh = "rt_" + randomToken();
        // With a lifetime of 0 the token expires at its issue time, so authorize refuses it on any
        // later request.
        long expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        accessTokens.put(access, new Session(clientId, expiresAt));
        refreshTokens.put(refresh, clientId);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", access);
        data.addProperty("refresh_token", refresh);
        data.addProperty("access_token_expire_at", expiresAt);
        return data;
    }

    /** The client id behind the request's bearer token. */
    private String authorize(HttpExchange ex) throws Refusal {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // The header must start with "Bearer " exactly as spelled, one space included; e.g.
        // "Bearer  at_x " gives the token "at_x" after trimming.
        if (header == null || !header.startsWith("Bearer ") || header.substring(7).isBlank()) {
            throw new Refusal(401, "Missing bearer token");
        }
        String token = header.substring(7).trim();
        Session session = accessTokens.get(token);
        if (session == null) throw new Refusal(401, "Unknown access token");
        // Uses >= so a session whose expiry equals the current millisecond is already expired.
        if (System.currentTimeMillis() >= session.expiresAt()) {
            // Removed so later requests with it get "Unknown access token".
            accessTokens.remove(token);
            throw new Refusal(401, "Access token expired");
        }
        return session.clientId();
    }

    // ---- files and verifications ----

    private JsonObject upload(HttpExchange ex, String clientId) throws IOException, Refusal {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        // A null Content-Type gives b = -1 and is refused before startsWith runs.
        if (b < 0 || !contentType.startsWith("multipart/")) throw new Refusal(400, "Expected a multipart body");
        // E.g. "multipart/form-data; boundary=\"abc\"; charset=x" leaves "\"abc\"; charset=x",
        // whose first segment without quotes is "abc".
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = readAll(ex.getRequestBody());
        // Only the first part named "file" is stored; any later parts are ignored.
        for (Part part : multipartParts(body, boundary)) {
            if (!"file".equals(part.name())) continue;
            // E.g. the third upload gets "file_3_" plus the first 12 hex digits of its SHA-256, so
            // identical content uploaded twice still gets two keys.
            String key = "file_" + uploadCount.incrementAndGet() + "_" + sha256Hex(part.content()).substring(0, 12);
            // fileName is null when the part's headers carry no quoted filename.
            files.put(key, new StoredFile(clientId, part.fileName(), part.content()));
            JsonObject data = new JsonObject();
            data.addProperty("file_key", key);
            return answer("File uploaded (" + part.content().length + " bytes)", data);
        }
        throw new Refusal(400, "Missing multipart part \"file\"");
    }

    private JsonObject submit(HttpExchange ex, String clientId) throws IOException, Refusal {
        JsonObject body = readJson(ex);
        JsonElement artifacts = body.get("artifacts");
        if (artifacts != null && artifacts.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : artifacts.getAsJsonObject().entrySet()) {
                // A number value is taken as its text; JSON null, objects and arrays count as
                // empty and are skipped like "".
                String key = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
                if (key.isEmpty()) continue; // not uploaded
                StoredFile file = files.get(key);
                // A key uploaded by another client is refused with the same 400 as an unknown key.
                if (file == null || !file.clientId().equals(clientId)) {
                    throw new Refusal(400, "Unknown file key in artifacts." + e.getKey() + ": " + key);
                }
            }
        }
        String id = "ver_" + verificationCount.incrementAndGet() + "_" + randomToken().substring(0, 8);
        String appKey = ex.getRequestHeaders().getFirst(APP_KEY_HEADER);
        // The body is stored as parsed; nothing beyond the artifacts keys is checked.
        verifications.put(id, new StoredVerification(id, clientId, appKey, System.currentTimeMillis(), body));
        JsonObject data = new JsonObject();
        data.addProperty("verification_id", id);
        // A status of 2 changes only the message; the verification is stored either way.
        boolean failedArtifacts = intOr(body, "status", 0) == 2;
        return answer(failedArtifacts ? "Failed verification report stored" : "Verification submitted", data);
    }

    /** The stored verification in the VerificationResultData shape. */
    private JsonObject fetch(String id, String clientId) throws Refusal {
        StoredVerification v = verifications.get(id);
        // Another client's id gets the same 404 as an id that does not exist.
        if (v == null || !v.clientId().equals(clientId)) throw new Refusal(404, "Verification not found: " + id);
        JsonObject body = v.body();
        JsonObject result = new JsonObject();
        result.addProperty("id", v.id());
        result.add("data", objectOrEmpty(body, "data"));
        result.add("metadata", objectOrEmpty(body, "metadata"));
        result.add("artifacts", objectOrEmpty(body, "artifacts"));
        JsonObject annotations = new JsonObject();
        annotations.addProperty("received_at", v.receivedAt());
        annotations.addProperty("app_key", v.appKey());
        result.add("annotations", annotations);
        JsonObject type = new JsonObject();
        type.addProperty("id", intOr(body, "type", 0));
        result.add("type", type);
        int statusId = intOr(body, "status", 0);
        JsonObject status = new JsonObject();
        status.addProperty("id", statusId);
        // Status 1 is "passed", 2 is "failed"; any other value, or none (0 by intOr), is
        // "unknown".
        status.addProperty("name", statusId == 1 ? "passed" : statusId == 2 ? "failed" : "unknown");
        result.add("status", status);
        JsonArray notes = new JsonArray();
        String note = string(body, "status_notes");
        // A comma-separated string, e.g. "blurry, ,glare", gives ["blurry","glare"]: blank items
        // are dropped and the rest trimmed.
        if (note != null) for (String n : note.split(",")) if (!n.isBlank()) notes.add(n.trim());
        result.add("status_notes", notes);
        return answer("Verification found", result);
    }

    // ---- multipart ----

    private record Part(String name, String fileName, byte[] content) {}

    private static List<Part> multipartParts(byte[] body, String boundary) {
        // ISO-8859-1 maps each char to one byte, so the delimiter matches the raw body bytes.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        // Anything before the first delimiter (a preamble) is skipped.
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            // The two bytes after a delimiter are taken to be CRLF without checking them.
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            // A part with no following delimiter is dropped and parsing stops.
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // The blank line ending the headers must come before the next delimiter, or parsing
            // stops.
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            // Content runs from after the blank line to before the CRLF that precedes the next
            // delimiter; Math.max keeps an empty part's range from going negative, e.g. headerEnd
            // + 4 = 100 and next = 101 give 100..100, an empty array.
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            parts.add(new Part(headerParam(headers, "name"), headerParam(headers, "filename"), content));
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String headers, String param) {
        // The parameter must follow ";" or whitespace, so "name" does not match inside "filename";
        // only quoted values are found, unquoted ones give null.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers ----

    private static JsonObject readJson(HttpExchange ex) throws IOException, Refusal {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            // Arrays, primitives and text that does not parse all end in the 400 below.
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Refusal(400, "Expected a JSON object body");
    }

    private static byte[] readAll(InputStream in) throws IOException { return in.readAllBytes(); }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        // Set before sendResponseHeaders, after which headers can no longer change; the known
        // length gives a fixed-length response.
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static JsonObject answer(String message, JsonObject data) {
        JsonObject o = message(message);
        o.add("data", data);
        return o;
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        // getAsInt parses a string value too: "2" gives 2, while "x" or true throws
        // NumberFormatException and gives the fallback.
        try { return e != null && e.isJsonPrimitive() ? e.getAsInt() : fallback; } catch (NumberFormatException x) { return fallback; }
    }

    private static JsonObject objectOrEmpty(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A deep copy, so the answer cannot change the stored body.
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private String randomToken() {
        // 24 random bytes encode to 32 URL-safe Base64 characters with no padding, so submit's
        // substring(0, 8) always has enough.
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String sha256Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    // ---- command line ----

    public static void main(String[] args) throws IOException {
        long lifetime = 3600;
        JsonObject config = defaultSdkConfig();
        Integer port = null;
        Map<String, String> clients = new LinkedHashMap<>();
        // Options may appear anywhere; the first other argument is the port and each later one is
        // a client, tried first as a file path, so a KEY:SECRET text naming an existing file is
        // read as that file.
        for (String arg : args) {
            // 17 is the length of "--token-lifetime="; a non-number throws NumberFormatException
            // and ends main.
            if (arg.startsWith("--token-lifetime=")) lifetime = Long.parseLong(arg.substring(17));
            else if (arg.startsWith("--sdk-config=")) {
                // 13 is the length of "--sdk-config="; the file must hold a JSON object.
                config = JsonParser.parseString(Files.readString(Path.of(arg.substring(13)))).getAsJsonObject();
            } else if (port == null) port = Integer.parseInt(arg);
            else if (Files.isRegularFile(Path.of(arg))) {
                // Each line is trimmed; blank lines and lines starting with "#" are skipped by
                // addClient.
                for (String line : Files.readAllLines(Path.of(arg))) addClient(clients, line.trim());
            } else addClient(clients, arg);
        }
        // Exits with status 2 when no port or no client was given.
        if (port == null || clients.isEmpty()) {
            System.err.println("usage: VerificationServer [--token-lifetime=S] [--sdk-config=F.json] PORT KEY:SECRET|FILE...");
            System.exit(2);
        }
        VerificationServer server = start(port, new HashMap<>(clients), config, lifetime);
        System.out.println("Verification stand-in listening on " + server.baseUrl() + " (" + clients.size() + " client(s))");
    }

    private static void addClient(Map<String, String> clients, String pair) {
        if (pair.isEmpty() || pair.startsWith("#")) return;
        int colon = pair.indexOf(':');
        if (colon <= 0) throw new IllegalArgumentException("Expected KEY:SECRET, got: " + pair);
        // Split at the first colon, so the secret may contain colons: "app:s:x" gives key "app"
        // and secret "s:x"; a repeated key keeps its last secret.
        clients.put(pair.substring(0, colon), pair.substring(colon + 1));
    }
}
