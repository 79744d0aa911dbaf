// Stand-in for the CAS passport server, which can't be had here: hands out login tickets, logs in
// the one user it is given and keeps the sessions in memory, on the JDK's built-in HTTP server.
package com.ds.apollo.crawler.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * GET /login?action=get_auth_params answers {"lt": a new login ticket}. POST /login with a known
 * ticket and the right username and password sets the session cookie and answers 302, otherwise
 * 401; a ticket is used once. GET /login?service=... answers 200 with a live session cookie, 401
 * without. GET /logout ends the session and answers 200.
 */
public class CasPassportStandIn {

    private static final String COOKIE = "TGC";

    private final String username;
    private final String password;
    private final Set<String> tickets = new HashSet<>();
    private final Set<String> sessions = new HashSet<>();
    private final HttpServer server;

    /**
     * @param port 0 for any free port, see {@link #port()}.
     */
    public CasPassportStandIn(int port, String username, String password) throws IOException {
        this.username = username;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", this::login);
        server.createContext("/logout", this::logout);
    }

    public CasPassportStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void login(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (tickets.remove(form.get("lt")) && username.equals(form.get("username")) && password.equals(form.get("password"))) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
                send(exchange, 302, "");
            } else {
                send(exchange, 401, "Wrong login ticket, username or password");
            }
        } else if ("get_auth_params".equals(decode(exchange.getRequestURI().getRawQuery()).get("action"))) {
            String ticket = "LT-" + UUID.randomUUID();
            tickets.add(ticket);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, "{\"lt\":\"" + ticket + "\"}");
        } else if (sessions.contains(session(exchange))) {
            send(exchange, 200, "Logged in to " + decode(exchange.getRequestURI().getRawQuery()).get("service"));
        } else {
            send(exchange, 401, "Not logged in");
        }
    }

    private void logout(HttpExchange exchange) throws IOException {
        sessions.remove(session(exchange));
        send(exchange, 200, "Logged out");
    }

    private static String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] nameValue = cookie.trim().split("=", 2);
                    if (nameValue[0].equals(COOKIE) && nameValue.length == 2) {
                        return nameValue[1];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes a query or a form body, "a=1&b=2", once.
     */
    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * args: the port to listen on, the accepted username and password.
     */
    public static void main(String[] args) throws IOException {
        CasPassportStandIn passport = new CasPassportStandIn(Integer.parseInt(args[0]), args[1], args[2]).start();
        System.out.println("CAS passport stand-in listening on http://localhost:" + passport.port());
    }
}
