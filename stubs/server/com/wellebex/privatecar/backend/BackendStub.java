/*
 * Stands in for the app's backend server (ApiConfig.baseUrl), which can't be had and which commands
 * drivers' phones. A small in-memory HTTP server on the JDK's com.sun.net.httpserver: it answers
 * every "/messages/..." path the app calls (ApiService, DriverApi) and the distance matrix
 * ("/distancematrix", in Google's JSON shape) from state it keeps, checking the params it is sent,
 * and the "/photos/..." that trips name with a plain PNG.
 * Pushes it would send to phones are only recorded (pushes(recipient)); a test delivers them by
 * starting GCMMessageHandler with the payload. Test-only code: JDK and Gson, no Android classes.
 */
package com.wellebex.privatecar.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Runs an in-memory JSON server on a loopback port that the OS picks, holding accounts, cars,
 * trips, access tokens and recorded pushes in plain collections. serve trims the path, answers
 * "/photos/" paths with a blank 8x8 PNG, and decodes the form-encoded body. Then, under the
 * object's lock, it records the params and request count and calls the handler for that route. A
 * Reject becomes success false with its message under "validation", an unknown path gives 404, and
 * any other runtime error gives 500. The test hooks take the same lock, so they see state only
 * between requests. seed runs before server start, so every route and the seeded driver and
 * customer exist before the first request arrives.
 */
public class BackendStub {
    public static final String DRIVER_USERNAME = "driver1";
    public static final String DRIVER_PASSWORD = "secret";
    public static final String DRIVER_EMAIL = "driver1@example.com";
    public static final int DRIVER_ID = 3;
    public static final int DRIVER_CAR_ID = 1;          // default car, economy
    public static final int DRIVER_BUSINESS_CAR_ID = 2; // second car, business
    public static final String CUSTOMER_EMAIL = "customer1@example.com"; // seeded, verified
    public static final String CUSTOMER_PASSWORD = "secret";
    public static final int CUSTOMER_ID = 7;
    public static final String PROMO_CODE = "PROMO10";   // adds 10 to the customer's credit, once
    public static final int EXPIRES_IN = 3600;
    public static final double SPEED_KMH = 30;

    private static final String CUSTOMER = "2", DRIVER = "3", ANY = "*";

    /** A refused request: answered with success false and this validation message. */
    private static class Reject extends RuntimeException {
        Reject(String message) {
            super(message);
        }
    }

    private interface Handler {
        JsonObject handle(Map<String, String> p);
    }

    private static class Car {
        int id;
        String brand, model, licenseNo, carType;
    }

    private static class Account {
        int id;
        String type, login, email, password, firstName, lastName, mobile, verificationCode, location;
        String gcmToken; // the push token updategcmtoken sent last
        float credit, ratingSum;
        int ratingCount;
        boolean verified, online, promoUsed;
        int defaultCarId;
        List<Car> cars = new ArrayList<Car>();
        List<String> documents = new ArrayList<String>();
        List<String> sentMessages = new ArrayList<String>();
        List<JsonObject> receivedMessages = new ArrayList<JsonObject>(); // newest first

        String fullname() {
            return firstName + (lastName == null || lastName.isEmpty() ? "" : " " + lastName);
        }

        float rating() {
            return ratingCount == 0 ? 5f : ratingSum / ratingCount;
        }
    }

    private static class Trip {
        int id, carId, fare = -1;
        Account customer, driver;
        String status, pickupAddress, pickupLocation, destinationAddress, destinationLocation, serviceType,
                paymentType, notes, date, paidAmount, endedAt;
        float estimateFare, customerRate = -1, driverRate = -1;
        boolean midnight;
        List<Account> notifiedDrivers = new ArrayList<Account>(); // drivers sent its trip_request
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, String> configs = new LinkedHashMap<String, String>();
    private final Map<String, JsonObject> fares = new LinkedHashMap<String, JsonObject>();
    private final Map<String, List<JsonObject>> options = new HashMap<String, List<JsonObject>>();
    private final List<JsonObject> ads = new ArrayList<JsonObject>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<Integer, Trip> trips = new LinkedHashMap<Integer, Trip>();
    private final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private int nextAccountId = 10, nextCarId = 3, nextTripId = 11;
    private HttpServer server;
    private ExecutorService pool;

