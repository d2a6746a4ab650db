// Stand-in for the app's backend (part of stubs/server): its in-memory state and rules — users and
// sessions made from sign-in codes and Facebook tokens, cars per user, time slots computed from
// today (Asia/Jakarta), bookings, consultations, cancellations, ratings and the operator's status
// changes. Not thread-safe by itself: Backend calls it under one lock.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final ZoneId ZONE = ZoneId.of("Asia/Jakarta");
    static final List<String> ACTIVE = List.of("Awaiting", "Confirmed", "OnTheWay", "Arrived", "InProgress", "WorkDone", "ClearToGo");
    static final List<String> TERMINAL = List.of("Complete", "Canceled", "UserCanceled", "Spam");
    static final int FIRST_HOUR = 8, LAST_HOUR = 17, DAYS = 7;
    /** Jakarta bounding box served by check-location. */
    static final double LAT_MIN = -6.37, LAT_MAX = -6.08, LNG_MIN = 106.68, LNG_MAX = 106.98;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An answer other than success: HTTP status and the ServiceResponse code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class User {
        int id;
        String phone, fullName, email, gender, selectedAvatar, uploadedAvatar, fcmToken;
        String homeName, homeAddress, homeDetails;
        Double homeLat, homeLng;
        final LinkedHashMap<String, Car> cars = new LinkedHashMap<>();
    }

    static final class Car {
        int no;
        String id, nickName, make, model, trim, gen;
        Integer year;
        boolean deleted;
    }

    static final class Order {
        int id;
        String orderNo, status, paymentStatus = "Unpaid", consultCategory, consultMessage, notes, feedback;
        boolean consultation;
        Integer rating;
        Long ppn;
        User user;
        Car car;
        LocalDateTime received, requested, scheduled;
        JsonObject customer, location, mechanic;
        JsonArray products = new JsonArray();
        final JsonArray logs = new JsonArray();
    }

    final Catalogue catalogue = new Catalogue();
    /** How many bookings one time slot takes before it is "Full". */
    int slotCapacity = 2;

    private final Map<String, User> usersByKey = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextUserId = 1, nextCarNo = 1, nextOrderId = 1, mechanicTurn;

    static LocalDateTime now() {
        return LocalDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
    }

    // ---------------------------------------------------------------- users and sessions

    /** RegisterFAC: "phone:" + digits is a phone sign-in; any other code is the key of its own user. */
    User userForCode(String code) {
        if (code == null || code.isEmpty()) throw new Fail(400, "MissingRequiredFields", "AuthorizationCode is required");
        String phone = phoneOf(code);
        return phone != null ? user("phone:" + phone, phone) : user("code:" + code, null);
    }

    /** RegisterFAT / RegisterFAS: the Facebook token is the user's key; a phone code links that phone. */
    User userForFacebook(String token, String code) {
        if (token == null || token.isEmpty()) throw new Fail(400, "MissingRequiredFields", "Facebook token is required");
        String phone = phoneOf(code);
        User u = usersByKey.get("fb:" + token);
        if (u == null && phone != null) u = usersByKey.get("phone:" + phone);
        if (u == null) u = user("fb:" + token, null);
        usersByKey.put("fb:" + token, u);
        if (phone != null) {
            u.phone = phone;
            usersByKey.put("phone:" + phone, u);
        } else if (code != null && !code.isEmpty()) {
            usersByKey.put("code:" + code, u);
        }
        return u;
    }

    /** "phone:0812..." gives "+62812..."; null for codes that are not phone codes. */
    static String phoneOf(String code) {
        if (code == null || !code.startsWith("phone:")) return null;
        String digits = code.substring(6).replaceAll("[^0-9]", "");
        if (digits.isEmpty()) throw new Fail(400, "InvalidAuthorizationCode", "The phone code holds no digits");
        if (digits.startsWith("62")) return "+" + digits;
        return "+62" + (digits.startsWith("0") ? digits.substring(1) : digits);
    }

    private User user(String key, String phone) {
        return usersByKey.computeIfAbsent(key, k -> {
            User u = new User();
            u.id = nextUserId++;
            u.phone = phone;
            return u;
        });
    }

    /** A new session: [access token, server token]. */
    String[] openSession(User u) {
        String access = UUID.randomUUID().toString();
        sessions.put(access, u);
        return new String[]{access, UUID.randomUUID().toString()};
    }

    User session(String token) {
        User u = token == null ? null : sessions.get(token);
        if (u == null) throw new Fail(403, "Unauthorized", "Unknown or logged-out access token");
        return u;
    }

    void logout(String token) {
        sessions.remove(token);
    }

    void registerBio(User u, JsonObject b) {
        String name = str(b, "FullName");
        if (name == null || name.trim().isEmpty()) throw new Fail(400, "MissingRequiredFields", "FullName is required");
        u.fullName = name.trim();
        if (str(b, "Email") != null) u.email = str(b, "Email");
        if (str(b, "Gender") != null) u.gender = str(b, "Gender");
        if (str(b, "SelectedAvatar") != null) u.selectedAvatar = str(b, "SelectedAvatar");
    }

    void registerHome(User u, JsonObject b) {
        if (str(b, "HomeAddress") == null || num(b, "HomeLatitude") == null || num(b, "HomeLongitude") == null)
            throw new Fail(400, "MissingRequiredFields", "HomeAddress, HomeLatitude and HomeLongitude are required");
        u.homeName = str(b, "HomeLocationName");
        u.homeAddress = str(b, "HomeAddress");
        u.homeLat = num(b, "HomeLatitude");
        u.homeLng = num(b, "HomeLongitude");
        u.homeDetails = str(b, "HomeLocationDetails");
    }

    void removeHome(User u) {
        u.homeName = u.homeAddress = u.homeDetails = null;
        u.homeLat = u.homeLng = null;
    }

    // ---------------------------------------------------------------- cars

    void addCar(User u, JsonObject b) {
        String id = str(b, "Id");
        if (id == null || str(b, "Make") == null || str(b, "Model") == null || num(b, "Year") == null)
            throw new Fail(400, "MissingRequiredFields", "Id, Make, Model and Year are required");
        Car c = u.cars.computeIfAbsent(id, k -> {
            Car n = new Car();
            n.no = nextCarNo++;
            n.id = k;
            return n;
        });
        c.deleted = false;
        copyCar(c, b);
    }

    void updateCar(User u, JsonObject b) {
        copyCar(registeredCar(u, str(b, "Id")), b);
    }

    void markCarDeleted(User u, String id) {
        registeredCar(u, id).deleted = true;
    }

    private Car registeredCar(User u, String id) {
        Car c = id == null ? null : u.cars.get(id);
        if (c == null) throw new Fail(404, "CarNotRegistered", "No such car: " + id);
        if (c.deleted) throw new Fail(400, "CarDeleted", "The car was deleted: " + id);
        return c;
    }

    private static void copyCar(Car c, JsonObject b) {
        if (b.has("NickName")) c.nickName = str(b, "NickName");
        if (str(b, "Make") != null) c.make = str(b, "Make");
        if (str(b, "Model") != null) c.model = str(b, "Model");
        if (b.has("Trim")) c.trim = str(b, "Trim");
        if (b.has("Gen")) c.gen = str(b, "Gen");
        if (num(b, "Year") != null) c.year = num(b, "Year").intValue();
    }

    JsonArray cars(User u) {
        JsonArray out = new JsonArray();
        for (Car c : u.cars.values()) {
            if (c.deleted) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Id", c.id);
            o.addProperty("NickName", c.nickName);
            o.addProperty("Make", c.make);
            o.addProperty("Model", c.model);
            o.addProperty("Trim", c.trim);
            o.addProperty("Gen", c.gen);
            o.addProperty("Year", c.year);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- slots and location

    /** Why a slot can't be booked (null: free), or "Closed" when it is off the grid. */
    String slotCause(LocalDate day, LocalTime time, List<Integer> productIds, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        int h = time.getHour();
        if (time.getMinute() != 0 || h < FIRST_HOUR || h > LAST_HOUR || day.isBefore(today) || !day.isBefore(today.plusDays(DAYS)))
            return "Closed";
        LocalDateTime at = day.atTime(h, 0);
        if (!at.isAfter(now.plusHours(1))) return "Closed";
        for (Integer pid : productIds) {
            JsonObject p = pid == null ? null : catalogue.product(pid, null);
            if (p != null && p.has("oh") && h < p.get("oh").getAsInt()) return "Closed";
            if (p != null && p.has("ch") && h >= p.get("ch").getAsInt()) return "Closed";
        }
        return booked(at) >= slotCapacity ? "Full" : null;
    }

    private long booked(LocalDateTime at) {
        return orders.stream().filter(o -> !o.consultation && at.equals(o.requested) && !isCanceled(o.status)).count();
    }

    /** GET /mobile-api/slots: the next DAYS days, hours FIRST_HOUR..LAST_HOUR; days with no open slot are left out. */
    JsonArray slots(List<Integer> productIds) {
        LocalDateTime now = now();
        JsonArray days = new JsonArray();
        for (int d = 0; d < DAYS; d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            JsonObject o = new JsonObject();
            o.addProperty("d", day.toString());
            JsonArray slots = new JsonArray();
            Set<String> causes = new HashSet<>();
            for (int h = FIRST_HOUR; h <= LAST_HOUR; h++) {
                String cause = slotCause(day, LocalTime.of(h, 0), productIds, now);
                causes.add(String.valueOf(cause));
                JsonObject s = new JsonObject();
                s.addProperty("t", h + ":00");
                s.addProperty("c", cause);
                slots.add(s);
            }
            if (causes.equals(Set.of("Closed"))) continue; // nothing opens that day (e.g. today after hours)
            if (!causes.contains("null")) o.addProperty("c", "Full");
            o.add("slots", slots);
            days.add(o);
        }
        return days;
    }

    /** Old path GetTimeSlots: the same grid as DateSlots/TimeSlots. */
    JsonObject oldSlots() {
        JsonArray dates = new JsonArray();
        for (JsonElement e : slots(List.of())) {
            JsonObject day = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("D", day.get("d").getAsString() + " 00:00:00");
            if (day.has("c")) o.add("C", day.get("c"));
            JsonArray times = new JsonArray();
            for (JsonElement se : day.getAsJsonArray("slots")) {
                JsonObject s = se.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.addProperty("T", String.format("%s %02d:00:00", day.get("d").getAsString(), Integer.parseInt(s.get("t").getAsString().split(":")[0])));
                if (!s.get("c").isJsonNull()) t.add("C", s.get("c"));
                t.addProperty("X", 1);
                times.add(t);
            }
            o.add("TimeSlots", times);
            dates.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("DateSlots", dates);
        return out;
    }

    static boolean inServiceArea(double lat, double lng) {
        return lat >= LAT_MIN && lat <= LAT_MAX && lng >= LNG_MIN && lng <= LNG_MAX;
    }

    // ---------------------------------------------------------------- booking

    /** POST /mobile-api/book. Returns the new order. */
    Order book(User u, JsonObject b) {
        JsonArray products = arr(b, "products");
        if (products == null) throw new Fail(400, "MissingRequiredFields", "products is required");
        if (products.size() == 0) throw new Fail(400, "EmptyOrder", "The order has no products");
        JsonObject carP = obj(b, "car"), loc = obj(b, "location");
        if (carP == null || str(carP, "id") == null) throw new Fail(400, "MissingRequiredFields", "car is required");
        if (loc == null || str(loc, "address") == null || num(loc, "lat") == null || num(loc, "lng") == null)
            throw new Fail(400, "MissingRequiredFields", "location with address, lat and lng is required");
        LocalDateTime at = bookedTime(str(b, "date"), str(b, "time"));
        Car car = registeredCar(u, str(carP, "id"));

        List<Integer> ids = new ArrayList<>();
        JsonArray ordered = orderedProducts(products, car.make, ids);
        String cause = slotCause(at.toLocalDate(), at.toLocalTime(), ids, now());
        if (cause != null) throw new Fail(409, "TimeSlotFull", "The time slot " + at + " is " + cause.toLowerCase());
        for (Order o : orders)
            if (o.user == u && !o.consultation && ACTIVE.contains(o.status) && o.requested.toLocalDate().equals(at.toLocalDate()))
                throw new Fail(409, "ActiveOrderExistsDuringSameDay", "Order " + o.orderNo + " is booked for the same day");

        Order o = newOrder(u, car);
        o.requested = o.scheduled = at;
        o.products = ordered;
        o.ppn = total(ordered) / 10;
        o.location = location(str(loc, "name"), str(loc, "address"), num(loc, "lat"), num(loc, "lng"), str(b, "locationDetails"));
        return o;
    }

    private static LocalDateTime bookedTime(String date, String time) {
        try {
            LocalDateTime d = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
            return time == null ? d : d.toLocalDate().atTime(LocalTime.parse(time, DateTimeFormatter.ofPattern("H:mm")));
        } catch (RuntimeException e) {
            throw new Fail(400, "MissingRequiredFields", "date (MM/dd/yyyy HH:mm:ss) and time (HH:mm) are required");
        }
    }

    /** Checks the cart against the catalogue priced for the car, and builds the order's products. */
    private JsonArray orderedProducts(JsonArray products, String make, List<Integer> ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : products) {
            JsonObject pp = e.getAsJsonObject();
            Double pid = num(pp, "id");
            if (pid == null) throw new Fail(400, "MissingRequiredFields", "a product has no id");
            int id = pid.intValue();
            if (ids.contains(id)) throw new Fail(400, "DuplicateItemsInOrder", "Product " + id + " is listed twice");
            ids.add(id);
            Integer category = catalogue.categoryOf(id);
            JsonObject prod = category == null ? null : catalogue.product(id, make);
            if (prod == null || bool(prod, "disabled"))
                throw new Fail(400, "JobNotAvailableForSelectedCar", "Product " + id + " is not available for a " + make);
            checkPrice(pp, prod);
            JsonObject op = orderedItem(prod, pp);
            JsonObject part = obj(pp, "part");
            if (part != null) op.getAsJsonArray("parts").add(orderedPart(prod, part));

            JsonArray addons = new JsonArray();
            Set<Integer> addonIds = new HashSet<>();
            for (JsonElement ae : arrOrEmpty(pp, "addons")) {
                JsonObject ap = ae.getAsJsonObject();
                int aid = num(ap, "id") == null ? -1 : num(ap, "id").intValue();
                if (!addonIds.add(aid)) throw new Fail(400, "DuplicateItemsInOrder", "Add-on " + aid + " is listed twice");
                JsonObject addon = child(prod, "addons", aid);
                if (addon == null || bool(addon, "disabled"))
                    throw new Fail(400, "JobNotAvailableForSelectedCar", "Add-on " + aid + " is not offered with product " + id);
                checkPrice(ap, addon);
                JsonObject oa = orderedItem(addon, ap);
                oa.remove("addons");
                JsonObject apart = obj(ap, "part");
                if (apart != null) oa.getAsJsonArray("parts").add(orderedPart(addon, apart));
                addons.add(oa);
            }
            if (category == 32) {
                JsonObject oil = null;
                for (JsonElement ae : arrOrEmpty(pp, "addons"))
                    if (num(ae.getAsJsonObject(), "id").intValue() == 10 && obj(ae.getAsJsonObject(), "part") != null) oil = ae.getAsJsonObject();
                if (oil == null) throw new Fail(400, "MissingRequiredParts", "Product " + id + " needs a part of add-on 10");
                for (JsonElement ae : arrOrEmpty(prod, "addons"))
                    if (bool(ae.getAsJsonObject(), "mandatory") && !addonIds.contains(ae.getAsJsonObject().get("id").getAsInt()))
                        throw new Fail(400, "MissingRequiredParts", "Product " + id + " needs add-on " + ae.getAsJsonObject().get("id"));
            }
            op.add("addons", addons);
            out.add(op);
        }
        return out;
    }

    private static void checkPrice(JsonObject sent, JsonObject item) {
        if (bool(item, "needsQuotation")) return;
        Double p = num(sent, "p");
        if (p == null || p.longValue() != item.get("p").getAsLong())
            throw new Fail(409, "PriceOutdated", item.get("name").getAsString() + " costs " + item.get("p") + " now");
    }

    private static JsonObject orderedItem(JsonObject item, JsonObject sent) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", item.get("id").getAsInt());
        o.addProperty("name", item.get("name").getAsString());
        o.addProperty("p", item.get("p").getAsLong());
        o.addProperty("q", num(sent, "q") == null ? 1.0 : num(sent, "q"));
        o.add("icon", item.has("icon") ? item.get("icon") : JsonNull.INSTANCE);
        o.add("cover", item.has("cover") ? item.get("cover") : JsonNull.INSTANCE);
        o.add("parts", new JsonArray());
        o.add("addons", new JsonArray());
        return o;
    }

    /** The chosen part of a product or add-on: known, at today's price, in the quantity it comes in. */
    private static JsonObject orderedPart(JsonObject owner, JsonObject sent) {
        int partId = num(sent, "id") == null ? -1 : num(sent, "id").intValue();
        JsonObject part = child(owner, "parts", partId);
        for (JsonElement be : arrOrEmpty(owner, "brands"))
            if (part == null) part = child(be.getAsJsonObject(), "parts", partId);
        if (part == null) throw new Fail(409, "PriceOutdated", "Part " + partId + " is no longer offered with " + owner.get("name").getAsString());
        checkPrice(sent, part);
        double pq = owner.has("pq") && owner.get("pq").getAsDouble() > 0 ? owner.get("pq").getAsDouble() : 1.0;
        Double q = num(sent, "q");
        if (q == null || Math.abs(q - pq) > 1e-9)
            throw new Fail(400, "WrongPartQuantity", owner.get("name").getAsString() + " takes " + pq + " of part " + partId);
        JsonObject o = new JsonObject();
        o.addProperty("partId", partId);
        o.addProperty("brand", part.get("brand").getAsString());
        o.addProperty("name", part.get("type").getAsString());
        o.addProperty("p", part.get("p").getAsLong());
        o.addProperty("q", q);
        o.add("unit", part.has("unit") ? part.get("unit") : JsonNull.INSTANCE);
        o.add("icon", part.get("icon"));
        return o;
    }

    private static long total(JsonArray products) {
        long total = 0;
        for (JsonElement pe : products) {
            JsonObject p = pe.getAsJsonObject();
            total += line(p);
            for (JsonElement part : p.getAsJsonArray("parts")) total += line(part.getAsJsonObject());
            for (JsonElement ae : p.getAsJsonArray("addons")) {
                total += line(ae.getAsJsonObject());
                for (JsonElement part : ae.getAsJsonObject().getAsJsonArray("parts")) total += line(part.getAsJsonObject());
            }
        }
        return total;
    }

    private static long line(JsonObject o) {
        return num(o, "p") == null || num(o, "q") == null ? 0 : (long) (num(o, "p") * num(o, "q"));
    }

    /** POST /mobile-api/consult. */
    Order consult(User u, JsonObject b) {
        JsonObject contact = obj(b, "contact"), carP = obj(b, "car");
        String category = str(b, "category");
        if (category == null || category.isEmpty() || contact == null || blank(str(contact, "name")) || blank(str(contact, "phone")))
            throw new Fail(400, "MissingRequiredFields", "category, contact.name and contact.phone are required");
        if (carP == null || str(carP, "id") == null) throw new Fail(400, "MissingRequiredFields", "car is required");
        Order o = newOrder(u, registeredCar(u, str(carP, "id")));
        o.consultation = true;
        o.requested = o.received;
        o.consultCategory = category;
        o.consultMessage = str(b, "inquiry");
        o.customer.addProperty("name", str(contact, "name"));
        o.customer.addProperty("phone", str(contact, "phone"));
        o.location = u.homeAddress != null
                ? location(u.homeName, u.homeAddress, u.homeLat, u.homeLng, u.homeDetails)
                : location("Phone consultation", "By phone: " + str(contact, "phone"), null, null, null);
        return o;
    }

    /** Old path AddOrderV2 (jobs of the old menu). */
    Order addOldOrder(User u, JsonObject b) {
        JsonObject carP = obj(b, "Car"), loc = obj(b, "Location");
        JsonArray jobs = arr(b, "Jobs");
        if (carP == null || loc == null || str(b, "Time") == null || jobs == null)
            throw new Fail(400, "MissingRequiredFields", "Car, Location, Time and Jobs are required");
        if (jobs.size() == 0) throw new Fail(400, "EmptyOrder", "The order has no jobs");
        Car car = registeredCar(u, str(carP, "Id"));
        LocalDateTime at;
        try {
            at = LocalDateTime.parse(str(b, "Time"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        } catch (RuntimeException e) {
            throw new Fail(400, "MissingRequiredFields", "Time must be yyyy-MM-dd HH:mm");
        }
        if (slotCause(at.toLocalDate(), at.toLocalTime(), List.of(), now()) != null) throw new Fail(409, "TimeSlotFull", "The time slot is taken");
        JsonArray products = new JsonArray();
        for (JsonElement je : jobs) {
            JsonObject j = je.getAsJsonObject();
            JsonObject menu = null;
            for (JsonElement m : catalogue.jobs(car.make))
                if (m.getAsJsonObject().get("JobUIndex").getAsString().equals(str(j, "Id"))) menu = m.getAsJsonObject();
            if (menu == null) throw new Fail(400, "JobNotAvailableForSelectedCar", "Unknown job " + str(j, "Id"));
            JsonObject op = new JsonObject();
            op.addProperty("productId", menu.get("CarJobId").getAsInt());
            op.addProperty("name", menu.get("JobDescription").getAsString());
            op.addProperty("p", menu.get("Price").getAsLong());
            op.addProperty("q", num(j, "Quantity") == null ? 1.0 : num(j, "Quantity"));
            JsonArray parts = new JsonArray();
            for (JsonElement pe : arrOrEmpty(j, "Parts")) {
                JsonObject sent = pe.getAsJsonObject(), part = new JsonObject();
                part.addProperty("partId", num(sent, "Id") == null ? 0 : num(sent, "Id").intValue());
                for (JsonElement pre : menu.getAsJsonArray("Prescriptions"))
                    for (JsonElement mp : pre.getAsJsonObject().getAsJsonArray("Parts"))
                        if (mp.getAsJsonObject().get("PartId").getAsInt() == part.get("partId").getAsInt()) {
                            part.add("brand", mp.getAsJsonObject().get("Brand"));
                            part.add("name", mp.getAsJsonObject().get("Tipe"));
                            part.add("p", mp.getAsJsonObject().get("Price"));
                        }
                if (!part.has("p")) throw new Fail(409, "PriceOutdated", "Unknown part " + part.get("partId"));
                part.addProperty("q", num(sent, "Amount") == null ? 1.0 : num(sent, "Amount"));
                part.addProperty("unit", str(sent, "Unit"));
                parts.add(part);
            }
            op.add("parts", parts);
            op.add("addons", new JsonArray());
            products.add(op);
        }
        Order o = newOrder(u, car);
        o.requested = o.scheduled = at;
        o.products = products;
        o.ppn = total(products) / 10;
        o.location = location(str(loc, "LocationName"), str(loc, "LocationAddress"), num(loc, "Latitude"), num(loc, "Longitude"), str(loc, "LocationDetails"));
        return o;
    }

    private Order newOrder(User u, Car car) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.user = u;
        o.car = car;
        o.received = now();
        o.orderNo = String.format("MT%s%04d", o.received.format(DateTimeFormatter.ofPattern("yyMMdd")), o.id);
        o.status = "Awaiting";
        o.customer = new JsonObject();
        o.customer.addProperty("id", String.valueOf(u.id));
        o.customer.addProperty("name", u.fullName != null ? u.fullName : u.phone != null ? u.phone : "Customer " + u.id);
        o.customer.addProperty("phone", u.phone);
        o.customer.addProperty("email", u.email);
        o.customer.addProperty("pic", u.selectedAvatar);
        o.customer.addProperty("gender", u.gender);
        orders.add(o);
        log(o, "Awaiting", "Order received", "customer", o.customer);
        return o;
    }

    private static JsonObject location(String name, String address, Double lat, Double lng, String details) {
        JsonObject l = new JsonObject();
        l.addProperty("name", name);
        l.addProperty("address", address);
        l.addProperty("lat", lat);
        l.addProperty("lng", lng);
        l.addProperty("details", details);
        return l;
    }

    private static void log(Order o, String activity, String message, String byKey, JsonObject by) {
        JsonObject l = new JsonObject();
        l.addProperty("activity", activity);
        l.addProperty("timestamp", now().format(STAMP));
        l.add(byKey, by);
        l.addProperty("message", message);
        o.logs.add(l);
    }

    // ---------------------------------------------------------------- orders

    long activeCount(User u) {
        return orders.stream().filter(o -> o.user == u && ACTIVE.contains(o.status)).count();
    }

    /** The user's orders, newest first; active ones only if asked. */
    List<Order> ordersOf(User u, boolean activeOnly) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.user == u && (!activeOnly || ACTIVE.contains(o.status))) out.add(o);
        out.sort(Comparator.comparingInt((Order o) -> o.id).reversed());
        return out;
    }

    Order orderOf(User u, String orderNo, Integer id) {
        for (Order o : orders)
            if (o.user == u && (orderNo != null ? orderNo.equalsIgnoreCase(o.orderNo) : id != null && id == o.id)) return o;
        throw new Fail(404, "OrderNotFound", "No such order: " + (orderNo != null ? orderNo : id));
    }

    /** The customer's cancellation: only before the work starts. */
    void cancel(Order o) {
        switch (o.status) {
            case "Awaiting": case "Confirmed": case "OnTheWay": case "Arrived":
                o.status = "UserCanceled";
                log(o, "UserCanceled", "Canceled by the customer", "customer", o.customer);
                return;
            case "InProgress": case "WorkDone": case "ClearToGo":
                throw new Fail(409, "OrderAlreadyInProgress", "Order " + o.orderNo + " is " + o.status);
            case "Complete":
                throw new Fail(409, "OrderAlreadyCompleted", "Order " + o.orderNo + " is complete");
            default:
                throw new Fail(409, "OrderAlreadyCanceled", "Order " + o.orderNo + " is " + o.status);
        }
    }

    /** The user's newest Complete order without a rating, or null. */
    Order unrated(User u) {
        for (Order o : ordersOf(u, false)) if (o.status.equals("Complete") && o.rating == null) return o;
        return null;
    }

    void rate(Order o, JsonObject b) {
        Double rating = num(b, "Rating");
        if (rating == null || rating < 1 || rating > 5) throw new Fail(400, "InvalidRating", "Rating must be 1 to 5");
        if (!o.status.equals("Complete")) throw new Fail(409, "OrderNotCompleted", "Order " + o.orderNo + " is " + o.status);
        if (o.rating != null) throw new Fail(409, "OrderAlreadyRated", "Order " + o.orderNo + " was rated");
        o.rating = rating.intValue();
        o.feedback = str(b, "Feedback");
    }

    /** The operator (the backend's staff) moves an order's status; any listed status is allowed. */
    Order setStatus(String orderNo, String status, String paymentStatus) {
        if (status == null || !(ACTIVE.contains(status) || TERMINAL.contains(status)))
            throw new Fail(400, "UnknownStatus", "Status must be one of " + ACTIVE + " or " + TERMINAL);
        Order o = orders.stream().filter(x -> x.orderNo.equalsIgnoreCase(String.valueOf(orderNo))).findFirst()
                .orElseThrow(() -> new Fail(404, "OrderNotFound", "No such order: " + orderNo));
        o.status = status;
        if (!status.equals("Awaiting") && !isCanceled(status) && o.mechanic == null && !o.consultation) {
            JsonArray mechanics = catalogue.mechanics();
            o.mechanic = mechanics.get(mechanicTurn++ % mechanics.size()).getAsJsonObject().deepCopy();
        }
        if (o.scheduled == null && !o.consultation) o.scheduled = o.requested;
        if (paymentStatus != null) o.paymentStatus = paymentStatus;
        else if (status.equals("Complete")) o.paymentStatus = "Paid";
        JsonObject operator = new JsonObject();
        operator.addProperty("id", "operator");
        operator.addProperty("name", "Operator");
        log(o, status, "Status set to " + status, "operator", operator);
        return o;
    }

    List<Order> allOrders() {
        List<Order> out = new ArrayList<>(orders);
        out.sort(Comparator.comparingInt((Order o) -> o.id).reversed());
        return out;
    }

    static boolean isCanceled(String status) {
        return status.equals("Canceled") || status.equals("UserCanceled") || status.equals("Spam");
    }

    // ---------------------------------------------------------------- order JSON

    JsonObject orderV2(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("orderNo", o.orderNo);
        j.addProperty("status", o.status);
        j.addProperty("received", o.received.format(STAMP));
        j.addProperty("paymentStatus", o.paymentStatus);
        j.addProperty("requested", o.requested.format(STAMP));
        j.addProperty("scheduled", o.scheduled == null ? null : o.scheduled.format(STAMP));
        j.add("customer", o.customer);
        if (o.car != null) {
            JsonObject c = new JsonObject();
            c.addProperty("carId", catalogue.carModelId(o.car.make, o.car.model, o.car.trim));
            c.addProperty("custCarId", o.car.no);
            c.addProperty("make", orEmpty(o.car.make));
            c.addProperty("model", orEmpty(o.car.model));
            c.addProperty("trim", orEmpty(o.car.trim));
            c.addProperty("year", o.car.year == null ? null : String.valueOf(o.car.year));
            c.addProperty("yearInt", o.car.year);
            c.addProperty("orders", orders.stream().filter(x -> x.car == o.car).count());
            j.add("car", c);
        }
        j.add("mechanic", o.mechanic == null ? JsonNull.INSTANCE : o.mechanic);
        j.add("mechanic2", JsonNull.INSTANCE);
        j.add("location", o.location);
        j.add("orderedProducts", o.products);
        j.addProperty("consultationCategory", o.consultCategory);
        j.addProperty("consultationMessage", o.consultMessage);
        j.addProperty("notes", o.notes);
        j.addProperty("rating", o.rating);
        j.addProperty("feedback", o.feedback);
        j.addProperty("ppn", o.ppn);
        j.add("logs", o.logs);
        return j;
    }

    /** The V1 shape GetUnratedOrder and GetOrderV2 answer with (Category "V2", ApiLevel "AndroidV2"). */
    JsonObject orderV1(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("Id", o.id);
        j.addProperty("OrderNo", o.orderNo);
        JsonObject car = new JsonObject();
        car.addProperty("Id", o.car == null ? "" : o.car.id);
        car.addProperty("NickName", o.car == null ? "" : o.car.nickName != null ? o.car.nickName : orEmpty(o.car.make) + " " + orEmpty(o.car.model));
        j.add("Car", car);
        j.addProperty("Category", "V2");
        j.addProperty("ApiLevel", "AndroidV2");
        j.addProperty("Status", o.status);
        JsonObject loc = new JsonObject();
        String address = str(o.location, "address");
        loc.addProperty("LocationName", str(o.location, "name") != null ? str(o.location, "name") : address);
        loc.addProperty("LocationAddress", address);
        loc.addProperty("Latitude", num(o.location, "lat") == null ? 0.0 : num(o.location, "lat"));
        loc.addProperty("Longitude", num(o.location, "lng") == null ? 0.0 : num(o.location, "lng"));
        loc.addProperty("LocationDetails", str(o.location, "details"));
        j.add("Location", loc);
        j.addProperty("Time", o.received.format(STAMP));
        j.addProperty("RequestedTime", o.requested.format(STAMP));
        j.addProperty("ScheduledTime", o.scheduled == null ? null : o.scheduled.format(STAMP));
        JsonArray products = new JsonArray();
        for (JsonElement pe : o.products) {
            JsonObject p = pe.getAsJsonObject();
            products.add(productV1(products.size() + 1, p));
            for (JsonElement ae : p.getAsJsonArray("addons")) products.add(productV1(products.size() + 1, ae.getAsJsonObject()));
        }
        j.add("Products", products);
        return j;
    }

    private static JsonObject productV1(int n, JsonObject p) {
        JsonObject v = new JsonObject();
        v.addProperty("id", n);
        v.addProperty("pid", num(p, "productId") == null ? 0 : num(p, "productId").intValue());
        v.addProperty("name", str(p, "name"));
        v.addProperty("qty", num(p, "q"));
        v.addProperty("price", num(p, "p") == null ? 0L : num(p, "p").longValue());
        v.add("icon", p.has("icon") ? p.get("icon") : JsonNull.INSTANCE);
        JsonArray parts = new JsonArray();
        for (JsonElement pe : p.getAsJsonArray("parts")) {
            JsonObject part = pe.getAsJsonObject(), w = new JsonObject();
            w.addProperty("pid", part.get("partId").getAsInt());
            w.addProperty("brand", orEmpty(str(part, "brand")));
            w.addProperty("model", orEmpty(str(part, "name")));
            w.addProperty("price", num(part, "p") == null ? 0L : num(part, "p").longValue());
            w.addProperty("qty", num(part, "q") == null ? 1.0 : num(part, "q"));
            w.addProperty("unit", str(part, "unit") == null ? "pcs" : str(part, "unit"));
            parts.add(w);
        }
        v.add("parts", parts);
        return v;
    }

    // ---------------------------------------------------------------- JSON helpers

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        if (!e.isJsonPrimitive()) throw new Fail(400, "MissingRequiredFields", k + " must be a string");
        return e.getAsString();
    }

    static Double num(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        try {
            return o.get(k).getAsDouble();
        } catch (RuntimeException e) {
            throw new Fail(400, "MissingRequiredFields", k + " must be a number");
        }
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }

    private static JsonArray arrOrEmpty(JsonObject o, String k) {
        JsonArray a = arr(o, k);
        return a == null ? new JsonArray() : a;
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }

    private static JsonObject child(JsonObject o, String key, int id) {
        for (JsonElement e : arrOrEmpty(o, key))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
