// Stand-in for the app's backend (stubs/server): a plain JDK HTTP server (com.sun.net.httpserver)
// with Gson, serving every call the app makes (see /work/shared/gaps/api.md) from in-memory state
// (Store) and a seed catalogue (Catalogue, catalogue.json). Paths are matched case-insensitively,
// every answer is JSON (application/json; charset=utf-8), and every call but sign-in needs a live
// Access-Token (else 403 {"Code":"Unauthorized"}). The backend's staff move orders along through
// POST /operator/set-status {"OrderNo","Status"[,"PaymentStatus"]} or Backend.setOrderStatus(...).
//
// In tests: Backend b = Backend.start(); ... b.url() ... b.stop();
// On its own: java -cp <classes>:stubs/server:<gson.jar> backend.Backend [port]   (default 8080)
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static backend.Store.num;
import static backend.Store.str;

/**
 * Registers handlers in a table keyed by method plus lower-cased path. handle strips trailing
 * slashes, parses the query into lower-cased keys, then runs route while holding the Store's
 * monitor, which the operator and test helpers also take. A Store.Fail becomes its own HTTP status
 * with a Code/Message body, any other RuntimeException becomes 500 UnknownError, and an unmatched
 * path answers 405 when another method has it, else 404. A null handler result is sent with no
 * response body. Sign-in routes put the session tokens and profile into reply headers, where
 * characters outside printable ASCII become '?'. Started instances sit in a static list so
 * setOrderStatus can find the one holding an order.
 */
public final class Backend {
    private static final List<Backend> RUNNING = new CopyOnWriteArrayList<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private volatile boolean verbose;

    /** One request: query parameters (keys lower-cased), the raw body, the token, and headers to send. */
    private static final class Req {
        final Map<String, List<String>> query;
        final String body, token;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();

        Req(Map<String, List<String>> query, String body, String token) {
            this.query = query;
            this.body = body;
            this.token = token;
        }

