/*
 * Stand-in for the web portal that commands kiosks; used by the tests and the start command, not
 * by the app. An HTTPS server on 127.0.0.1 with its own certificate, serving the portal API the
 * app calls: POST /api/pair-redeem, and under /api/v2/{appId}/ (X-API-Key and X-API-Secret
 * checked on every call) config, assets/{sha256}, sync, visits/active, heartbeat, print-jobs and
 * printers/{sync,test,debug-console}. State is kept in memory, seeded from a plain directory
 * (portal-seed/ next to this file): config.json (the /config body), assets/ (served by their
 * SHA-256), badge.png (the server-rendered badge of every print job) and pairing.properties (the
 * app id, one-time pairing codes, reusable managed tokens).
 */
package com.quarolio.kiosk.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.tls.HeldCertificate;

public final class PortalStandIn implements AutoCloseable {
    /** The seed directory in this tree, relative to the project's root. */
    public static final Path DEFAULT_SEED = Paths.get("stubs/com/quarolio/kiosk/standin/portal-seed");
    /** System property naming the PKCS12 key store of the server certificate; one per JVM, reused by every start. */
    public static final String KEY_STORE_PROPERTY = "portal.standin.keyStore";
    private static final char[] PASSWORD = "changeit".toCharArray();
    // Names the certificate covers: loopback, and the app's built-in pairing hosts (mapped to 127.0.0.1 by a hosts file).
    private static final String[] HOSTS = {"127.0.0.1", "localhost", "pairing.example", "kiosk-pairing.example"};
    private static final DateTimeFormatter SIGNED_IN_AT =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC);
    private static final long CLOCK_SKEW_MS = 5 * 60_000L;

    /** One sync event as received, with the answer it got. */
    public record Event(String eventId, String type, String occurredAt, String payload, String status, String code, String visitId) {}

    /** A print job as the portal holds it; status PENDING, PRINTING, COMPLETED or FAILED. */
    public record PrintJob(String id, String printerAddress, String visitorName, String status, String error, String createdAt) {}

    private record Reply(int status, String contentType, byte[] body) {}

    private static final class Visit {
        String id, clientUuid, visitorName, company, email, phone, signOutCode, staffName, signedInAt;
        boolean signedOut;
    }

    private final ObjectMapper json = new ObjectMapper();
    private final X509Certificate certificate;
    private final HttpsServer server;
    private final ExecutorService pool;

    private final String appId;
    private final Set<String> codes = new HashSet<>(), tokens = new HashSet<>();
    private final Map<String, String> credentials = new HashMap<>();
    private String config, configVersion;
    private final Map<String, byte[]> assets = new HashMap<>();
    private final byte[] badgePng;
    private final Map<String, Event> eventsById = new HashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final Deque<Function<List<String>, Reply>> syncFaults = new ArrayDeque<>();
    private final Map<String, String> rejectedTypes = new HashMap<>();
    private final Map<String, Visit> visits = new LinkedHashMap<>();
    private final Map<String, PrintJob> jobs = new LinkedHashMap<>();
    private final List<String> jobChanges = new ArrayList<>(), heartbeats = new ArrayList<>(), printerSyncs = new ArrayList<>(),
        printerTests = new ArrayList<>(), debugConsole = new ArrayList<>(), requests = new ArrayList<>();
    private boolean discoverRequested, showDebugConsole;
    private String testAddress;
    private int visitSeq, jobSeq;

    private PortalStandIn(Path seed, int port) throws Exception {
        Properties pairing = new Properties();
        try (InputStream in = Files.newInputStream(seed.resolve("pairing.properties"))) {
            pairing.load(in);
        }
        appId = pairing.getProperty("appId");
        codes.addAll(list(pairing.getProperty("codes")));
        tokens.addAll(list(pairing.getProperty("tokens")));
        setConfig(Files.readString(seed.resolve("config.json")));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seed.resolve("assets"))) {
            for (Path file : files) {
                byte[] bytes = Files.readAllBytes(file);
                assets.put(sha256(bytes), bytes);
            }
        }
        badgePng = Files.readAllBytes(seed.resolve("badge.png"));

        KeyStore keyStore = serverKeyStore();
        certificate = (X509Certificate) keyStore.getCertificate("portal");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        // The first TLS provider: under Robolectric that is Conscrypt, with which the JDK's own TLS can't start.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "portal-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port. */
    public static PortalStandIn start(Path seedDir) throws Exception {
        return start(seedDir, 0);
    }

    public static PortalStandIn start(Path seedDir, int port) throws Exception {
        return new PortalStandIn(seedDir, port);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    /** The https origin, e.g. https://127.0.0.1:PORT; pair-redeem hands it out as baseUrl. */
    public String url() {
        return "https://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String appId() {
        return appId;
    }

    // ---- TLS trust ----

    /** Trusts this stand-in's certificate only. */
    public X509TrustManager trustManager() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("portal", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    /** Writes a PKCS12 trust store (password "changeit") holding the certificate. */
    public Path writeTrustStore(Path file) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("portal", certificate);
        try (OutputStream out = Files.newOutputStream(file)) {
            trust.store(out, PASSWORD);
        }
        return file;
    }

    /**
     * Makes the JVM's default trust this certificate (and nothing else): javax.net.ssl.trustStore
     * points at a written trust store, which the platform trust manager of a client built after this
     * call reads, and the default SSLContext trusts it too.
     */
    public void trustByDefault() throws Exception {
        Path file = writeTrustStore(Paths.get(System.getProperty(KEY_STORE_PROPERTY) + ".trust"));
        file.toFile().deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {trustManager()}, null);
        SSLContext.setDefault(context);
    }

    // The certificate is made once per JVM and kept in a key store file named by a system property,
    // so every start (in any class loader) serves the same one and earlier trust stays valid.
    private static synchronized KeyStore serverKeyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        String existing = System.getProperty(KEY_STORE_PROPERTY);
        if (existing != null && Files.exists(Paths.get(existing))) {
            try (InputStream in = Files.newInputStream(Paths.get(existing))) {
                ks.load(in, PASSWORD);
            }
            return ks;
        }
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("portal stand-in")
            .duration(7, TimeUnit.DAYS);
        for (String host : HOSTS) builder.addSubjectAlternativeName(host);
        HeldCertificate held = builder.build();
        ks.load(null, null);
        ks.setKeyEntry("portal", held.keyPair().getPrivate(), PASSWORD, new Certificate[] {held.certificate()});
        Path file = Files.createTempFile("portal-standin", ".p12");
        file.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(file)) {
            ks.store(out, PASSWORD);
        }
        System.setProperty(KEY_STORE_PROPERTY, file.toString());
        return ks;
    }

    // ---- what tests set ----

    public synchronized void addPairingCode(String code) {
        codes.add(code);
    }

    /** Every key and secret handed out so far stops working: each /api/v2 call then gets 401 until the kiosk pairs again. */
    public synchronized void revokeCredentials() {
        credentials.clear();
    }

    /** Replaces the /config body; its configVersion is what ?since= is compared with. */
    public synchronized void setConfig(String body) throws IOException {
        configVersion = json.readTree(body).path("configVersion").asText();
        config = body;
    }

    public synchronized String config() {
        return config;
    }

    public synchronized String configVersion() {
        return configVersion;
    }

    /** Points the config's print rule at another printer address and publishes it as a new version. */
    public synchronized void setPrinterAddress(String address) throws IOException {
        ObjectNode root = (ObjectNode) json.readTree(config);
        ((ObjectNode) root.path("printRule").path("printer")).put("address", address);
        String digits = configVersion.replaceAll("^.*?(\\d*)$", "$1");
        root.put("configVersion", configVersion.substring(0, configVersion.length() - digits.length())
            + (digits.isEmpty() ? 2 : Long.parseLong(digits) + 1));
        setConfig(json.writeValueAsString(root));
    }

    /** Serves these bytes under this hash (also to serve bytes that don't match it). */
    public synchronized void putAsset(String sha256, byte[] bytes) {
        assets.put(sha256, bytes);
    }

    /** The next POST sync answers this status (e.g. 503) and applies nothing. */
    public synchronized void failNextSync(int status) {
        syncFaults.add(ids -> error(status, status >= 500 ? "SERVER_ERROR" : "HTTP_" + status, "Injected failure", List.of()));
    }

    /** The next POST sync answers 400 FUTURE_TIMESTAMP naming all its events. */
    public synchronized void futureTimestampNextSync() {
        syncFaults.add(ids -> error(400, "FUTURE_TIMESTAMP", "Event time is ahead of the server clock", ids));
    }

    /** Events of this type are answered "rejected" with this code from now on. */
    public synchronized void rejectEvents(String type, String code) {
        rejectedTypes.put(type, code);
    }

    /** A visit signed in elsewhere (no kiosk clientUuid); returns its server id. */
    public synchronized String addActiveVisit(String visitorName, String company, String signOutCode) {
        Visit v = new Visit();
        v.id = "visit-" + (++visitSeq);
        v.visitorName = visitorName;
        v.company = company;
        v.signOutCode = signOutCode;
        v.signedInAt = SIGNED_IN_AT.format(Instant.now());
        visits.put(v.id, v);
        return v.id;
    }

    /** Queues a PENDING job whose badge is the seed's badge.png; returns its id. */
    public synchronized String addPrintJob(String printerAddress, String visitorName) {
        String id = "job-" + (++jobSeq);
        jobs.put(id, new PrintJob(id, printerAddress, visitorName, "PENDING", null, Instant.now().toString()));
        return id;
    }

    public synchronized void requestDiscovery() {
        discoverRequested = true;
    }

    /** Asks the kiosk to open its printer debug console; it stays asked until the kiosk reports it closed. */
    public synchronized void requestDebugConsole(boolean show) {
        showDebugConsole = show;
    }

    /** Asks for a connectivity test of this printer address, until the kiosk reports a result. */
    public synchronized void requestPrinterTest(String address) {
        testAddress = address;
    }

    // ---- what was received ----

    /** Every event answered, in order (a re-sent event appears again as "duplicate"). */
    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    /** Bodies of POST heartbeat. */
    public synchronized List<String> heartbeats() {
        return new ArrayList<>(heartbeats);
    }

    /** Bodies of POST printers/sync. */
    public synchronized List<String> printerSyncs() {
        return new ArrayList<>(printerSyncs);
    }

    /** Bodies of POST printers/test. */
    public synchronized List<String> printerTests() {
        return new ArrayList<>(printerTests);
    }

    /** Bodies of POST printers/debug-console. */
    public synchronized List<String> debugConsoleReports() {
        return new ArrayList<>(debugConsole);
    }

    public synchronized PrintJob printJob(String id) {
        return jobs.get(id);
    }

    /** Job state changes as "job-1 PRINTING", "job-1 COMPLETED", "job-2 FAILED: reason". */
    public synchronized List<String> jobChanges() {
        return new ArrayList<>(jobChanges);
    }

    /** Every request as "METHOD /path?query STATUS". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("X-API-Key"), ex.getRequestHeaders().getFirst("X-API-Secret"), body);
        } catch (Exception e) {
            reply = message(500, "Stand-in error: " + e);
        }
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + reply.status);
        }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private synchronized Reply route(String method, String path, String query, String key, String secret, byte[] raw) throws IOException {
        JsonNode body = raw.length == 0 ? json.createObjectNode() : json.readTree(raw);
        if (method.equals("POST") && path.equals("/api/pair-redeem")) return redeem(body);
        String prefix = "/api/v2/" + appId + "/";
        if (!path.startsWith("/api/v2/")) return message(404, "Not found");
        if (!path.startsWith(prefix) || secret == null || !secret.equals(credentials.get(key))) {
            return message(401, "Invalid API credentials");
        }
        String[] p = path.substring(prefix.length()).split("/");
        switch (method + " " + String.join("/", p)) {
            case "GET config":
                String since = param(query, "since");
                return configVersion.equals(since) ? new Reply(304, null, null) : new Reply(200, "application/json", bytes(config));
            case "POST sync":
                return sync(body.path("events"));
            case "GET visits/active":
                return visitsActive();
            case "POST heartbeat":
                heartbeats.add(new String(raw, StandardCharsets.UTF_8));
                return ok();
            case "GET print-jobs":
                return pendingJobs(param(query, "status"));
            case "POST printers/sync":
                printerSyncs.add(new String(raw, StandardCharsets.UTF_8));
                discoverRequested = false;
                return ok();
            case "POST printers/test":
                printerTests.add(new String(raw, StandardCharsets.UTF_8));
                testAddress = null;
                return ok();
            case "POST printers/debug-console":
                debugConsole.add(new String(raw, StandardCharsets.UTF_8));
                if (!body.path("open").asBoolean(true)) showDebugConsole = false;
                return ok();
            default:
        }
        if (method.equals("GET") && p[0].equals("assets") && p.length == 2) {
            byte[] asset = assets.get(p[1]);
            return asset == null ? message(404, "No such asset") : new Reply(200, "application/octet-stream", asset);
        }
        if (p[0].equals("print-jobs") && p.length == 3) return job(method, p[1], p[2], body);
        return message(404, "Not found");
    }

    private Reply redeem(JsonNode body) {
        String code = body.path("code").asText(null), token = body.path("token").asText(null);
        if (code != null ? !codes.remove(code) : token == null || !tokens.contains(token)) {
            return message(400, code != null ? "Invalid or expired pairing code" : "Invalid pairing token");
        }
        String apiKey = "key_" + random(16), apiSecret = "sec_" + random(24);
        credentials.put(apiKey, apiSecret);
        ObjectNode out = json.createObjectNode().put("appId", appId).put("apiKey", apiKey)
            .put("apiSecret", apiSecret).put("baseUrl", url());
        return reply(200, out);
    }

    private Reply sync(JsonNode batch) {
        List<String> ids = new ArrayList<>();
        batch.forEach(e -> ids.add(e.path("eventId").asText()));
        if (!syncFaults.isEmpty()) return syncFaults.poll().apply(ids);
        // An event stamped too far ahead of this clock refuses the whole batch, naming those events.
        List<String> ahead = new ArrayList<>();
        for (JsonNode e : batch) {
            Instant at = instant(e.path("occurredAt").asText());
            if (at != null && at.toEpochMilli() > System.currentTimeMillis() + CLOCK_SKEW_MS) ahead.add(e.path("eventId").asText());
        }
        if (!ahead.isEmpty()) return error(400, "FUTURE_TIMESTAMP", "Event time is ahead of the server clock", ahead);
        ArrayNode results = json.createArrayNode();
        for (JsonNode e : batch) {
            String id = e.path("eventId").asText();
            Event prior = eventsById.get(id);
            Event answer = prior == null ? apply(e)
                : new Event(id, prior.type, prior.occurredAt, prior.payload,
                    prior.status.equals("rejected") ? "rejected" : "duplicate", prior.code, prior.visitId);
            if (prior == null) eventsById.put(id, answer);
            events.add(answer);
            ObjectNode r = results.addObject().put("eventId", id).put("status", answer.status);
            if (answer.code != null) r.put("code", answer.code);
            if (answer.visitId != null && answer.type.equals("visit.signed_in")) r.put("visitId", answer.visitId);
        }
        ObjectNode out = json.createObjectNode();
        out.set("results", results);
        return reply(200, out);
    }

    private Event apply(JsonNode e) {
        String id = e.path("eventId").asText(), type = e.path("type").asText(), at = e.path("occurredAt").asText();
        JsonNode payload = e.path("payload");
        String visitId = null, code = null;
        Visit visit = find(payload.path("visitId").asText(null), payload.path("clientUuid").asText(null));
        if (rejectedTypes.containsKey(type)) {
            code = rejectedTypes.get(type);
        } else if (instant(at) == null) {
            code = "INVALID_TIMESTAMP";
        } else if (type.equals("visit.signed_in")) {
            if (payload.path("visitorName").asText("").isBlank()) {
                code = "INVALID_PAYLOAD";
            } else if (visit != null) {
                visitId = visit.id;
            } else {
                Visit v = new Visit();
                v.id = "visit-" + (++visitSeq);
                v.clientUuid = payload.path("clientUuid").asText(null);
                v.visitorName = payload.path("visitorName").asText();
                v.company = payload.path("visitorCompany").asText(null);
                v.email = payload.path("visitorEmail").asText(null);
                v.phone = payload.path("visitorPhone").asText(null);
                v.signOutCode = payload.path("signOutCode").asText(null);
                v.staffName = staffName(payload.path("staffId").asText(null));
                v.signedInAt = SIGNED_IN_AT.format(instant(at));
                visits.put(v.id, v);
                visitId = v.id;
            }
        } else if (type.equals("visit.signed_out") || type.equals("badge.printed") || type.equals("badge.print_failed")) {
            if (visit == null) {
                code = "VISIT_NOT_FOUND";
            } else {
                visitId = visit.id;
                if (type.equals("visit.signed_out")) visit.signedOut = true;
            }
        } else {
            code = "UNKNOWN_TYPE";
        }
        return new Event(id, type, at, payload.toString(), code == null ? "accepted" : "rejected", code, visitId);
    }

    private Visit find(String visitId, String clientUuid) {
        if (visitId != null) return visits.get(visitId);
        if (clientUuid == null) return null;
        return visits.values().stream().filter(v -> clientUuid.equals(v.clientUuid)).findFirst().orElse(null);
    }

    private String staffName(String staffId) {
        try {
            for (JsonNode s : json.readTree(config).path("staff")) {
                if (s.path("id").asText().equals(staffId)) return s.path("name").asText();
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply visitsActive() {
        ArrayNode rows = json.createArrayNode();
        for (Visit v : visits.values()) {
            if (v.signedOut) continue;
            ObjectNode row = rows.addObject().put("id", v.id).put("clientUuid", v.clientUuid).put("visitorName", v.visitorName)
                .put("visitorCompany", v.company).put("visitorEmail", v.email).put("visitorPhone", v.phone)
                .put("signOutCode", v.signOutCode).put("signedInAt", v.signedInAt);
            if (v.staffName != null) row.putObject("staff").put("name", v.staffName);
        }
        ObjectNode out = json.createObjectNode();
        out.set("visits", rows);
        return reply(200, out);
    }

    private Reply pendingJobs(String status) throws IOException {
        JsonNode rule = json.readTree(config).path("printRule");
        ArrayNode rows = json.createArrayNode();
        for (PrintJob j : jobs.values()) {
            if (status != null && !status.equals(j.status)) continue;
            rows.addObject().put("id", j.id).put("printerAddress", j.printerAddress).put("status", j.status)
                .put("visitorName", j.visitorName).put("printerId", rule.path("printer").path("id").asText(null))
                .put("printerName", rule.path("printer").path("name").asText(null))
                .put("badgeTemplateId", rule.path("badgeTemplate").path("id").asText(null)).put("createdAt", j.createdAt);
        }
        ObjectNode out = json.createObjectNode();
        out.set("jobs", rows);
        out.put("discoverRequested", discoverRequested).put("showDebugConsole", showDebugConsole)
            .put("testRequested", testAddress != null).put("testAddress", testAddress);
        return reply(200, out);
    }

    private Reply job(String method, String id, String action, JsonNode body) {
        PrintJob j = jobs.get(id);
        if (j == null) return message(404, "No such print job");
        if (method.equals("GET") && action.equals("badge")) return new Reply(200, "image/png", badgePng);
        if (!method.equals("POST")) return message(404, "Not found");
        boolean open = j.status.equals("PENDING") || j.status.equals("PRINTING");
        String next = switch (action) {
            case "start" -> j.status.equals("PENDING") ? "PRINTING" : null;
            case "complete" -> open ? "COMPLETED" : null;
            case "fail" -> open ? "FAILED" : null;
            default -> "";
        };
        if (next == null) return message(409, "Print job is " + j.status);
        if (next.isEmpty()) return message(404, "Not found");
        String error = action.equals("fail") ? body.path("error").asText(null) : null;
        jobs.put(id, new PrintJob(id, j.printerAddress, j.visitorName, next, error, j.createdAt));
        jobChanges.add(id + " " + next + (error != null ? ": " + error : ""));
        return ok();
    }

    // ---- helpers ----

    private Reply ok() {
        return reply(200, json.createObjectNode().put("ok", true));
    }

    private Reply message(int status, String text) {
        return reply(status, json.createObjectNode().put("error", text));
    }

    private Reply error(int status, String code, String text, List<String> eventIds) {
        ObjectNode out = json.createObjectNode();
        ObjectNode error = out.putObject("error").put("code", code).put("message", text);
        eventIds.forEach(error.putArray("eventIds")::add);
        return reply(status, out);
    }

    private Reply reply(int status, JsonNode body) {
        return new Reply(status, "application/json", bytes(body.toString()));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static Instant instant(String text) {
        try {
            return Instant.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<String> list(String csv) {
        return csv == null || csv.isBlank() ? List.of() : Arrays.stream(csv.split(",")).map(String::trim).toList();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

}
