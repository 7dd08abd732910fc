// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: a small in-memory HTTP server on 127.0.0.1 that serves every route the app
// calls, storing what the app sends and answering from what it holds.
//
// Users in the data file (log in with the e-mail or the username; the app sends the SHA-1 hex of
// the password, which the server compares):
//   resident@welvora.test / resident123   Ana Souza, resident (owner of Bloco A - Apto 101), condo-1
//   manager@welvora.test  / manager123    Carlos Lima, trustee/admin (and owner of A-102), condo-1
//   doorman@welvora.test  / doorman123    José Pereira, doorman/concierge (lobby), condo-1
//   super@welvora.test    / super123      Sofia Martins, super user in condo-1 and condo-2
//                                          (two condos: log-in leads to the condo-choice screen)
//   bruno@, carla@, diego@ (delinquent unit B-202) @welvora.test / neighbor123   residents of condo-1
//   elisa@welvora.test    / neighbor123   resident of condo-2 (whose residents' invites need no approval)
//
// Roots, all from one base URL B = baseUrl(): B/rest/... (RestConfiguration.RestUrl), B/api/v1/...,
// B/api/ais/v1/..., B/api/financial/... (FinancialApi), B/pipz/v1/event (Pipz), and
// B/rdstation/api/1.3/conversions (RD Station leads).
package welvora.backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();
    private volatile boolean log;

    private BackendServer(int port) throws IOException {
        store = Store.load();
        AuthRoutes.register(router);
        CommunicationRoutes.register(router);
        CalendarRoutes.register(router);
        LobbyRoutes.register(router);
        ResidentRoutes.register(router);
        FinanceRoutes.register(router);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "welvora-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with a fresh copy of the data file; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8089"; the app's roots are derived from it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** What the server holds, for tests: store().list("requests") etc. */
    public Store store() {
        return store;
    }

    /** Prints one line per request to stdout. */
    public BackendServer logRequests(boolean on) {
        log = on;
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port).logRequests(true);
        System.out.println(server.baseUrl());
        System.out.flush();
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            Call c = new Call(store, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            Object result;
            Router.Route route = null;
            try {
                route = router.find(method, Router.split(path), c);
                if (route == null) throw HttpError.notFound("No route for " + method + " " + path);
                synchronized (store) {
                    c.session = AuthRoutes.session(c);
                    if (!route.open && c.session == null) throw new HttpError(401, "Unauthorized");
                    result = route.handler.handle(c);
                }
                status = 200;
            } catch (HttpError e) {
                status = e.status;
                result = error(route, e.getMessage(), e.status);
            } catch (Exception e) {
                status = 500;
                result = error(route, String.valueOf(e), 500);
                e.printStackTrace();
            }
            send(ex, status, result);
            if (log) System.out.println(status + " " + method + " " + ex.getRequestURI());
        } finally {
            ex.close();
        }
    }

    /** {"message": ..., "code": status}, or the message alone where the route's callers show the error body as it comes. */
    private static Object error(Router.Route route, String message, int status) {
        return route != null && route.plainErrors ? message : J.obj("message", message, "code", status);
    }

    private static void send(HttpExchange ex, int status, Object result) throws IOException {
        byte[] bytes;
        String type;
        if (result == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        } else if (result instanceof Router.Raw) {
            Router.Raw raw = (Router.Raw) result;
            bytes = raw.bytes;
            type = raw.contentType;
            if (raw.fileName != null) {
                String name = raw.fileName.replaceAll("[^\\x20-\\x7e]|\"", "_");
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
            }
        } else if (result instanceof String) {
            bytes = ((String) result).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        } else {
            JsonElement e = result instanceof JsonElement ? (JsonElement) result : J.el(result);
            bytes = J.GSON.toJson(J.pub(e)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
