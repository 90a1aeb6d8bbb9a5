// Stands in for the game's account server (the settings' gameurl): a plain HTTP server on
// 127.0.0.1 that answers the paths ApiUrls builds under /hcsdk/ with the JSON their callers read.
// The request data is encrypted with the app's own session key, so it is never read here.
package com.fentezo.host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {

    /** The port the settings' gameurl names (http://127.0.0.1:18080/). */
    public static final int DEFAULT_PORT = 18080;

    private static final List<String> PATHS = Arrays.asList(
            "Login/facility", "Login/hclogin",
            "Register/hcregister", "Register/positive_official", "Register/positive_party", "Register/check_info",
            "Retrieve/hcretrieve", "Retrieve/CheckAccount", "Retrieve/SendCode", "Retrieve/Reset",
            "Paycheck/generate", "Paycheck/google_pay");

    private final int requestedPort;
    private HttpServer server;

    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Deque<Object[]>> answers = new HashMap<>();
    private int nextAccountId = 10001;
    private int nextOrder = 1;
    /** The account id of the last login or register: check_info answers for it. */
    private String accountId = "";
    /** The mail check_info reports; none is bound until the starter sets one. */
    private String mail = "";

    /** @param port the port to listen on, 0 for any free port */
    public AccountServer(int port) {
        this.requestedPort = port;
    }

    public AccountServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[AccountServer] listening on http://127.0.0.1:" + port() + "/hcsdk/");
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The next request to path (e.g. "Login/hclogin") answers this state and msg; calls queue up. */
    public synchronized void answer(String path, int state, String msg) {
        answers.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new Object[] {state, msg});
    }

    /** The mail that check_info reports for the logged-in account. */
    public synchronized void setMail(String mail) {
        this.mail = mail;
    }

    /** How many requests reached path since the start or the last reset. */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Forgets the queued answers, the counts and the mail. */
    public synchronized void reset() {
        answers.clear();
        hits.clear();
        mail = "";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        // the whole request target: the app joins gameurl and "/hcsdk/", which may give "//hcsdk/",
        // and URI would read that as an authority
        String uri = exchange.getRequestURI().toString().split("\\?")[0];
        int at = uri.indexOf("/hcsdk/");
        String path = at < 0 ? "" : uri.substring(at + "/hcsdk/".length());
        if (!PATHS.contains(path)) {
            System.out.println("[AccountServer] " + exchange.getRequestMethod() + " " + uri + " -> 404");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String json = reply(path);
        System.out.println("[AccountServer] " + exchange.getRequestMethod() + " " + path + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String reply(String path) {
        hits.merge(path, 1, Integer::sum);
        JsonObject json = new JsonObject();
        Deque<Object[]> queued = answers.get(path);
        Object[] answer = queued == null ? null : queued.poll();
        if (answer != null) {
            json.addProperty("state", (Integer) answer[0]);
            json.addProperty("msg", (String) answer[1]);
            return json.toString();
        }
        json.addProperty("state", 1);
        json.addProperty("msg", "成功");
        switch (path) {
            case "Login/hclogin":
            case "Register/hcregister":
                accountId = String.valueOf(nextAccountId++);
                json.addProperty("openid", fresh());
                json.addProperty("token", fresh());
                break;
            case "Register/check_info":
                JsonObject info = new JsonObject();
                info.addProperty("email", mail);
                info.addProperty("account_id", accountId);
                json.add("info", info);
                break;
            case "Paycheck/generate":
                json.addProperty("order_id", "HC" + System.currentTimeMillis() + (nextOrder++));
                break;
            default:
                break;
        }
        return json.toString();
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