    public static BackendStub start() {
        try {
            BackendStub stub = new BackendStub();
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            stub.pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            stub.server.setExecutor(stub.pool);
            stub.server.createContext("/", stub::serve);
            stub.seed();
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- test hooks ----

    public synchronized String verificationCode(String email) {
        Account a = find(CUSTOMER, email);
        return a == null ? null : a.verificationCode;
    }

    /** The last params the path (e.g. "/messages/token", "/distancematrix") received, or null. */
    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> p = lastParams.get(path);
        return p == null ? null : new LinkedHashMap<String, String>(p);
    }

    public synchronized int requestCount(String path) {
        Integer n = requestCounts.get(path);
        return n == null ? 0 : n;
    }

    /** requested, accepted, started, ended, stopped, declined, timed_out, cancelled_by_customer, cancelled_by_driver; null if unknown. */
    public synchronized String tripStatus(int tripId) {
        Trip t = trips.get(tripId);
        return t == null ? null : t.status;
    }

    /** Id of the trip requesttrip created last, or -1. */
    public synchronized int lastTripId() {
        return nextTripId == 11 ? -1 : nextTripId - 1;
    }

    public synchronized void setConfig(String key, String value) {
        configs.put(key, value);
    }

    public synchronized void setCustomerCredit(String email, float credit) {
        Account a = find(CUSTOMER, email);
        if (a == null) throw new IllegalArgumentException("no customer " + email);
        a.credit = credit;
    }

    /** The driver's last location posted by updatelocation ("lat,lng"), or null. */
    public synchronized String driverLocation() {
        return find(DRIVER, DRIVER_USERNAME).location;
    }

    /** The push token the app last sent for the user (customer e-mail or driver username), or null. */
    public synchronized String gcmToken(String login) {
        for (Account a : accounts) if (a.login.equalsIgnoreCase(login)) return a.gcmToken;
        return null;
    }

    /**
     * Push payloads (the JSON for GCMMessageHandler's "message" extra) sent so far to a recipient,
     * named by customer e-mail or driver username, oldest first.
     */
    public synchronized List<String> pushes(String recipient) {
        List<String> list = pushes.get(recipient.toLowerCase(Locale.ENGLISH));
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public synchronized String lastPush(String recipient) {
        List<String> list = pushes(recipient);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Pushes new_message to a customer (e-mail) or driver (username) and keeps it for getmessages. */
    public synchronized void sendMessage(String recipient, String text) {
        Account a = find(CUSTOMER, recipient);
        if (a == null) a = find(DRIVER, recipient);
        a.receivedMessages.add(0, obj("id", a.receivedMessages.size() + 1, "message", text,
                "createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date())));
        push(a, obj("key", "new_message", "content", text));
    }

    // ---- seed data and routes ----

    private void seed() {
        configs.put("WebSiteURL", "http://www.privatecar.example");
        configs.put("CurrentAppVersion", "1");
        configs.put("CustomerServiceNumber", "+201000000001");
        configs.put("DriverServiceNumber", "+201000000002");
        configs.put("LowDriverTripRate", "3");
        configs.put("MapRefereshRate", "5");
        configs.put("BaseURL", url());
        configs.put("InviteTemplate", "Ride with PrivateCar! Download the app:");
        configs.put("AcceptTripWindow", "30");
        configs.put("StopTripRquest", "0");

        fares.put("1", obj("openFare", 5, "kilometerFare", 2.5, "minuteWaitFare", 0.5, "minTripFare", 15,
                "enDesc", "Economy", "arDesc", "اقتصادي"));
        fares.put("2", obj("openFare", 10, "kilometerFare", 4, "minuteWaitFare", 1, "minTripFare", 25,
                "enDesc", "Business", "arDesc", "رجال الأعمال"));

        options.put("1", list(obj("id", 1, "name", "Late arrival", "nameAr", "تأخر في الوصول"),
                obj("id", 2, "name", "Rude behaviour", "nameAr", "سلوك غير لائق"),
                obj("id", 3, "name", "Dirty car", "nameAr", "سيارة غير نظيفة")));
        options.put("2", list(obj("id", 4, "name", "Too far", "nameAr", "بعيد جدا"),
                obj("id", 5, "name", "Car problem", "nameAr", "مشكلة في السيارة"),
                obj("id", 6, "name", "Busy", "nameAr", "مشغول")));

        ads.add(obj("id", 1, "title", "Weekend offer", "description", "20% off all weekend rides",
                "image", "ads/1.png", "link", "http://www.privatecar.example/offers"));
        ads.add(obj("id", 2, "title", "Business class", "description", "Try our business cars",
                "image", "ads/2.png", "link", "www.privatecar.example/business"));

        Account seededDriver = new Account();
        seededDriver.id = DRIVER_ID;
        seededDriver.type = DRIVER;
        seededDriver.login = DRIVER_USERNAME;
        seededDriver.email = DRIVER_EMAIL;
        seededDriver.password = DRIVER_PASSWORD;
        seededDriver.firstName = "Ahmed";
        seededDriver.lastName = "Driver";
        seededDriver.mobile = "+201000000003";
        seededDriver.credit = 120f;
        seededDriver.verified = true;
        seededDriver.cars.add(car(DRIVER_CAR_ID, "Toyota", "Corolla", "ABC 123", "1"));
        seededDriver.cars.add(car(DRIVER_BUSINESS_CAR_ID, "Mercedes", "E200", "XYZ 789", "2"));
        seededDriver.defaultCarId = DRIVER_CAR_ID;
        seededDriver.documents.add("docs/driver_licence.jpg");
        seededDriver.documents.add("docs/car_licence.jpg");
        seededDriver.documents.add("docs/criminal_record.jpg");
        accounts.add(seededDriver);

        Account seededCustomer = new Account();
        seededCustomer.id = CUSTOMER_ID;
        seededCustomer.type = CUSTOMER;
        seededCustomer.login = CUSTOMER_EMAIL;
        seededCustomer.password = CUSTOMER_PASSWORD;
        seededCustomer.firstName = "Mona";
        seededCustomer.lastName = "Customer";
        seededCustomer.mobile = "+201000000007";
        seededCustomer.credit = 50f;
        seededCustomer.verified = true;
        accounts.add(seededCustomer);

        // customer + shared
        route("/messages/getconfigs", p -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> e : configs.entrySet()) list.add(obj("key", e.getKey(), "value", e.getValue()));
            return ok("configs", list);
        });
        route("/messages/regcustomer", this::register);
        route("/messages/verifyuser", p -> {
            Account a = find(CUSTOMER, req(p, "email"));
            if (a == null) throw new Reject("Email not found");
            if (a.verificationCode == null || !a.verificationCode.equals(req(p, "code"))) throw new Reject("Invalid verification code");
            a.verified = true;
            return tokenFor(a);
        });
        route("/messages/token", p -> {
            Account a = find(req(p, "userType"), req(p, "username"));
            String password = req(p, "password");
            if (a == null || a.password == null || !a.password.equals(password)) throw new Reject("Invalid email or password");
            if (!a.verified) throw new Reject("Account not verified");
            return tokenFor(a);
        });
        route("/messages/forgotpassword", p -> {
            String email = req(p, "email");
            for (Account a : accounts) if (email.equalsIgnoreCase(a.type.equals(DRIVER) ? a.email : a.login)) return ok();
            throw new Reject("Email not found");
        });
        route("/messages/changepassword", p -> {
            Account a = auth(p, ANY);
            String current = req(p, "currentPassword");
            String fresh = req(p, "newPassword");
            if (a.password == null || !a.password.equals(current)) throw new Reject("Current password is incorrect");
            a.password = fresh;
            return ok();
        });
        route("/messages/updategcmtoken", p -> {
            auth(p, ANY).gcmToken = req(p, "gcm_token");
            return ok();
        });
        route("/messages/sendmessage", p -> {
            auth(p, ANY).sentMessages.add(req(p, "message"));
            return ok();
        });
        route("/messages/getmessages", p -> ok("messages", array(auth(p, ANY).receivedMessages)));
        route("/messages/getoptions", p -> {
            auth(p, ANY);
            return ok("options", array(options.get(req(p, "type"))));
        });
        route("/messages/getfares", p -> {
            auth(p, ANY);
            return ok("fares", array(list(fares.get(req(p, "service_type")))));
        });
        route("/messages/customeraccountdetails", p -> {
            Account a = auth(p, CUSTOMER);
            return ok("accountDetails", obj("id", a.id, "fullname", a.fullname(), "email", a.login, "mobile", a.mobile,
                    "credit", a.credit));
        });
        route("/messages/customertrips", p -> {
            Account a = sameCustomer(p, "CustomerId");
            JsonArray list = new JsonArray();
            for (Trip t : trips.values()) {
                if (t.customer != a) continue;
                list.add(obj("id", t.id, "code", code(t), "pickupaddress", t.pickupAddress,
                        "destinationaddress", t.destinationAddress,
                        "fare", t.fare >= 0 ? t.fare : Math.round(t.estimateFare), "date", t.date));
            }
            return ok("trips", list);
        });
        route("/messages/neardrivers", p -> {
            auth(p, CUSTOMER);
            double[] at = latLng(req(p, "location"));
            String type = req(p, "carType");
            JsonArray list = new JsonArray();
            for (Account a : accounts) {
                if (!a.type.equals(DRIVER) || !a.online || a.location == null) continue;
                // near: within 10 km, in the default car's type
                for (Car car : a.cars) if (car.id == a.defaultCarId && car.carType.equals(type)
                        && haversine(at, latLng(a.location)) <= 10000) list.add(a.location);
            }
            return ok("drivers", list);
        });
        route("/messages/activatepromocode", p -> {
            Account a = sameCustomer(p, "CustomerId");
            if (!PROMO_CODE.equals(req(p, "PromoCode"))) throw new Reject("Invalid promo code");
            if (a.promoUsed) throw new Reject("Promo code already used");
            a.promoUsed = true;
            a.credit += 10;
            return ok("content", "Promo code activated: 10 added to your credit");
        });
        route("/messages/requesttrip", this::requestTrip);
        route("/messages/stoptriprequest", p -> {
            Account a = auth(p, CUSTOMER);
            Trip pending = null;
            for (Trip t : trips.values()) {
                if (t.customer == a && "requested".equals(t.status)) pending = t;
            }
            if (pending == null) throw new Reject("No pending trip request");
            pending.status = "stopped";
            for (Account driver : pending.notifiedDrivers) push(driver, obj("key", "customer_cancel"));
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("message", "Trip request " + code(pending) + " stopped");
            return o;
        });
        route("/messages/customercanceltrip", p -> {
            Trip t = customerTrip(p);
            move(t, "cancelled_by_customer", "requested", "accepted");
            if (t.driver != null) push(t.driver, obj("key", "customer_cancel"));
            return ok();
        });
        route("/messages/tripdriverlocation", p -> {
            Trip t = customerTrip(p);
            return ok("content", t.driver == null ? null : t.driver.location);
        });
        route("/messages/customerratedriver", p -> {
            Trip t = customerTrip(p);
            float rate = rate(p);
            if (!"ended".equals(t.status)) throw new Reject("Trip has not ended");
            if (t.customerRate >= 0) throw new Reject("Trip already rated");
            t.customerRate = rate;
            t.driver.ratingSum += rate;
            t.driver.ratingCount++;
            return ok();
        });
        route("/messages/getrandomad", p -> {
            auth(p, ANY);
            return ok("ad", ads.isEmpty() ? null : ads.get(random.nextInt(ads.size())));
        });
        route("/messages/getads", p -> {
            auth(p, ANY);
            return ok("ads", array(ads));
        });

        // driver
        route("/messages/accepttrip", p -> {
            Account driver = sameDriver(p);
            int carId = ownCar(driver, p);
            Trip t = trip(p);
            move(t, "accepted", "requested");
            t.driver = driver;
            t.carId = carId;
            push(t.customer, obj("key", "accept_trip", "content", obj("id", driver.id, "fullname", driver.fullname(),
                    "mobile", driver.mobile, "personalPhoto", "photos/" + driver.id + ".jpg", "overallRating", driver.rating(),
                    "defaultCarId", carId, "cars", cars(driver), "lastLocation", driver.location)));
            return ok();
        });
        route("/messages/starttrip", p -> {
            Trip t = assigned(p);
            move(t, "started", "accepted");
            push(t.customer, obj("key", "start_trip"));
            return ok();
        });
        route("/messages/drivercanceltrip", p -> {
            Trip t = assigned(p);
            move(t, "cancelled_by_driver", "accepted");
            push(t.customer, obj("key", "driver_cancel"));
            return ok();
        });
        route("/messages/canceltimedouttrip", p -> {
            Account driver = sameDriver(p);
            ownCar(driver, p);
            Trip t = trip(p);
            move(t, "timed_out", "requested");
            push(t.customer, obj("key", "no_driver_found"));
            return ok();
        });
        route("/messages/declinetrip", p -> {
            auth(p, DRIVER);
            Trip t = trip(p);
            move(t, "declined", "requested");
            push(t.customer, obj("key", "no_driver_found"));
            return ok();
        });
        route("/messages/endtrip", this::endTrip);
        route("/messages/driverratecustomer", p -> {
            Account driver = auth(p, DRIVER);
            Trip t = trip(p);
            if (t.driver != null && t.driver != driver) throw new Reject("Trip not found");
            float rate = rate(p);
            if (!"ended".equals(t.status)) throw new Reject("Trip has not ended");
            if (t.driverRate >= 0) throw new Reject("Trip already rated");
            t.driverRate = rate;
            t.customer.ratingSum += rate;
            t.customer.ratingCount++;
            return ok();
        });
        route("/messages/driversignout", p -> {
            Account driver = auth(p, DRIVER);
            driver.online = false;
            tokens.values().removeIf(a -> a == driver);
            return ok();
        });
        route("/messages/changedefaultcar", p -> {
            Account driver = auth(p, DRIVER);
            driver.defaultCarId = ownCar(driver, p);
            return ok();
        });
        route("/messages/changecartype", p -> {
            Account driver = auth(p, DRIVER);
            int carId = ownCar(driver, p);
            String type = req(p, "carType");
            for (Car car : driver.cars) if (car.id == carId) car.carType = type;
            return ok();
        });
        route("/messages/driveraccountdetails", p -> {
            Account driver = auth(p, DRIVER);
            return ok("accountDetails", obj("id", driver.id, "fullname", driver.fullname(), "credit", driver.credit,
                    "defaultCarId", driver.defaultCarId, "cars", cars(driver)));
        });
        route("/messages/driverdocuments", p -> {
            Account driver = auth(p, DRIVER);
            JsonArray list = new JsonArray();
            for (String doc : driver.documents) list.add(doc);
            return ok("documents", list);
        });
        route("/messages/driverstatements", p -> {
            Account driver = auth(p, DRIVER);
            String from = req(p, "fromDate"), to = req(p, "toDate") + " 23:59:59";
            JsonArray list = new JsonArray();
            for (Trip t : trips.values()) {
                if (t.driver == driver && t.endedAt != null && t.endedAt.compareTo(from) >= 0 && t.endedAt.compareTo(to) <= 0)
                    list.add(obj("createdAt", t.endedAt, "profit", t.fare));
            }
            return ok("statements", list);
        });
        route("/messages/addcar", p -> {
            Account driver = auth(p, DRIVER);
            String licenseNo = req(p, "licenseNo");
            String brand = req(p, "brand");
            String model = req(p, "model");
            String type = req(p, "carType");
            for (Account a : accounts) {
                for (Car car : a.cars) if (car.licenseNo.equalsIgnoreCase(licenseNo)) throw new Reject("License number already registered");
            }
            driver.cars.add(car(nextCarId++, brand, model, licenseNo, type));
            return ok();
        });
        route("/messages/updatelocation", p -> {
            Account driver = auth(p, DRIVER);
            driver.location = req(p, "location");
            driver.online = true;
            return ok();
        });

        route("/distancematrix", this::distanceMatrix);
    }

    private JsonObject register(Map<String, String> p) {
        Account a = new Account();
        a.type = CUSTOMER;
        a.firstName = req(p, "FirstName");
        a.lastName = req(p, "LastName");
        a.login = req(p, "Email").trim();
        a.mobile = req(p, "Mobile");
        a.password = p.get("Password");
        if (find(CUSTOMER, a.login) != null) throw new Reject("The Email has already been taken.");
        a.id = nextAccountId++;
        a.verificationCode = String.valueOf(1000 + random.nextInt(9000));
        accounts.add(a);
        a.verified = "2".equals(p.get("RegisterType")); // a social account signs in at once, without the e-mailed code
        return a.verified ? tokenFor(a) : ok();
    }

    private JsonObject requestTrip(Map<String, String> p) {
        Account c = sameCustomer(p, "customer_id");
        if ("1".equals(configs.get("StopTripRquest"))) throw new Reject("Trip requests are stopped now");
        Trip t = new Trip();
        t.customer = c;
        t.pickupAddress = req(p, "pickup_address");
        t.serviceType = req(p, "service_type");
        t.paymentType = req(p, "payment_type");
        t.pickupLocation = req(p, "pickup_location");
        String now = req(p, "pickup_now");
        if (req(p, "destination_type").equals("1")) {
            t.destinationLocation = req(p, "destination_location");
            t.destinationAddress = req(p, "destination_address");
            t.estimateFare = number(req(p, "estimate_fare"), "estimate_fare");
        }
        Date when = new Date();
        if (now.equals("0")) {
            try {
                SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                in.setLenient(false);
                when = in.parse(req(p, "pickup_date_time"));
            } catch (java.text.ParseException e) {
                throw new Reject("Invalid pickup_date_time");
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(when);
        t.midnight = cal.get(Calendar.HOUR_OF_DAY) < 6;
        t.date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).format(when);
        t.notes = p.get("notes_for_driver");
        t.status = "requested";
        t.id = nextTripId++;
        trips.put(t.id, t);
        for (Account d : accounts) {
            if (!d.type.equals(DRIVER) || !d.online) continue;
            t.notifiedDrivers.add(d);
            push(d, obj("key", "trip_request", "content", obj("id", t.id, "code", code(t), "customer", c.fullname(),
                    "mobile", c.mobile, "customerRating", c.rating(), "customerImage", "photos/c" + c.id + ".jpg",
                    "pickAddress", t.pickupAddress, "pickLocation", t.pickupLocation,
                    "destinationAddress", t.destinationAddress, "destinationLocation", t.destinationLocation,
                    "notes", t.notes, "paymentType", t.paymentType, "serviceType", t.serviceType,
                    "fare", fares.get(t.serviceType), "midnightRequest", t.midnight)));
        }
        return ok("tripRequest", obj("id", t.id, "code", code(t), "pickupLocation", t.pickupLocation,
                "destinationLocation", t.destinationLocation));
    }

    private JsonObject endTrip(Map<String, String> p) {
        Account d = auth(p, DRIVER);
        Trip t = trip(p);
        if (t.driver != null && t.driver != d) throw new Reject("Trip not found");
        int fare = Integer.parseInt(req(p, "fare"));
        t.paidAmount = p.get("paidAmount");
        move(t, "ended", "started");
        t.endedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        t.fare = fare;
        String key = "trip_paid";
        float remaining = 0;
        if (t.paymentType.equals("1")) {
            push(t.customer, obj("key", "end_trip_cash", "content", String.valueOf((float) fare)));
        } else {
            float before = t.customer.credit;
            if (before < fare) {
                key = "trip_pay_remaining";
                remaining = fare - before;
            }
            t.customer.credit = Math.max(0, before - fare);
            push(t.customer, obj("key", "end_trip_credit", "content", obj("actualFare", (float) fare,
                    "avalCredit", before, "currentCredit", t.customer.credit)));
        }
        return ok("content", obj("key", key, "remaining", remaining));
    }

    /** One origin and one destination, as the app asks. */
    private JsonObject distanceMatrix(Map<String, String> p) {
        // Google's Distance Matrix service measures along roads for a travel mode, geocodes
        // addresses and takes several "|"-separated origins and destinations. This stub instead
        // takes exactly one "lat,lng" origin and one destination and returns the great-circle
        // (haversine) distance between them. A missing or non-numeric value throws inside the
        // handler and ends as a 500, and no API key is checked.
        long metres = Math.round(haversine(latLng(p.get("origins")), latLng(p.get("destinations"))));
        // Unlike Google's route and traffic time, the duration here is the distance driven at the
        // fixed SPEED_KMH. At 30 km/h one metre takes 0.12 s, so 1000 m gives round(1000 / 8.333)
        // = 120 s.
        long seconds = Math.round(metres / (SPEED_KMH * 1000 / 3600));
        JsonArray elements = new JsonArray();
        // Google's elements also carry a "text" form of the distance and the duration, and its
        // answer lists origin_addresses and destination_addresses. This stub returns only the
        // numeric "value" fields and the "OK" statuses.
        elements.add(obj("status", "OK", "distance", obj("value", metres), "duration", obj("value", seconds)));
        JsonArray rows = new JsonArray();
        rows.add(obj("elements", elements));
        return obj("status", "OK", "rows", rows);
    }

    // ---- checks ----

    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Reject("The " + key + " field is required.");
        return v;
    }

    private Account auth(Map<String, String> p, String type) {
        Account a = tokens.get(p.get("access_token"));
        if (a == null) throw new Reject("Invalid access token");
        if (!type.equals(ANY) && !type.equals(a.type)) throw new Reject("Not allowed for this account");
        return a;
    }

    private Account sameCustomer(Map<String, String> p, String idKey) {
        Account a = auth(p, CUSTOMER);
        if (!String.valueOf(a.id).equals(req(p, idKey))) throw new Reject("Invalid customer");
        return a;
    }

    private Account sameDriver(Map<String, String> p) {
        Account a = auth(p, DRIVER);
        if (!String.valueOf(a.id).equals(req(p, "driverId"))) throw new Reject("Invalid driver");
        return a;
    }

    private int ownCar(Account d, Map<String, String> p) {
        String id = req(p, "carId");
        for (Car c : d.cars) if (String.valueOf(c.id).equals(id)) return c.id;
        throw new Reject("Car not found");
    }

    private Trip trip(Map<String, String> p) {
        Trip t = trips.get(Integer.parseInt(req(p, "tripId")));
        if (t == null) throw new Reject("Trip not found");
        return t;
    }

    private Trip customerTrip(Map<String, String> p) {
        Account a = auth(p, CUSTOMER);
        Trip t = trip(p);
        if (t.customer != a) throw new Reject("Trip not found");
        return t;
    }

    /** The driver's own trip, for calls sending access_token, driverId, tripId, carId. */
    private Trip assigned(Map<String, String> p) {
        Account d = sameDriver(p);
        int carId = ownCar(d, p);
        Trip t = trip(p);
        if (t.driver != null && t.driver != d) throw new Reject("Trip not found");
        if (t.driver != null && t.carId != carId) throw new Reject("Car not found");
        return t;
    }

    private static void move(Trip t, String to, String... from) {
        for (String f : from) {
            if (f.equals(t.status)) {
                t.status = to;
                return;
            }
        }
        throw new Reject("Trip is " + t.status.replace('_', ' ') + ", it cannot be " + to.replace('_', ' '));
    }

    private static float rate(Map<String, String> p) {
        float rate = number(req(p, "rate"), "rate");
        if (rate < 1 || rate > 5) throw new Reject("Rate must be between 1 and 5");
        return rate;
    }

    private static float number(String v, String key) {
        try {
            float f = Float.parseFloat(v);
            if (Float.isNaN(f) || Float.isInfinite(f)) throw new NumberFormatException();
            return f;
        } catch (NumberFormatException e) {
            throw new Reject("Invalid " + key);
        }
    }

    private static double[] latLng(String v) {
        String[] parts = v.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- state helpers ----

    private Account find(String type, String login) {
        if (login == null) return null;
        for (Account a : accounts) {
            if (a.type.equals(type) && a.login.equalsIgnoreCase(login.trim())) return a;
        }
        return null;
    }

    private JsonObject tokenFor(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return ok("access_token", token, "expires_in", EXPIRES_IN);
    }

    private void push(Account to, JsonObject payload) {
        pushes.computeIfAbsent(to.login.toLowerCase(Locale.ENGLISH), k -> new ArrayList<String>()).add(gson.toJson(payload));
    }

    private static String code(Trip t) {
        return "R-" + t.id;
    }

    private static Car car(int id, String brand, String model, String licenseNo, String carType) {
        Car c = new Car();
        c.id = id;
        c.brand = brand;
        c.model = model;
        c.licenseNo = licenseNo;
        c.carType = carType;
        return c;
    }

    private static JsonArray cars(Account d) {
        JsonArray list = new JsonArray();
        for (Car c : d.cars) {
            list.add(obj("id", c.id, "brand", c.brand, "model", c.model, "licenseNo", c.licenseNo, "carType", c.carType));
        }
        return list;
    }

    // ---- JSON helpers ----

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString());
            o.add((String) kv[i], e);
        }
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj("success", true, "validation", new JsonArray());
        JsonObject extra = obj(kv);
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject fail(String message) {
        JsonArray validation = new JsonArray();
        validation.add(message);
        return obj("success", false, "validation", validation);
    }

    private static List<JsonObject> list(JsonObject... items) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : items) l.add(o);
        return l;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    // ---- HTTP ----

    private void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            int at = path.indexOf("/messages/");
            if (at > 0) path = path.substring(at); // a base URL with a prefix, e.g. ".../public"
            if (path.startsWith("/photos/")) { // the photos trips name: a plain 8x8 PNG
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                png.writeTo(exchange.getResponseBody());
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String body;
            int status = 200;
            synchronized (this) {
                lastParams.put(path, params);
                requestCounts.merge(path, 1, Integer::sum);
                Handler handler = routes.get(path);
                if (handler == null) {
                    status = 404;
                    body = gson.toJson(fail("Unknown path " + path));
                } else {
                    JsonObject answer;
                    try {
                        answer = handler.handle(params);
                    } catch (Reject r) {
                        answer = path.equals("/messages/stoptriprequest")
                                ? obj("success", false, "message", r.getMessage()) : fail(r.getMessage());
                    }
                    body = gson.toJson(answer);
                }
            }
            send(exchange, status, body);
        } catch (RuntimeException e) {
            send(exchange, 500, gson.toJson(fail("Server error: " + e)));
        } finally {
            exchange.close();
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
