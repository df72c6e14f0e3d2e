/*
 * Stand-in for the exchange's servers, which can't be had here (JDK only; run with `java`).
 * It serves the arbitrage endpoints (/update/NAME) and /jugApi/disabledThingies.json from the JSON
 * files NAME.json and disabledThingies.json of a folder, and the sign-in calls of the app: login
 * against the accounts given at start, a fresh code per login printed on this console (for an
 * authenticator account it stands in for the authenticator app), submitOTPWithIP /
 * submit2FAOTPWithIP checking the code of that session, and isLoggedIn for that session.
 *
 * Usage: java stubs/ExchangeServer.java FOLDER PORT EMAIL:PASS[:2fa] ...
 * Point the app at it with -Dalretor.server=http://127.0.0.1:PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExchangeServer {

    static class Session {
        String code;
        boolean is2FA;
        boolean loggedIn;
    }

    private final Path folder;
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    ExchangeServer(Path folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        ExchangeServer stub = new ExchangeServer(Paths.get(args[0]));
        for (int i = 2; i < args.length; i++) {
            String[] account = args[i].split(":");
            stub.accounts.put(account[0], account);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Exchange stand-in on http://127.0.0.1:" + args[1] + ", data from " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Session session = sessions.get(sessionId(exchange));
        switch (path) {
            case "/login":
                login(exchange, form.get("name"), form.get("pass"));
                return;
            case "/submitOTPWithIP":
            case "/submit2FAOTPWithIP":
                boolean is2FA = path.equals("/submit2FAOTPWithIP");
                if (session != null && session.is2FA == is2FA && session.code.equals(form.get("OTP"))) {
                    session.loggedIn = true;
                    send(exchange, 200, "[{\"status\":\"1\",\"msg\":\"Logged in\"}]");
                } else {
                    send(exchange, 200, "[{\"status\":\"0\",\"msg\":\"Invalid code\"}]");
                }
                return;
            case "/isLoggedIn":
                send(exchange, 200, "[{\"status\":\"" + (session != null && session.loggedIn ? "1" : "0") + "\"}]");
                return;
            default:
                String name = path.substring(path.lastIndexOf('/') + 1);
                Path file = folder.resolve(name.endsWith(".json") ? name : name + ".json");
                if (!name.isEmpty() && Files.isRegularFile(file)) {
                    send(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, "{}");
                }
        }
    }

    private void login(HttpExchange exchange, String email, String pass) throws IOException {
        String[] account = accounts.get(email);
        if (account == null || !account[1].equals(pass)) {
            send(exchange, 200, "[{\"status\":\"0\",\"msg\":\"Wrong email or password\"}]");
            return;
        }
        Session session = new Session();
        session.code = String.format("%06d", random.nextInt(1000000));
        session.is2FA = account.length > 2 && account[2].equals("2fa");
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        System.out.println((session.is2FA ? "2-FA code" : "OTP") + " for " + email + ": " + session.code);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
        send(exchange, 200, "[{\"status\":\"1\",\"msg\":\"Code sent\",\"is2FA\":" + session.is2FA + "}]");
    }

    private static String sessionId(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("session=")) return cookie.substring("session=".length());
            }
        }
        return "";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