        JsonObject json() {
            if (body.trim().isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Store.Fail(400, "InvalidJson", "The body must be a JSON object");
        }

        String param(String name) {
            List<String> v = query.get(name.toLowerCase(Locale.ROOT));
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    private interface Handler {
        JsonElement handle(Store.User user, Req req);
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private Backend(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        routes();
    }

    /** Listens on 127.0.0.1 on a free port. */
    public static Backend start() {
        return start(0);
    }

    public static Backend start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            Backend backend = new Backend(server, executor);
            server.createContext("/", backend::handle);
            server.setExecutor(executor);
            server.start();
            RUNNING.add(backend);
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        RUNNING.remove(this);
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.verbose = true;
        System.out.println(backend.url());
    }

    // ---------------------------------------------------------------- operator and test helpers

    /** The operator's status change, on this backend. Throws IllegalArgumentException (its code) if refused. */
    public void setStatus(String orderNo, String status) {
        synchronized (store) {
            try {
                store.setStatus(orderNo, status, null);
            } catch (Store.Fail f) {
                throw new IllegalArgumentException(f.code + ": " + f.getMessage());
            }
        }
    }

    /** The operator's status change, on whichever running backend holds the order. */
    public static void setOrderStatus(String orderNo, String status) {
        for (Backend b : RUNNING) {
            synchronized (b.store) {
                if (b.store.allOrders().stream().anyMatch(o -> o.orderNo.equalsIgnoreCase(orderNo))) {
                    b.setStatus(orderNo, status);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("OrderNotFound: " + orderNo);
    }

    /** The newest order's number (any user), or null. */
    public String lastOrderNo() {
        synchronized (store) {
            List<Store.Order> all = store.allOrders();
            return all.isEmpty() ? null : all.get(0).orderNo;
        }
    }

    /** How many bookings a time slot takes before it is "Full" (default 2). */
    public void setSlotCapacity(int capacity) {
        synchronized (store) {
            store.slotCapacity = capacity;
        }
    }

    // ---------------------------------------------------------------- routes

    private void on(String method, String path, boolean auth, Handler handler) {
        routes.put(method + " " + path.toLowerCase(Locale.ROOT), new Route(auth, handler));
    }

    private static JsonObject service(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        return o;
    }

    private static JsonObject ok(String message) {
        return service("Success", message);
    }

    private void routes() {
        // Account
        on("POST", "/api/Account/RegisterFAC", false, (u, r) -> signedIn(store.userForCode(str(r.json(), "AuthorizationCode")), r));
        on("POST", "/api/Account/RegisterFAT", false, (u, r) -> signedIn(store.userForFacebook(str(r.json(), "AccessToken"), null), r));
        on("POST", "/api/Account/RegisterFAS", false, (u, r) -> {
            JsonObject b = r.json();
            return signedIn(store.userForFacebook(str(b, "FbApiAccessToken"), str(b, "FbAccountKitAuthorizationCode")), r);
        });
        on("POST", "/api/Account/RegisterBio", true, (u, r) -> {
            store.registerBio(u, r.json());
            return ok("Profile saved");
        });
        on("POST", "/api/Account/RegisterHomeAddress", true, (u, r) -> {
            store.registerHome(u, r.json());
            return ok("Home address saved");
        });
        on("POST", "/api/Account/RemoveHomeAddress", true, (u, r) -> {
            store.removeHome(u);
            return ok("Home address removed");
        });
        on("POST", "/api/Account/RegisterFCM", true, (u, r) -> {
            u.fcmToken = str(r.json(), "MessagingToken");
            return ok("Messaging token saved");
        });
        on("POST", "/api/Account/Logout", true, (u, r) -> {
            store.logout(r.token);
            return ok("Logged out");
        });

        // Cars
        on("GET", "/api/Cars/TaxonomyV2", true, (u, r) -> store.catalogue.taxonomy());
        on("GET", "/api/CustCars/GetAllCars", true, (u, r) -> store.cars(u));
        on("POST", "/api/CustCars/AddCar", true, (u, r) -> {
            store.addCar(u, r.json());
            return ok("Car saved");
        });
        on("POST", "/api/CustCars/UpdateCarName", true, (u, r) -> {
            store.updateCar(u, r.json());
            return ok("Car saved");
        });
        Handler markDelete = (u, r) -> {
            store.markCarDeleted(u, r.param("clientName"));
            return ok("Car deleted");
        };
        on("PUT", "/api/CustCars/MarkDelete", true, markDelete);
        on("POST", "/api/CustCars/MarkDelete", true, markDelete);

        // Catalogue (GET /mobile-api/products/{id} is matched in route())
        on("GET", "/mobile-api/products", true, (u, r) -> store.catalogue.lines(r.param("make")));

        // Booking
        on("GET", "/mobile-api/slots", true, (u, r) -> {
            List<Integer> pids = new ArrayList<>();
            for (String p : r.query.getOrDefault("pids", List.of())) {
                try {
                    pids.add(Integer.parseInt(p.trim()));
                } catch (NumberFormatException e) {
                    throw new Store.Fail(400, "MissingRequiredFields", "pids must be product ids");
                }
            }
            return store.slots(pids);
        });
        on("POST", "/mobile-api/check-location", true, (u, r) -> {
            JsonObject loc = Store.obj(r.json(), "Location");
            if (num(loc, "lat") == null || num(loc, "lng") == null)
                throw new Store.Fail(400, "MissingRequiredFields", "Location with lat and lng is required");
            JsonObject o = new JsonObject();
            o.addProperty("status", Store.inServiceArea(num(loc, "lat"), num(loc, "lng")) ? "available" : "not-available");
            return o;
        });
        on("POST", "/mobile-api/book", true, (u, r) -> {
            store.book(u, r.json());
            return ok(String.valueOf(store.activeCount(u)));
        });
        on("POST", "/mobile-api/consult", true, (u, r) -> {
            store.consult(u, r.json());
            return ok(String.valueOf(store.activeCount(u)));
        });

        // Orders
        on("GET", "/mobile-api/get-active-orders", true, (u, r) -> ordersV2(store.ordersOf(u, true)));
        on("GET", "/mobile-api/get-orders-history", true, (u, r) -> ordersV2(store.ordersOf(u, false)));
        on("POST", "/mobile-api/cancel-order", true, (u, r) -> {
            store.cancel(store.orderOf(u, str(r.json(), "OrderNo"), null));
            return ok(String.valueOf(store.activeCount(u)));
        });
        on("GET", "/api/CustCars/GetUnratedOrder", true, (u, r) -> {
            Store.Order o = store.unrated(u);
            return o == null ? null : store.orderV1(o);
        });
        on("POST", "/api/CustCars/SetOrderRating", true, (u, r) -> {
            JsonObject b = r.json();
            Double id = num(b, "OrderId");
            store.rate(store.orderOf(u, null, id == null ? null : id.intValue()), b);
            return ok("Thank you for rating");
        });

        // Old paths (the older job-based screens)
        on("GET", "/api/cars/CarServiceV2", true, (u, r) -> {
            JsonObject o = new JsonObject();
            o.addProperty("ClientCarId", r.param("Id"));
            o.add("CarJobs", store.catalogue.jobs(r.param("Make")));
            return o;
        });
        on("GET", "/api/CustCars/GetTimeSlots", true, (u, r) -> store.oldSlots());
        on("POST", "/api/CustCars/AddOrderV2", true, (u, r) -> {
            store.addOldOrder(u, r.json());
            return ok(String.valueOf(store.activeCount(u)));
        });
        on("POST", "/api/CustCars/CancelOrder", true, (u, r) -> {
            Double id = num(r.json(), "OrderId");
            store.cancel(store.orderOf(u, null, id == null ? null : id.intValue()));
            return ok(String.valueOf(store.activeCount(u)));
        });
        on("GET", "/api/CustCars/GetOrderV2", true, (u, r) -> {
            List<String> statuses = r.query.getOrDefault("status", List.of());
            JsonArray out = new JsonArray();
            for (Store.Order o : store.ordersOf(u, false))
                if (statuses.isEmpty() || statuses.contains(o.status)) out.add(store.orderV1(o));
            return out;
        });

        // Operator (the backend's staff; no token)
        on("POST", "/operator/set-status", false, (u, r) -> {
            JsonObject b = r.json();
            return store.orderV2(store.setStatus(str(b, "OrderNo"), str(b, "Status"), str(b, "PaymentStatus")));
        });
        on("GET", "/operator/orders", false, (u, r) -> ordersV2(store.allOrders()));
    }

    private JsonArray ordersV2(List<Store.Order> orders) {
        JsonArray out = new JsonArray();
        for (Store.Order o : orders) out.add(store.orderV2(o));
        return out;
    }

    /** A sign-in's answer: a new session and the profile, in the response headers the app reads. */
    private JsonElement signedIn(Store.User u, Req r) {
        String[] tokens = store.openSession(u);
        Map<String, String> h = r.replyHeaders;
        h.put("Access-Token", tokens[0]);
        h.put("Server-Token", tokens[1]);
        h.put("Phone-Number", u.phone);
        h.put("Full-Name", u.fullName);
        h.put("Email", u.email);
        h.put("Gender", u.gender);
        h.put("Selected-Avatar", u.selectedAvatar);
        h.put("Uploaded-Avatar", u.uploadedAvatar);
        h.put("Home-Location-Name", u.homeName);
        h.put("Home-Address", u.homeAddress);
        h.put("Home-LatLng", u.homeLat == null || u.homeLng == null ? null : u.homeLat + "," + u.homeLng);
        h.put("Home-Location-Details", u.homeDetails);
        h.values().removeIf(v -> v == null);
        return ok("Signed in");
    }

    private JsonElement route(String method, String path, Req req) {
        Route route = routes.get(method + " " + path);
        Handler handler = route == null ? null : route.handler;
        boolean auth = route == null || route.auth;
        if (route == null && method.equals("GET") && path.startsWith("/mobile-api/products/")) {
            handler = (u, r) -> {
                int id;
                try {
                    id = Integer.parseInt(path.substring("/mobile-api/products/".length()));
                } catch (NumberFormatException e) {
                    throw new Store.Fail(404, "ProductNotFound", "No such product");
                }
                JsonObject p = store.catalogue.product(id, r.param("make"));
                if (p == null) throw new Store.Fail(404, "ProductNotFound", "No such product: " + id);
                return p;
            };
        }
        if (handler == null) {
            boolean otherMethod = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + path));
            throw new Store.Fail(otherMethod ? 405 : 404, otherMethod ? "MethodNotAllowed" : "NotFound", method + " " + path);
        }
        Store.User user = auth ? store.session(req.token) : null;
        return handler.handle(user, req);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        Map<String, String> headers = Map.of();
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        try {
            Req req = new Req(query(ex.getRequestURI().getRawQuery()),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    ex.getRequestHeaders().getFirst("Access-Token"));
            JsonElement out;
            synchronized (store) {
                out = route(method, path, req);
            }
            headers = req.replyHeaders;
            body = out == null ? "" : GSON.toJson(out);
        } catch (Store.Fail f) {
            status = f.status;
            body = GSON.toJson(service(f.code, f.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            body = GSON.toJson(service("UnknownError", e.toString()));
        }
        if (verbose) System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : headers.entrySet())
            ex.getResponseHeaders().set(h.getKey(), h.getValue().replaceAll("[^\\x20-\\x7E]", "?"));
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return q;
    }
}
