/*
 * Robolectric tests that walk the customer side of the app end to end against a BackendStub
 * started fresh for each test: sign-in through the splash, picking up on the home, requesting,
 * waiting, the ride, payment, receipt and rating. The driver is played by direct DriverApi calls
 * made with a driver token fetched in setUp. Each call's reply lands in the Recorder made by
 * recorder(), and awaitReply blocks on it, so those calls run one at a time. After each driver
 * action the test takes the last push the backend queued for the customer, feeds it to
 * GCMMessageHandler and idles the main looper. The helpers home, pickup, request, accept and end
 * each start where the one before stops.
 */
package com.wellebex.privatecar.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.wellebex.privatecar.ApiConfig;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.CustomerHomeActivity;
import com.wellebex.privatecar.activities.CustomerPickupActivity;
import com.wellebex.privatecar.activities.CustomerRateActivity;
import com.wellebex.privatecar.activities.CustomerRideActivity;
import com.wellebex.privatecar.activities.CustomerVerifyTripActivity;
import com.wellebex.privatecar.activities.SplashActivity;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.dialogs.AdDialog;
import com.wellebex.privatecar.dialogs.MessageDialog;
import com.wellebex.privatecar.gcm.GCMMessageHandler;
import com.wellebex.privatecar.models.enums.UserType;
import com.wellebex.privatecar.models.responses.AccessTokenResponse;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.os.Looper.getMainLooper;
import static com.wellebex.privatecar.TestSupport.*;
import static com.wellebex.privatecar.backend.BackendStub.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerTripTest {
    /**
     * Driver positions for drive(). Against the customer fix at 30.0444,31.2357, FAR is 0.02° of
     * latitude north (about 2.2 km, shown as "2 km"). NEAR is 0.01° of longitude east, about 963 m
     * at this latitude, which the ride screen shows in metres.
     */
    private static final String FAR = "30.0644,31.2357", NEAR = "30.0444,31.2457";
    private BackendStub backend;
    private String driverToken;
    /**
     * Points at the Recorder of the latest driver call; recorder() replaces it, so awaitReply
     * waits only on the most recent request.
     */
    private Recorder recorder;

    /**
     * Stores whatever the API layer hands back, a response object or an error string, in one
     * field. reply stays null until a callback fires, and a later callback overwrites an earlier
     * one.
     */
    static class Recorder implements KeyValueWriter {
        Object reply;

        public void put(Object response, String tag) {
            reply = response;
        }

        public void put(String error, String tag) {
            reply = error;
        }
    }

    @Before
    public void setUp() {
        // A new stub for every test; tearDown stops it.
        backend = startBackend();
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        // This simulated fix becomes the initial pickup, which the first test reads back as
        // "30.044400,31.235700".
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.0444);
        l.setLongitude(31.2357);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Robolectric's MediaPlayer shadow needs media info for each data source; here every
        // source gets 100 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The driver token is fetched once; every DriverApi call in the tests reuses it.
        ApiService.requestAccessToken(app(), recorder(), DRIVER_USERNAME, DRIVER_PASSWORD, UserType.DRIVER.getValue());
        driverToken = ((AccessTokenResponse) awaitReply()).getAccessToken();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pickupSetsUpTheTripAndRequestsIt() throws Exception {
        // Puts the driver about 140 m from the pickup before the screen opens.
        drive("30.0454,31.2367");
        CustomerPickupActivity p = pickup(true);
        GoogleMap map = (GoogleMap) field(p, "map");
        // Waits until the map holds exactly one marker before reading the address.
        await(() -> markers(map) == 1);
        assertEquals("30.044400,31.235700", text(p, R.id.tv_pickup_address));
        // Moving the camera and pressing set-pickup moves the pickup to the camera centre,
        // formatted with six decimals.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.0344, 31.2357)));
        click(p, R.id.btn_set_pickup);
        assertEquals("30.034400,31.235700", text(p, R.id.tv_pickup_address));
        click(p, R.id.btn_pickup_details);
        Activity d = launchNext();
        type(d, R.id.et_details, "Gate 2");
        click(d, R.id.btn_save);
        // Robolectric does not deliver activity results on its own, so the details screen's result
        // is handed back to the pickup by hand.
        shadowOf(p).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // Destination 0.03° of latitude north of the pickup at 30.0344, about 3.3 km.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.0644, 31.2357)));
        click(p, R.id.btn_set_destination);
        // economy's minimum trip fare
        await(() -> text(p, R.id.tv_estimate).equals("About 3.3 km, 7 min, 15 SAR"));
        // 0.1° north of the pickup, about 11.1 km; switching to business class then shows 54 SAR
        // and the map ends with no markers.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.1344, 31.2357)));
        click(p, R.id.btn_set_destination);
        click(p, R.id.rb_business);
        await(() -> text(p, R.id.tv_estimate).equals("About 11.1 km, 23 min, 54 SAR") && markers(map) == 0);
        credit(p);
        type(p, R.id.et_promo_code, PROMO_CODE);
        click(p, R.id.btn_activate_promo);
        // The same promo code works once; the second activation is refused.
        toast("Promo code activated: 10 added to your credit");
        click(p, R.id.btn_activate_promo);
        toast("Promo code already used");
        type(p, R.id.et_notes, "Ring twice");
        click(p, R.id.btn_request);
        assertTrue(launchNext() instanceof CustomerVerifyTripActivity);
        Map<String, String> sent = backend.lastParams("/messages/requesttrip");
        // The request carries the saved details note, the driver notes and the chosen pickup
        // point, not the device fix.
        assertEquals(Arrays.asList("Gate 2", "Ring twice", "30.0344,31.2357", "2", "2", "1"), Arrays.asList(sent.get("pickup_address_notes"), sent.get("notes_for_driver"), sent.get("pickup_location"),
                sent.get("service_type"), sent.get("payment_type"), sent.get("destination_type")));
        // The screen rounds the estimate to 54, but the request carries the unrounded 54.48.
        assertEquals(54.48, Float.parseFloat(sent.get("estimate_fare")), 0.01);
        // After the request, the cached customer trip request holds the id the backend gave the
        // trip.
        assertEquals(backend.lastTripId(), CacheHelper.getLastCustomerTripRequest(app()).getId());
    }

    @Test
    public void fullDayClosesThePickupAndTheHomeCallsCustomerService() {
        CustomerPickupActivity p = pickup(true);
        shadowOf(app()).grantPermissions(CALL_PHONE);
        // Choosing full day finishes the pickup screen; its result is then handed to the home
        // through its static instance.
        click(p, R.id.rb_full_day);
        assertTrue(p.isFinishing());
        shadowOf(CustomerHomeActivity.instance).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), null);
        // With the call permission granted, the home asks before dialling customer service.
        yes("Call +201000000001?");
        assertEquals("tel:+201000000001", nextStarted().getDataString());
    }

    @Test
    public void laterPickupChecksItsTimeAndRequestsCanBeRefused() {
        CustomerPickupActivity p = pickup(false);
        click(p, R.id.btn_request);
        Dialog d = ShadowDialog.getLatestDialog();
        // One minute in the past is rejected, and 30 minutes ahead is under the 70-minute minimum.
        pick(d, -1);
        toast("Invalid date");
        pick(d, 30);
        toast("Sorry, the time must be at least 70 minutes from now");
        // Two hours ahead is accepted; the dialog closes and the button shows the time as
        // yyyy-MM-dd HH:mm.
        Calendar c = pick(d, 120);
        assertFalse(d.isShowing());
        assertEquals(String.format("%tF %<tR", c), text(p, R.id.btn_pickup_time));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the request is refused locally, before anything is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(p, R.id.btn_request);
        toast("No internet connection");
        shadowOf(cm).setActiveNetworkInfo(net);
        // Only the backend's flag is set here; the app's cached config still allows requests, so
        // this request reaches the backend and is refused there.
        backend.setConfig("StopTripRquest", "1");
        click(p, R.id.btn_request);
        toast("Trip requests are stopped now");
        Map<String, String> sent = backend.lastParams("/messages/requesttrip");
        assertEquals("0", sent.get("pickup_now"));
        assertTrue(sent.get("pickup_date_time").startsWith(text(p, R.id.btn_pickup_time)));
        // the app starts again and caches the new flag
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> "1".equals(CacheHelper.getConfigValue(app(), "StopTripRquest")));
        // Now the cached flag blocks the request in the app, so the backend has still seen only
        // the one request refused earlier.
        click(p, R.id.btn_request);
        toast("Trips are stopped now");
        assertEquals(1, backend.requestCount("/messages/requesttrip"));
    }

    @Test
    public void waitingScreenCancelsTheRequestOrHearsNoDriverWasFound() {
        CustomerPickupActivity p = pickup(true);
        click(p, R.id.btn_request);
        Activity v = launchNext();
        // Cancelling from the waiting screen stops the trip on the backend, opens the home and
        // clears the cached request.
        click(v, R.id.btn_cancel);
        await(v::isFinishing);
        assertEquals("stopped", backend.tripStatus(backend.lastTripId()));
        assertEquals(CustomerHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(CacheHelper.getLastCustomerTripRequest(app()));
        click(p, R.id.btn_request);
        Activity v2 = launchNext();
        // The driver side reports the second request as timed out; the push it causes closes the
        // waiting screen and posts notification 0.
        DriverApi.cancelTimedOutTrip(app(), recorder(), driverToken, String.valueOf(DRIVER_ID), id(), String.valueOf(DRIVER_CAR_ID), false);
        awaitReply();
        push();
        toast("No drivers found now");
        assertTrue(v2.isFinishing());
        assertEquals("No drivers found now", notificationText(0));
    }

    @Test
    public void pushesMoveTheCustomerThroughTheTrip() {
        drive(FAR);
        Activity v = request(false);
        // A push meant for the driver, fed to the customer app, starts no screen.
        deliver(backend.lastPush(DRIVER_USERNAME));
        assertNull(nextStarted());
        DriverApi.acceptTrip(app(), recorder(), driverToken, String.valueOf(DRIVER_ID), id(), String.valueOf(DRIVER_CAR_ID));
        awaitReply();
        // Once a driver has accepted, cancelling from the waiting screen is refused because the
        // request is no longer pending.
        click(v, R.id.btn_cancel);
        toast("No pending trip request");
        CacheHelper.setTripStarted(app(), true); // left over from an earlier trip
        // The accept push closes the waiting screen, clears the stale started flag and caches the
        // driver's details.
        push();
        assertTrue(v.isFinishing());
        assertFalse(CacheHelper.isTripStarted(app()));
        assertEquals("Ahmed Driver", CacheHelper.getLastTripInfo(app()).getFullname());
        assertEquals("A driver accepted your trip", notificationText(0));
        // The ride screen is built from the intent the accept push started and opens on the
        // accepted layout.
        ActivityController<CustomerRideActivity> ride = Robolectric.buildActivity(CustomerRideActivity.class, nextStarted()).setup();
        assertTrue(shown(ride.get(), R.id.layout_accept_trip) && !shown(ride.get(), R.id.layout_start_trip));
        DriverApi.startTrip(app(), recorder(), driverToken, String.valueOf(DRIVER_ID), id(), String.valueOf(DRIVER_CAR_ID));
        awaitReply();
        push();
        assertTrue(CacheHelper.isTripStarted(app()));
        assertEquals("Your trip started", notificationText(1));
        // The start push's intent, delivered to the open ride screen, switches it to the started
        // layout.
        ride.newIntent(nextStarted());
        assertTrue(!shown(ride.get(), R.id.layout_accept_trip) && shown(ride.get(), R.id.layout_start_trip));
        deliver("{\"key\":\"new_message\",\"content\":\"Hi\"}");
        deliver("{\"key\":\"new_message\",\"content\":\"Hi again\"}");
        // Notifications 0 and 1 went to accept and start; the second chat message is expected
        // under id 3.
        assertEquals("Hi again", notificationText(3));
        toast("You have a new message");
    }

    @Test
    public void rideShowsTheDriverPollsCallsAndCancels() {
        Activity ride = accepted(FAR, false);
        assertEquals(Arrays.asList("Ahmed Driver", "Toyota Corolla", "5.0"), Arrays.asList(text(ride, R.id.tv_driver_name),
                text(ride, R.id.tv_car_name), text(ride, R.id.tv_avg)));
        // FAR is 0.02° north, about 2.2 km, shown rounded as "2 km".
        await(() -> text(ride, R.id.tv_message).equals("Your driver is 2 km away, about 4 min"));
        int polls = backend.requestCount("/messages/tripdriverlocation");
        advance(5000); // the fake clock also moves on by itself here (seen up to 3 s), so one poll or more
        await(() -> backend.requestCount("/messages/tripdriverlocation") > polls);
        ImageView photo = ride.findViewById(R.id.iv_driver_image);
        await(() -> { // the image loader hands results over in batches, 200 ms apart on the fake clock
            advance(200);
            return shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.def_user_photo;
        });
        click(ride, R.id.btn_call);
        // The first call asks for the permission with request code 1; refusing it only shows a
        // toast.
        assertEquals(1, shadowOf(ride).getLastRequestedPermission().requestCode);
        ride.onRequestPermissionsResult(1, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        toast("We need the call permission to call your driver");
        shadowOf(app()).grantPermissions(CALL_PHONE);
        click(ride, R.id.btn_call);
        yes("Call Ahmed Driver?");
        assertEquals("tel:+201000000003", nextStarted().getDataString());
        // A confirmed cancel marks the trip cancelled by the customer, finishes the screen and
        // clears the cached trip info.
        click(ride, R.id.btn_cancel);
        yes("Do you want to cancel the trip?");
        toast("Trip cancelled successfully");
        assertTrue(ride.isFinishing());
        assertEquals("cancelled_by_customer", backend.tripStatus(backend.lastTripId()));
        assertNull(CacheHelper.getLastTripInfo(app()));
    }

    @Test
    public void declinedLocationSettingsOpenNoPickupOnReturn() {
        ActivityController<CustomerHomeActivity> home = home();
        // With location off, pick-now sends the user to the location settings.
        shadowOf(app().getSystemService(LocationManager.class)).setLocationEnabled(false);
        click(home.get(), R.id.layout_pick_now);
        home.pause().stop().restart().resume(); // back from the settings, location still off
        shadowOf(getMainLooper()).idle();
        // Every intent started after returning with location still off must be implicit, so no
        // pickup screen was opened.
        for (Intent i; (i = nextStarted()) != null; ) assertNull(i.getComponent());
    }

    @Test
    public void rideOpenedOfflineSurvivesARestartAndLetsTheLocksGoWhenClosed() throws Exception {
        accept(FAR, false);
        // The ride screen is opened with no active network.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<CustomerRideActivity> ride = Robolectric.buildActivity(CustomerRideActivity.class, nextStarted()).setup();
        shadowOf(getMainLooper()).idle();
        // The polling runnable is read before the restart so the handler can be checked for it
        // afterwards.
        Runnable poller = (Runnable) field(ride.get(), "refreshTask");
        ride.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
        // After the restart the runnable captured earlier is no longer queued on the handler.
        assertFalse(((Handler) field(ride.get(), "handler")).hasCallbacks(poller));
        assertEquals(2, markers((GoogleMap) field(ride.get(), "map")));
        advance(5000);
        await(() -> text(ride.get(), R.id.tv_message).equals("Your driver is 2 km away, about 4 min"));
        // Destroying the ride releases the wake lock and enables the keyguard again.
        ride.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(app().getSystemService(KeyguardManager.class).newKeyguardLock("t")).isEnabled());
    }

    @Test
    public void nearDriverIsShownInMetresAndDriverCancelClosesTheRide() {
        Activity ride = accepted(NEAR, false);
        // NEAR is 0.01° of longitude away, about 963 m, so the distance is shown in metres.
        await(() -> text(ride, R.id.tv_message).equals("Your driver is 963 m away, about 2 min"));
        // The driver cancels first, so the customer's own cancel is then refused and the screen
        // stays open until the driver's push arrives.
        DriverApi.cancelTrip(app(), recorder(), driverToken, String.valueOf(DRIVER_ID), id(), String.valueOf(DRIVER_CAR_ID));
        awaitReply();
        click(ride, R.id.btn_cancel);
        yes("Do you want to cancel the trip?");
        toast("Trip is cancelled by driver, it cannot be cancelled by customer");
        assertFalse(ride.isFinishing());
        push();
        toast("Your driver cancelled the trip");
        assertTrue(ride.isFinishing());
        assertNull(CacheHelper.getLastCustomerTripRequest(app()));
    }

    @Test
    public void cashTripPaysShowsReceiptWithAdAndRatesLowWithAComment() {
        accepted(FAR, false);
        // The payment screen shows the ride number as "R-" plus the trip id, and the fare of 27
        // passed to endTrip.
        end(27);
        Activity pay = launchNext();
        assertEquals(Arrays.asList("R-" + id(), "27"), Arrays.asList(text(pay, R.id.tv_ride_no), text(pay, R.id.tv_cost)));
        click(pay, R.id.btn_confirm);
        Activity receipt = launchNext();
        await(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        assertTrue(Arrays.asList("Weekend offer", "Business class").contains(text(ShadowDialog.getLatestDialog(), R.id.tv_title)));
        click(receipt, R.id.btn_ok);
        Activity rate = Robolectric.buildActivity(CustomerRateActivity.class, nextStarted()).setup().recreate().get(); // rotated
        // The options layout is captured before the stars change so its visibility can be
        // followed.
        View options = rate.findViewById(R.id.layout_options);
        // Star count goes 1, then 4 after three presses right, then 3 after one press left. One
        // star loads four options, four stars hide them, three show them again, and 3.0 is what
        // gets sent.
        stars(rate, 1);
        await(() -> ((RadioGroup) rate.findViewById(R.id.rg_options)).getChildCount() == 4);
        stars(rate, 3);
        assertEquals(View.INVISIBLE, options.getVisibility());
        stars(rate, -1);
        assertEquals(View.VISIBLE, options.getVisibility());
        click(rate, 99999999);
        // Rating without a comment sets an error on the comment field instead of sending.
        click(rate, R.id.btn_rate);
        assertEquals("Enter your comment", ((EditText) rate.findViewById(R.id.et_other)).getError().toString());
        type(rate, R.id.et_other, "Too slow");
        click(rate, R.id.btn_rate);
        thanks();
        assertEquals(Arrays.asList("3.0", "Too slow"), Arrays.asList(backend.lastParams("/messages/customerratedriver").get("rate"),
                backend.lastParams("/messages/customerratedriver").get("comment")));
    }

    @Test
    public void creditTripShowsTheBalanceAndAFailedOptionsFetchIsRetried() {
        accepted(FAR, true);
        end(30);
        Activity pay = launchNext();
        // Statement 50 minus the 30 fare leaves a balance of 20.
        assertEquals(Arrays.asList("50", "30", "20"), Arrays.asList(text(pay, R.id.tv_current_statement),
                text(pay, R.id.tv_cost), text(pay, R.id.tv_current_balance)));
        click(pay, R.id.btn_confirm);
        click(launchNext(), R.id.btn_ok);
        Activity rate = launchNext();
        // Points the API at a closed local port while the options are fetched, so that fetch
        // fails; the URL is restored before the retry is confirmed.
        ApiConfig.baseUrl = "http://127.0.0.1:1";
        stars(rate, 1);
        ApiConfig.baseUrl = backend.url();
        yes("Error fetching the available options.\nTry again?");
        await(() -> ((RadioGroup) rate.findViewById(R.id.rg_options)).getChildCount() == 4);
        click(rate, R.id.btn_rate);
        thanks();
        // The retried fetch succeeds and the first option is chosen, so its reason id is sent with
        // the rating.
        assertEquals("1", backend.lastParams("/messages/customerratedriver").get("reasonId"));
    }

    /** From the launcher through sign-in to the home. */
    private ActivityController<CustomerHomeActivity> home() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity a = launchNext();
        click(a, R.id.btn_sign_in);
        a = launchNext();
        type(a, R.id.et_email, CUSTOMER_EMAIL);
        type(a, R.id.et_password, CUSTOMER_PASSWORD);
        click(a, R.id.btn_sign_in);
        // A one-slot array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted()) != null);
        ActivityController<CustomerHomeActivity> home = Robolectric.buildActivity(CustomerHomeActivity.class, next[0]).setup();
        // The home is returned only once the customer's account details are cached.
        await(() -> CacheHelper.getUser(app()).getCustomerAccountDetails() != null);
        return home;
    }

    /** Then the home's pick now/later to the pickup screen. */
    private CustomerPickupActivity pickup(boolean now) {
        click(home().get(), now ? R.id.layout_pick_now : R.id.layout_pick_later);
        CustomerPickupActivity p = (CustomerPickupActivity) launchNext();
        // Waits until the pickup address has been filled from the location.
        await(() -> text(p, R.id.tv_pickup_address).length() > 0);
        return p;
    }

    private Activity request(boolean credit) {
        CustomerPickupActivity p = pickup(true);
        if (credit) credit(p);
        click(p, R.id.btn_request);
        return launchNext();
    }

    private Activity accepted(String at, boolean credit) {
        accept(at, credit);
        return launchNext();
    }

    /**
     * Positions the driver, has the customer request a trip, has the driver accept and delivers
     * the accept push to the customer.
     */
    private void accept(String at, boolean credit) {
        drive(at);
        request(credit);
        DriverApi.acceptTrip(app(), recorder(), driverToken, String.valueOf(DRIVER_ID), id(), String.valueOf(DRIVER_CAR_ID));
        awaitReply();
        push();
    }

    /**
     * Runs the trip's start and end on the driver side with the given fare; only the last push,
     * sent after endTrip, is delivered.
     */
    private void end(int fare) {
        DriverApi.startTrip(app(), recorder(), driverToken, String.valueOf(DRIVER_ID), id(), String.valueOf(DRIVER_CAR_ID));
        awaitReply();
        DriverApi.endTrip(app(), recorder(), driverToken, backend.lastTripId(), fare, 5f, 600, null);
        awaitReply();
        push();
    }

    private void credit(Activity p) {
        click(p, R.id.btn_payment_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_account_credit).performClick();
        assertEquals("Account credit", text(p, R.id.btn_payment_type));
    }

    private void drive(String at) {
        DriverApi.updateLocation(app(), recorder(), driverToken, at);
        awaitReply();
    }

    private String id() {
        // The last trip id as a string, the form DriverApi takes.
        return "" + backend.lastTripId();
    }

    private Recorder recorder() {
        // Replaces the shared Recorder so awaitReply watches the call that is about to be made.
        return recorder = new Recorder();
    }

    private Object awaitReply() {
        await(() -> recorder.reply != null);
        return recorder.reply;
    }

    private void push() {
        deliver(backend.lastPush(CUSTOMER_EMAIL));
    }

    private void deliver(String json) {
        // The push JSON goes in the "message" extra; idling the main looper lets UI work posted by
        // the handler run before the assertions.
        Robolectric.buildService(GCMMessageHandler.class, new Intent().putExtra("message", json)).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sets both pickers to now plus the given minutes and presses set; seconds are ignored, and
     * the returned Calendar lets the caller compare the displayed time.
     */
    private Calendar pick(Dialog d, int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = d.findViewById(R.id.time_picker);
        t.setHour(c.get(Calendar.HOUR_OF_DAY));
        t.setMinute(c.get(Calendar.MINUTE));
        d.findViewById(R.id.btn_set).performClick();
        return c;
    }

    private void stars(Activity a, int n) {
        // Sends n key presses to the rating bar, right for positive n and left for negative n;
        // zero sends none.
        int code = n > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        for (int i = 0; i < Math.abs(n); i++) a.findViewById(R.id.rating_bar).onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private void thanks() {
        // Waits for the thank-you dialog, checks the greeting, confirms it and expects the home to
        // start.
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Thank you, Mona Customer, for rating your trip", text(d, R.id.tv_message));
        d.findViewById(R.id.btn_positive).performClick();
        assertEquals(CustomerHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void yes(String message) {
        // Waits for an alert with exactly this message; "" + turns the CharSequence, or null, into
        // a comparable string.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String notificationText(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // "" + turns a missing text into "null" rather than throwing.
        return "" + shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the map's private marker list; reflective failures are rethrown unchecked so that
     * lambdas can call this.
     */
    private static int markers(GoogleMap map) {
        try {
            return ((List<?>) field(map, "markers")).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Object in, int id) {
        // Any object that is neither an Activity nor a Dialog fails with a ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
