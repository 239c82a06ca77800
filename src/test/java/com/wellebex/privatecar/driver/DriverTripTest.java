/*
 * Robolectric tests of the driver side against a fresh BackendStub: the trip request push and
 * ringing screen, accept, decline and timeout, trip info, tracking with the location service's
 * meter, the payment screens and rating the customer. setUp signs the driver in by caching a User
 * built from API replies and gets a customer token, which the tests use through ApiService calls
 * to play the customer. It also starts UpdateDriverLocationService the way the home does after the
 * location permission is granted. Location fixes are simulated on the LocationManager shadow, and
 * the service's local broadcasts are collected in fixes, whose last entry carries the trip meter.
 * The helpers chain as request, openRequest, openTripInfo, openTrack, with toService passing each
 * service intent the app starts to the one running service instance.
 */
package com.wellebex.privatecar.driver;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellebex.privatecar.ApiConfig;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.*;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.gcm.GCMMessageHandler;
import com.wellebex.privatecar.models.entities.*;
import com.wellebex.privatecar.models.enums.*;
import com.wellebex.privatecar.models.requests.TripRequest;
import com.wellebex.privatecar.models.responses.*;
import com.wellebex.privatecar.services.UpdateDriverLocationService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static com.wellebex.privatecar.TestSupport.*;
import static com.wellebex.privatecar.backend.BackendStub.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverTripTest {
    private BackendStub backend;
    /**
     * The single service built in setUp; later commands go to this same instance, so its meter
     * state carries across them.
     */
    private ServiceController<UpdateDriverLocationService> locationService;
    private String customerToken;
    /**
     * Every intent broadcast on the driver location action, in arrival order; setUp leaves at
     * least one entry, so index 0 always exists.
     */
    private final List<Intent> fixes = new ArrayList<>();
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() {
        backend = startBackend();
        DriverTripRequestActivity.instance = null; // statics outlive a Robolectric test
        DriverTripInfoActivity.instance = null;
        DriverHomeActivity.instance = null;
        // A one-hour duration keeps the ringtone playing when a test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The splash runs first, and setup waits until it has started something.
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> nextStarted() != null);
        String token = ((AccessTokenResponse) call(w -> ApiService.requestAccessToken(app(), w, DRIVER_USERNAME, DRIVER_PASSWORD, UserType.DRIVER.getValue()))).getAccessToken();
        // The driver is signed in by caching a User built from the token and account details, not
        // through the sign-in screens.
        User user = new User();
        user.setType(UserType.DRIVER);
        user.setUserName(DRIVER_USERNAME);
        user.setAccessToken(token);
        user.setDriverAccountDetails(((DriverAccountDetailsResponse) call(w -> DriverApi.getDriverAccountDetails(app(), w, token))).getAccountDetails());
        CacheHelper.saveUser(app(), user);
        customerToken = ((AccessTokenResponse) call(w -> ApiService.requestAccessToken(app(), w, CUSTOMER_EMAIL, CUSTOMER_PASSWORD, UserType.CUSTOMER.getValue()))).getAccessToken();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fixes.add(intent);
            }
        }, new IntentFilter("com.wellebex.privatecar.driver_send_location"));
        // Clears services started so far, so the next started service read below is the one the
        // home starts.
        shadowOf(app()).clearStartedServices();
        // The driver's home asks for the location and, granted it, starts the location service.
        DriverHomeActivity home = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        shadowOf(app()).grantPermissions(FINE);
        // Grants the permission, then reports it to the home with request code 1.
        home.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(app()).clearNextStartedActivities(); // the request's own screen
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateDriverLocationService.class.getName(), start.getComponent().getClassName());
        // Builds the service from the exact intent the home started.
        locationService = Robolectric.buildService(UpdateDriverLocationService.class, start).create().startCommand(0, 1);
        fix(30, 31);
        // Each test begins only after the first fix at 30,31 has reached the backend.
        await(() -> backend.driverLocation() != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * On error only the tag is set and response stays null, so call() returns null on a failure
     * instead of waiting forever.
     */
    static class Recorder implements KeyValueWriter<Object> {
        Object response;
        String tag;

        public void put(Object response, String tag) {
            this.response = response;
            this.tag = tag;
        }

        public void put(String error, String tag) {
            this.tag = tag;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object call(Consumer<KeyValueWriter> request) {
        Recorder recorder = new Recorder();
        request.accept(recorder);
        await(() -> recorder.tag != null);
        return recorder.response;
    }

    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamps the fix with the current SystemClock time, so fixes taken after advancing the
        // clock carry later times.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void fix(double lat, double lng) {
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(at(lat, lng));
        // Idles the main looper so location listeners run before returning.
        shadowOf(getMainLooper()).idle();
    }

    /** A customer asks for a trip; returns the push the backend sent the driver. */
    private String request(PaymentType payment) {
        TripRequest r = new TripRequest();
        r.setPickupPlace(new PrivateCarPlace("Home", "Tahrir", new PrivateCarLocation(30.01, 31.01)));
        r.setDestinationType(AddressType.ADDRESS);
        r.setDestinationPlace(new PrivateCarPlace("Work", "Zamalek", new PrivateCarLocation(30.06, 31.22)));
        r.setCarType(CarType.ECONOMY);
        r.setPaymentType(payment);
        r.setPickupNow(true);
        r.setNotes("Gate 2");
        r.setEstimateFare(20);
        r.setEstimateDistance(5);
        r.setEstimateTime(10);
        call(w -> ApiService.requestTrip(app(), w, customerToken, CUSTOMER_ID, r));
        return backend.lastPush(DRIVER_USERNAME);
    }

    private void push(String json) {
        Robolectric.buildService(GCMMessageHandler.class, new Intent().putExtra("message", json)).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the activity the app asked for, as the host does. */
    private <T extends Activity> ActivityController<T> next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /**
     * Waits for any started activity and fails if it is not of the given class; the intent is
     * consumed either way.
     */
    private Intent started(Class<?> cls) {
        Intent[] i = {null};
        await(() -> (i[0] = nextStarted()) != null);
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** Hands the service the intents the app started it with. */
    private void toService() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(UpdateDriverLocationService.class.getName()))
                locationService.withIntent(i).startCommand(0, 2);
    }

    private ActivityController<DriverTripRequestActivity> openRequest(PaymentType payment) {
        push(request(payment));
        return next(DriverTripRequestActivity.class);
    }

    private DriverTripInfoActivity openTripInfo(PaymentType payment) {
        openRequest(payment).get().findViewById(R.id.btn_accept).performClick();
        return next(DriverTripInfoActivity.class).get();
    }

    private ActivityController<DriverTrackTheTripActivity> openTrack(PaymentType payment) {
        openTripInfo(payment).findViewById(R.id.btn_start_trip).performClick();
        ActivityController<DriverTrackTheTripActivity> c = next(DriverTrackTheTripActivity.class);
        toService();
        return c;
    }

    private List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collectTexts(a.getWindow().getDecorView(), out);
        return out;
    }

    private void yes() {
        // Confirms whatever alert is latest without checking its message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pushesOpenTheRequestCloseTheTripScreensAndShowMessages() {
        Robolectric.buildActivity(DriverHomeActivity.class).setup();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // A message push caches its content under last_message_cache, posts one notification and
        // shows the text in a dialog.
        push("{\"key\":\"new_message\",\"content\":\"Statement ready\"}");
        assertEquals("Statement ready", AppUtils.getString(app(), "last_message_cache", null));
        assertEquals(1, shadowOf(notifications).size());
        List<String> dialog = new ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
        assertTrue(dialog.contains("Statement ready"));

        ActivityController<DriverTripRequestActivity> request = openRequest(PaymentType.CASH);
        DriverTripRequestInfo sent = (DriverTripRequestInfo) request.getIntent().getSerializableExtra("trip_request");
        assertEquals(backend.lastTripId(), sent.getId());
        request.get().findViewById(R.id.btn_accept).performClick();
        Activity info = next(DriverTripInfoActivity.class).get();
        // The request screen is destroyed before the customer cancels, so only the trip info
        // screen is open.
        request.pause().stop().destroy();
        call(w -> ApiService.cancelTrip(app(), w, customerToken, backend.lastTripId()));
        String cancel = backend.lastPush(DRIVER_USERNAME);
        // The customer's cancel closes trip info with a toast and adds a second notification.
        push(cancel);
        assertEquals("The customer cancelled the trip", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertEquals(2, shadowOf(notifications).size());

        Activity waiting = openRequest(PaymentType.CASH).get();
        // The same cancel push, delivered while a new request rings, closes that screen but posts
        // no new notification.
        push(cancel);
        assertTrue(waiting.isFinishing());
        assertEquals(2, shadowOf(notifications).size());
    }

    @Test
    public void aStoppedRequestClosesTheRingingScreen() {
        ActivityController<DriverTripRequestActivity> ringing = openRequest(PaymentType.CASH);
        call(w -> ApiService.stopTripRequest(app(), w, customerToken));
        push(backend.lastPush(DRIVER_USERNAME));
        assertTrue(ringing.get().isFinishing());
    }

    @Test
    public void aRefusedLocationPermissionLeavesTheDriverOffline() {
        shadowOf(app()).denyPermissions(FINE);
        DriverHomeActivity home = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        assertArrayEquals(FINE, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Refusing the permission shows a toast and starts no service.
        home.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.we_need_location_permission_to_send_you_trips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void requestScreenShowsTheTripRingsAndAcceptCachesItForTripInfo() {
        ActivityController<DriverTripRequestActivity> r = openRequest(PaymentType.CASH);
        DriverTripRequestActivity a = r.get();
        int id = backend.lastTripId();
        assertTrue(texts(a).containsAll(List.of("" + id, "R-" + id, "Mona Customer", "+201000000007", "Home - Tahrir",
                "Work - Zamalek", "Gate 2", "Cash")));
        // The ringtone plays while the request screen is up; accepting stops it and nulls the
        // player.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "ringtonePlayer")).isPlaying());
        a.findViewById(R.id.btn_accept).performClick();
        next(DriverTripInfoActivity.class);
        assertTrue(a.isFinishing());
        assertNull(ReflectionHelpers.getField(a, "ringtonePlayer"));
        // Accepting marks the trip accepted with the driver's car id and caches the request for
        // the trip info screen.
        assertEquals("accepted", backend.tripStatus(id));
        assertEquals("" + DRIVER_CAR_ID, backend.lastParams("/messages/accepttrip").get("carId"));
        assertEquals(id, CacheHelper.getLastDriverTripRequest(app()).getId());
        r.pause().stop().destroy();
        // Destroying the request screen enables the keyguard again and releases the wake lock.
        assertTrue(shadowOf(app().getSystemService(KeyguardManager.class).newKeyguardLock("t")).isEnabled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void declineOpensReasonsNoAnswerTimesOutAndAConnectionErrorRestartsTheWindow() {
        DriverTripRequestActivity a = openRequest(PaymentType.CASH).get();
        a.findViewById(R.id.btn_decline).performClick();
        Intent decline = nextStarted();
        assertEquals(DriverDeclineTripReasonActivity.class.getName(), decline.getComponent().getClassName());
        assertEquals(backend.lastTripId(), decline.getIntExtra("trip_id", 0));
        // Once declined, no timed-out cancel is sent even after 31 s.
        advance(31000);
        assertEquals(0, backend.requestCount("/messages/canceltimedouttrip"));

        Activity b = openRequest(PaymentType.CASH).get();
        // An unanswered request sends nothing at 29 s and times out at 30 s.
        advance(29000);
        assertEquals(0, backend.requestCount("/messages/canceltimedouttrip"));
        advance(1000);
        await(b::isFinishing);
        assertEquals("timed_out", backend.tripStatus(backend.lastTripId()));
        assertEquals(app().getString(R.string.you_are_timed_out_trip_automatically_cancelled), ShadowToast.getTextOfLatestToast());

        Activity c = openRequest(PaymentType.CASH).get();
        // The accept fails on a closed port and shows a connection error; the request then stays
        // open.
        ApiConfig.baseUrl = "http://127.0.0.1:1";
        c.findViewById(R.id.btn_accept).performClick();
        await(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
        ApiConfig.baseUrl = backend.url();
        advance(29000);
        // The count of 1 is the earlier request's timeout; this request's own timeout comes only a
        // full 30 s after the failed accept.
        assertEquals(1, backend.requestCount("/messages/canceltimedouttrip"));
        advance(1000);
        await(c::isFinishing);
        assertEquals("timed_out", backend.tripStatus(backend.lastTripId()));
    }

    private Activity declineScreen() {
        openRequest(PaymentType.CASH).get().findViewById(R.id.btn_decline).performClick();
        Activity d = next(DriverDeclineTripReasonActivity.class).get();
        // Waits for the three reasons the backend supplies, then picks the second.
        await(() -> ((RadioGroup) d.findViewById(R.id.rg_decline_reasons)).getChildCount() == 3);
        ((RadioGroup) d.findViewById(R.id.rg_decline_reasons)).getChildAt(1).performClick();
        return d;
    }

    @Test
    public void declineReasonsComeFromTheBackendAndTheChosenOneClosesTheRequest() {
        Activity d = declineScreen();
        assertTrue(texts(d).containsAll(List.of("Too far", "Car problem", "Busy")));
        d.findViewById(R.id.btn_decline_trip).performClick();
        await(d::isFinishing);
        assertTrue(DriverTripRequestActivity.instance.isFinishing());
        assertEquals("declined", backend.tripStatus(backend.lastTripId()));
        // The backend's id for the chosen reason is sent with the decline.
        assertEquals("5", backend.lastParams("/messages/declinetrip").get("reasonId"));

        Activity refused = declineScreen();
        // The customer stops the request first, so the decline is refused and both screens stay
        // open.
        call(w -> ApiService.stopTripRequest(app(), w, customerToken));
        refused.findViewById(R.id.btn_decline_trip).performClick();
        await(() -> "Trip is stopped, it cannot be declined".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing() || DriverTripRequestActivity.instance.isFinishing());
    }

    @Test
    public void tripInfoShowsCustomerAndPinsStartsTheServiceAndStartTripOpensTracking() {
        openRequest(PaymentType.CASH).get().findViewById(R.id.btn_accept).performClick();
        // Only created at first, so the fix below arrives before the map is ready.
        ActivityController<DriverTripInfoActivity> c = Robolectric.buildActivity(DriverTripInfoActivity.class, started(DriverTripInfoActivity.class)).create();
        advance(5000);
        fix(30.02, 31); // before the map is ready
        c.start().resume();
        shadowOf(getMainLooper()).idle();
        // Pausing and restarting runs onStart again.
        c.pause().stop().restart().resume(); // restart runs onStart
        shadowOf(getMainLooper()).idle();
        DriverTripInfoActivity t = c.get();
        // The two markers are the pickup, at the request's 30.01, and the driver, at the early
        // 30.02 fix.
        assertEquals(2, ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getField(t, "map"), "markers").size());
        int id = backend.lastTripId();
        assertTrue(texts(t).containsAll(List.of("R-" + id, "Mona Customer", "Cash", "5.0 avg")));
        assertEquals(5f, ((RatingBar) t.findViewById(R.id.rating_bar)).getRating(), 0);
        assertEquals(30.01, ((Marker) ReflectionHelpers.getField(t, "pickupMarker")).getPosition().latitude, 1e-9);
        assertEquals(30.02, ((Marker) ReflectionHelpers.getField(t, "driverMarker")).getPosition().latitude, 1e-9);
        // Trip info starts the location service; starting the trip then sends it the "start_trip"
        // operation.
        assertEquals(UpdateDriverLocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        t.findViewById(R.id.btn_start_trip).performClick();
        next(DriverTrackTheTripActivity.class);
        assertTrue(t.isFinishing());
        assertEquals("started", backend.tripStatus(id));
        assertEquals("start_trip", shadowOf(app()).getNextStartedService().getStringExtra("service_operation"));
    }

    @Test
    public void tripInfoCallsWithPermissionNavigatesAndCancelsOnConfirm() {
        DriverTripInfoActivity t = openTripInfo(PaymentType.CASH);
        t.findViewById(R.id.ib_call).performClick();
        // The call asks for the permission with request code 1; a refusal only shows a toast, a
        // grant leads to a confirm dialog and then dials the customer.
        assertEquals(1, shadowOf(t).getLastRequestedPermission().requestCode);
        shadowOf(app()).clearNextStartedActivities();
        String[] call = {Manifest.permission.CALL_PHONE};
        t.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.we_need_call_permission_to_call_customer_service), ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(call);
        t.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_GRANTED});
        yes();
        assertEquals("tel:+201000000007", nextStarted().getData().toString());

        t.findViewById(R.id.ib_navigate).performClick();
        // Without the maps package installed, navigate starts nothing; once it is installed,
        // navigation goes to the pickup at 30.01,31.01.
        assertNull(nextStarted());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app().getPackageManager()).installPackage(maps);
        t.findViewById(R.id.ib_navigate).performClick();
        assertEquals("google.navigation:q=30.01,31.01", nextStarted().getData().toString());

        t.findViewById(R.id.ib_cancel).performClick();
        // A confirmed cancel finishes trip info and marks the trip cancelled by the driver.
        yes();
        await(t::isFinishing);
        assertEquals("cancelled_by_driver", backend.tripStatus(backend.lastTripId()));
    }

    private TripMeterInfo meter() {
        // The meter extra of the latest broadcast fix.
        return fixes.get(fixes.size() - 1).getParcelableExtra("trip_meter_info");
    }

    /** Trip started on a fix at 30,31; two minutes standing, then about 5 km in three minutes. */
    private int drive() {
        advance(120000);
        fix(30, 31);
        advance(180000);
        fix(30.0454, 31);
        // The meter should read 5 minutes in all, 2 of them waiting, and the straight-line
        // distance from 30,31 to 30.0454,31, about 5032 m.
        return (int) at(30, 31).distanceTo(at(30.0454, 31));
    }

    @Test
    public void locationServiceCachesPostsBroadcastsAndCountsTheMeterBetweenStartAndEnd() {
        assertEquals("30.000000,31.000000", AppUtils.getString(app(), "location_cache", null));
        // The broadcast carries the Location under the "car_type" extra; no meter is attached
        // before a trip starts.
        assertEquals(30.0, ((Location) fixes.get(0).getParcelableExtra("car_type")).getLatitude(), 0);
        assertFalse(fixes.get(0).hasExtra("trip_meter_info"));
        openTrack(PaymentType.CASH);
        int metres = drive();
        assertEquals(List.of(5, metres, 2), List.of(meter().getDuration(), meter().getDistance(), meter().getWaitDuration()));
        // After end_trip, ten more minutes and a new fix leave the meter unchanged, while the
        // location is still cached and posted.
        locationService.withIntent(new Intent().putExtra("service_operation", "end_trip")).startCommand(0, 3);
        advance(600000);
        fix(30.09, 31);
        assertEquals(List.of(5, metres, 2), List.of(meter().getDuration(), meter().getDistance(), meter().getWaitDuration()));
        assertEquals("30.090000,31.000000", AppUtils.getString(app(), "location_cache", null));
        await(() -> "30.090000,31.000000".equals(backend.driverLocation()));
        // The customer's token reads back the driver's latest position.
        LocationResponse seen = (LocationResponse) call(w -> ApiService.getTripDriverLocation(app(), w, customerToken, backend.lastTripId()));
        assertEquals("30.090000,31.000000", seen.getContent());
    }

    /** Ends the ride on a confirmed dialog; the payment screen the app opens clears the task. */
    private Intent endRide(ActivityController<DriverTrackTheTripActivity> c, Class<?> payment) {
        // Ends the ride, confirms it, forwards the service intents and waits for the given payment
        // screen before destroying tracking.
        c.get().findViewById(R.id.btn_end_ride).performClick();
        yes();
        toService();
        Intent i = started(payment);
        c.pause().stop().destroy();
        return i;
    }

    @Test
    public void trackScreenShowsTheMeterKeepsItsStateAndSendsACashTripToCashPayment() {
        ActivityController<DriverTrackTheTripActivity> c = openTrack(PaymentType.CASH);
        // Fare is ceil(6 + 2.5 per km); for example 5032 m gives 6 + 12.58 = 18.58, so 19 SAR, and
        // the distance is shown as "05:032".
        int metres = drive(), fare = (int) Math.ceil(6 + 2.5 * metres / 1000);
        List<String> meter = List.of("R-" + backend.lastTripId(), "Duration (h:min)", "00:05", String.format("%02d:%03d", metres / 1000, metres % 1000), "00:02", fare + " SAR");
        assertTrue(texts(c.get()).containsAll(meter));
        c.get().findViewById(R.id.btn_end_ride).performClick();
        yes();
        // Recreating the screen after ending keeps the meter text.
        c.recreate();
        assertTrue(texts(c.get()).containsAll(meter));
        toService();
        Intent cash = started(DriverCashPaymentActivity.class);
        assertEquals(fare, cash.getIntExtra("actual_fare_key", 0));
        // The cash intent carries distance in metres, duration in minutes and a minimum trip fare
        // of 15.
        assertEquals(List.of(metres, 5, 15f), List.of(cash.getIntExtra("trip_distance", 0), cash.getIntExtra("trip_duration", 0),
                cash.getFloatExtra("min_trip_fare", 0)));
        // Still "started": ending on the backend happens only from the payment screen.
        assertEquals("started", backend.tripStatus(backend.lastTripId()));
    }

    @Test
    public void creditTripsFetchAMissingFareEndOnTheBackendAndPayTheRemainderOrFromTheAccount() {
        backend.setCustomerCredit(CUSTOMER_EMAIL, 10);
        // The fare field is removed from the push, so the tracking screen has to fetch it.
        JsonObject noFare = JsonParser.parseString(request(PaymentType.ACCOUNT_CREDIT)).getAsJsonObject();
        noFare.getAsJsonObject("content").remove("fare");
        push(noFare.toString());
        next(DriverTripRequestActivity.class).get().findViewById(R.id.btn_accept).performClick();
        next(DriverTripInfoActivity.class).get().findViewById(R.id.btn_start_trip).performClick();
        Intent track = started(DriverTrackTheTripActivity.class);
        // The fetch fails once on a closed port; the URL is restored afterwards.
        ApiConfig.baseUrl = "http://127.0.0.1:1"; // the fare fetch fails
        ActivityController<DriverTrackTheTripActivity> c = Robolectric.buildActivity(DriverTrackTheTripActivity.class, track).setup();
        await(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
        ApiConfig.baseUrl = backend.url();
        toService();
        c.get().findViewById(R.id.btn_end_ride).performClick();
        yes();
        toService(); // ends before the fare is known: it is fetched again and the end waits for it
        await(() -> ReflectionHelpers.<Boolean>getField(c.get(), "fareInitialized"));
        for (int i = 0; i < 2; i++) // two fixes before the backend answers
            LocalBroadcastManager.getInstance(app()).sendBroadcast(fixes.get(0));
        Activity remaining = Robolectric.buildActivity(DriverRemainingPaymentActivity.class, started(DriverRemainingPaymentActivity.class)).setup().get();
        c.pause().stop().destroy();
        // Only one end reaches the backend, and it uses the fetched fare of 15.
        assertEquals(1, backend.requestCount("/messages/endtrip"));
        assertEquals("15", backend.lastParams("/messages/endtrip").get("fare"));
        assertEquals("ended", backend.tripStatus(backend.lastTripId()));
        // A fare of 15 against a credit of 10 leaves 5.00 to collect in cash.
        assertTrue(texts(remaining).containsAll(List.of("Trip fare: 15 SAR", "Remaining to collect in cash: 5.00 SAR")));
        remaining.findViewById(R.id.btn_confirm).performClick();
        assertEquals(backend.lastTripId(), ((DriverTripRequestInfo) started(DriverRateTripActivity.class).getSerializableExtra("trip_request")).getId());

        // A credit of 100 covers the whole fare, so the account payment screen opens instead.
        backend.setCustomerCredit(CUSTOMER_EMAIL, 100);
        Activity account = Robolectric.buildActivity(DriverAccountPaymentActivity.class,
                endRide(openTrack(PaymentType.ACCOUNT_CREDIT), DriverAccountPaymentActivity.class)).setup().get();
        assertTrue(texts(account).contains("15 SAR"));
        account.findViewById(R.id.btn_confirm).performClick();
        started(DriverRateTripActivity.class);
    }

    @Test
    public void cashPaymentEndsTheTripWithItsExtrasAndRatingTheCustomerGoesHome() {
        ActivityController<DriverTrackTheTripActivity> c = openTrack(PaymentType.CASH);
        int metres = drive(), fare = (int) Math.ceil(6 + 2.5 * metres / 1000);
        Activity cash = Robolectric.buildActivity(DriverCashPaymentActivity.class, endRide(c, DriverCashPaymentActivity.class)).setup().get();
        assertTrue(texts(cash).contains("Cash to collect: " + fare + " SAR"));
        cash.findViewById(R.id.btn_confirm).performClick();
        Activity rate = next(DriverRateTripActivity.class).get();
        Map<String, String> ended = backend.lastParams("/messages/endtrip");
        // Distance is sent in kilometres, for example "5.032", and duration in seconds, where 5
        // minutes gives "300".
        assertEquals(List.of("" + fare, "" + metres / 1000f, "300"), List.of(ended.get("fare"), ended.get("distance"), ended.get("duration")));
        assertEquals("ended", backend.tripStatus(backend.lastTripId()));

        assertTrue(texts(rate).contains("Customer: Mona Customer"));
        // Rating with no stars only shows a toast; four stars send "4.0" and go home.
        rate.findViewById(R.id.btn_rate).performClick();
        assertEquals("Please rate the customer", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        rate.findViewById(R.id.btn_rate).performClick();
        started(DriverHomeActivity.class);
        assertEquals("4.0", backend.lastParams("/messages/driverratecustomer").get("rate"));
    }
}
