/*
 * Robolectric tests that drive the account flows end to end: sign-in, sign-up, password recovery,
 * the customer and driver home screens, and their menus and sub-screens. setUp starts a
 * BackendStub, grants fine location, runs the splash screen and keeps the anonymous home it
 * launches. tearDown stops whichever backend the field holds. The private helpers click views,
 * type text, read field errors and visible texts, and wait through TestSupport.await for the next
 * started intent or the latest toast, so each check runs after the app's asynchronous reply has
 * arrived. signIn and requestTrip build the signed-in user and the trips that later tests rely on.
 */
package com.wellebex.privatecar.accounts;

import android.app.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.wellebex.privatecar.ApiConfig;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.*;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.fragments.BookRideFragment;
import com.wellebex.privatecar.gcm.GCMMessageHandler;
import com.wellebex.privatecar.models.entities.*;
import com.wellebex.privatecar.models.enums.*;
import com.wellebex.privatecar.models.requests.TripRequest;
import com.wellebex.privatecar.models.wrappers.SerializableListWrapper;
import com.wellebex.privatecar.services.UpdateDriverLocationService;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.ObjectPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.wellebex.privatecar.TestSupport.*;
import static com.wellebex.privatecar.backend.BackendStub.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private BackendStub backend;
    private Activity anonymousHome;

    @Before
    public void setUp() {
        backend = startBackend();
        // Granted before the splash screen runs, so location-using screens opened later get the
        // permission; the location test denies it again.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Every test starts from this screen; launchNext waits for the splash screen's start
        // request and builds the activity it names.
        anonymousHome = launchNext();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the activity so calls can nest, as in open(open(home, ...), ...).
     */
    private static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return a;
    }

    /**
     * Clicks, then waits for the activity that the click starts and builds it, returning the new
     * screen.
     */
    private static Activity open(Activity a, int id) {
        click(a, id);
        return launchNext();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so an equality check against the
     * expected message fails instead of throwing.
     */
    private static String error(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    /**
     * Joins the visible, non-empty texts with "|" in layout order, so assertions can check
     * neighbours such as a label followed by its value.
     */
    private static String texts(View v) {
        List<String> out = new ArrayList<>();
        collectTexts(v, out);
        return String.join("|", out);
    }

    private static String texts(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    /**
     * Polls until an activity start is recorded and returns only the intent, building nothing, for
     * checks on the target class or the extras.
     */
    private static Intent next() {
        Intent[] n = new Intent[1];
        await(() -> (n[0] = nextStarted()) != null);
        return n[0];
    }

    private static String nextName() {
        return next().getComponent().getClassName();
    }

    /**
     * Earlier toasts are cleared first, so the wait ends only on a toast raised by this action,
     * including one shown after an asynchronous reply.
     */
    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Starts the push handler with a message extra whose JSON has key new_message, waits for the
     * notification it posts, and returns the intent saved in that notification's content
     * PendingIntent, which is what a tap would start.
     */
    private static Intent pushNewMessageAndTapIt(String text) {
        Robolectric.buildService(GCMMessageHandler.class, new Intent().putExtra("message",
                "{\"key\":\"new_message\",\"content\":\"" + text + "\"}")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    /**
     * Drivers pick the driver radio and sign in with a username. The driver flow is done once the
     * driver home has inflated its balance view. The customer flow is done once the cached user
     * holds the account details fetched after sign-in.
     */
    private Activity signIn(boolean driver) {
        if (driver) click(anonymousHome, R.id.rb_driver);
        Activity in = open(anonymousHome, R.id.btn_sign_in);
        type(in, driver ? R.id.et_username : R.id.et_email, driver ? DRIVER_USERNAME : CUSTOMER_EMAIL);
        type(in, R.id.et_password, driver ? DRIVER_PASSWORD : CUSTOMER_PASSWORD);
        Activity h = open(in, R.id.btn_sign_in);
        if (driver) await(() -> h.findViewById(R.id.tv_balance) != null);
        else await(() -> CacheHelper.getUser(app()).getCustomerAccountDetails() != null);
        return h;
    }

    /**
     * Sends a trip request straight through ApiService, without the booking screens. Pickup and
     * destination are the same place; only the address and the estimated fare vary between calls.
     */
    private void requestTrip(String address, float fare) {
        TripRequest r = new TripRequest();
        PrivateCarPlace place = new PrivateCarPlace(address, address, new PrivateCarLocation(30, 31));
        r.setPickupPlace(place);
        r.setDestinationPlace(place);
        r.setDestinationType(AddressType.ADDRESS);
        r.setCarType(CarType.ECONOMY);
        r.setPaymentType(PaymentType.CASH);
        r.setPickupNow(true);
        r.setEstimateFare(fare);
        // The writer is null, so the reply is not observed here; callers wait on the backend's
        // request count instead.
        ApiService.requestTrip(app(), null, CacheHelper.getUser(app()).getAccessToken(), CUSTOMER_ID, r);
    }

    @Test
    public void anonymousHomeOpensSignInUpAndCallsCustomerService() {
        // The first tap only requests CALL_PHONE. Once that is granted, the same tap shows a
        // confirmation carrying the customer service number from the cached config.
        click(anonymousHome, R.id.btn_one_lift);
        assertArrayEquals(new String[]{CALL_PHONE}, shadowOf(anonymousHome).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(CALL_PHONE);
        click(anonymousHome, R.id.btn_one_lift);
        assertEquals("Call +201000000001?", shadowOf(alert()).getMessage().toString());

        click(anonymousHome, R.id.btn_sign_in);
        assertEquals(CustomerSignInActivity.class.getName(), nextName());
        click(anonymousHome, R.id.btn_sign_up);
        assertEquals(CustomerSignupActivity.class.getName(), nextName());

        // The driver radio hides the customer-service button and switches sign-in and sign-up to
        // the driver screens; storage write is granted before the driver sign-up screen opens.
        click(anonymousHome, R.id.rb_driver);
        assertFalse(anonymousHome.findViewById(R.id.btn_one_lift).isShown());
        click(anonymousHome, R.id.btn_sign_in);
        assertEquals(DriverSigninActivity.class.getName(), nextName());
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(anonymousHome, R.id.btn_sign_up);
        assertEquals(DriverSignupActivity.class.getName(), nextName());
    }

    @Test
    public void customerSignInRequiresFieldsShowsBackendRefusalAndCachesTheCustomer() {
        Activity in = open(anonymousHome, R.id.btn_sign_in);
        // Submitting an empty form puts the Required error on the email field.
        click(in, R.id.btn_sign_in);
        assertEquals("Required", error(in, R.id.et_email));
        type(in, R.id.et_email, CUSTOMER_EMAIL);
        type(in, R.id.et_password, "wrong");
        // A wrong password reaches the backend, and its refusal text comes back as a toast.
        assertEquals("Invalid email or password", toastAfter(() -> click(in, R.id.btn_sign_in)));

        type(in, R.id.et_password, CUSTOMER_PASSWORD);
        click(in, R.id.btn_sign_in);
        assertEquals(CustomerHomeActivity.class.getName(), nextName());
        // A successful sign-in caches the user with the customer type, the password as typed and a
        // non-empty access token.
        User user = CacheHelper.getUser(app());
        assertEquals(UserType.CUSTOMER, user.getType());
        assertEquals(CUSTOMER_PASSWORD, user.getPassword());
        assertFalse(user.getAccessToken().isEmpty());
    }

    @Test
    public void forgotPasswordChecksTheAddressAsksTheBackendAndCloses() {
        Activity forgot = open(open(anonymousHome, R.id.btn_sign_in), R.id.btn_forgot_password);
        // The format is checked first. A well-formed but unknown address is refused by the backend
        // and leaves the screen open; a registered one succeeds and finishes it.
        type(forgot, R.id.et_email, "not-an-email");
        click(forgot, R.id.btn_send);
        assertEquals("Not a valid e-mail address", error(forgot, R.id.et_email));
        type(forgot, R.id.et_email, "nobody@example.com");
        assertEquals("Please enter the e-mail you used in registration", toastAfter(() -> click(forgot, R.id.btn_send)));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.et_email, CUSTOMER_EMAIL);
        assertEquals("Please check your inbox and follow the instructions", toastAfter(() -> click(forgot, R.id.btn_send)));
        assertTrue(forgot.isFinishing());
        // The same flow reached through the driver radio accepts the driver's address.
        click(anonymousHome, R.id.rb_driver);
        Activity driver = open(open(anonymousHome, R.id.btn_sign_in), R.id.btn_forgot_password);
        type(driver, R.id.et_email, DRIVER_EMAIL);
        assertEquals("Please check your inbox and follow the instructions", toastAfter(() -> click(driver, R.id.btn_send)));
    }

    @Test
    public void customerSignupSendsDialingCodeVerifiesTheMailedCodeAndSignsIn() {
        Activity up = open(anonymousHome, R.id.btn_sign_up);
        type(up, R.id.et_first_name, "Sara");
        type(up, R.id.et_last_name, "New");
        type(up, R.id.et_email, "sara@example.com");
        type(up, R.id.et_password, "pass1");
        type(up, R.id.et_mobile, "501234567");
        Spinner country = up.findViewById(R.id.sp_country);
        // Selecting index 1 of the country spinner shows an image in its row. The dialing code of
        // that country is prepended to the typed mobile number, giving the value asserted below.
        country.setSelection(1);
        assertNotNull(((ImageView) country.getSelectedView().findViewById(R.id.image)).getDrawable());
        click(up, R.id.btn_sign_up);
        // Sign-up does not sign the user in yet; the test waits for the verification layout to
        // appear once the backend has accepted the registration.
        await(() -> up.findViewById(R.id.layout_verify).isShown());
        assertEquals("+966501234567", backend.lastParams("/messages/regcustomer").get("Mobile"));

        type(up, R.id.et_code, "0");
        assertEquals("Invalid verification code", toastAfter(() -> click(up, R.id.btn_verify)));
        // The backend keeps the code it issued for each email. Entering that code completes
        // verification and opens the customer home with a token cached.
        type(up, R.id.et_code, backend.verificationCode("sara@example.com"));
        click(up, R.id.btn_verify);
        assertEquals(CustomerHomeActivity.class.getName(), nextName());
        assertFalse(CacheHelper.getUser(app()).getAccessToken().isEmpty());
    }

    @Test
    public void driverSignupCallsDriverService() {
        click(anonymousHome, R.id.rb_driver);
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, CALL_PHONE);
        click(open(anonymousHome, R.id.btn_sign_up), R.id.btn_call_driver_service);
        assertEquals("Call +201000000002?", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void facebookSignupNeedsTheFormButNoPasswordAndSignsIn() {
        Activity up = open(anonymousHome, R.id.btn_sign_up);
        type(up, R.id.et_first_name, "Ali");
        type(up, R.id.et_last_name, "S");
        type(up, R.id.et_email, "ali@example.com");
        // Facebook sign-up needs no password but still checks the other fields: with the mobile
        // number empty it shows Required, and no registration request reaches the backend.
        click(up, R.id.btn_facebook_sign_up);
        assertEquals("Required", error(up, R.id.et_mobile));
        assertEquals(0, backend.requestCount("/messages/regcustomer"));
        type(up, R.id.et_mobile, "100200");
        click(up, R.id.btn_facebook_sign_up);
        assertTrue(launchNext() instanceof CustomerHomeActivity);
        await(() -> CacheHelper.getUser(app()).getCustomerAccountDetails() != null); // the token works
        assertEquals(UserType.CUSTOMER, CacheHelper.getUser(app()).getType());
        // The Provider parameter marks the registration as a Facebook one.
        assertEquals("facebook", backend.lastParams("/messages/regcustomer").get("Provider"));
    }

    @Test
    public void bookRideShowsAccountDetailsAndOpensPickupNowOrLater() {
        Activity home = signIn(false);
        // CustomerHomeActivity keeps a static reference to its running instance, which must be
        // this home.
        assertSame(home, CustomerHomeActivity.instance);
        // The account header fills in asynchronously; the joined texts put the name, the ID label
        // and its value next to each other.
        await(() -> texts(home, android.R.id.content).contains("Mona Customer|ID:|7"));
        assertTrue(texts(home, android.R.id.content).startsWith("Mona Customer|Credit: 50 SAR"));
        assertEquals(CUSTOMER_ID, CacheHelper.getUser(home).getCustomerAccountDetails().getId());

        // The GPS provider is enabled before tapping pick-now. The pickup screen receives the
        // "now" extra as true from pick-now and as false from pick-later.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.layout_pick_now).performClick();
        Intent pickup = next();
        assertEquals(CustomerPickupActivity.class.getName(), pickup.getComponent().getClassName());
        assertTrue(pickup.getBooleanExtra("now", false));
        home.findViewById(R.id.layout_pick_later).performClick();
        assertFalse(next().getBooleanExtra("now", true));

        // Turning on StopTripRquest and re-running the splash screen re-caches the config. The
        // splash screen's own start request is drained so that the nextStarted check below sees
        // only what the tap starts; the tap shows a toast and starts nothing.
        backend.setConfig("StopTripRquest", "1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next();
        assertEquals("Trips are stopped now", toastAfter(() -> home.findViewById(R.id.layout_pick_now).performClick()));
        assertNull(nextStarted());
    }

    @Test
    public void customerHomeAsksForTheLocationAndOnceGrantedCentresTheMapOnTheFix() {
        String[] fine = {ACCESS_FINE_LOCATION};
        shadowOf(app()).denyPermissions(fine);
        // With fine location denied, the customer home requests it on opening.
        Activity h = signIn(false);
        assertArrayEquals(fine, shadowOf(h).getLastRequestedPermission().requestedPermissions);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.05);
        fix.setLongitude(31.25);
        shadowOf(h.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(h.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(app()).grantPermissions(fine);
        // The result is delivered by hand with request code 1. With a fix already simulated and
        // the permission now granted, the book-ride fragment's map camera moves to the fix's
        // latitude.
        h.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        // The map is read by reflection from the fragment's field named map, found by
        // BookRideFragment.TAG.
        GoogleMap map = ReflectionHelpers.getField(h.getFragmentManager().findFragmentByTag(BookRideFragment.TAG), "map");
        await(() -> map.getCameraPosition().target.latitude == 30.05);
    }

    @Test
    public void myRidesShowsEmptyThenTripsNewestFirstWithTotalsErrorAndCurrentTrip() {
        Activity home = signIn(false);
        home.findViewById(R.id.btn_my_rides).performClick();
        // With no trips on the backend, the list shows the empty message.
        await(() -> texts(home, R.id.layout_container).contains("You have not made any trip yet"));

        requestTrip("Old street", 20);
        requestTrip("New street", 35);
        // requestTrip ignores replies, so the test waits until the backend has seen both requests
        // and its last trip ID is 12; the two trips are then R-11 and R-12.
        await(() -> backend.requestCount("/messages/requesttrip") == 2 && backend.lastTripId() == 12);
        // Empty trip and trip-request objects are saved under the current-trip cache keys before
        // the list reopens. After that, the current-trip button opens the ride screen.
        new ObjectPreferences<>(home, TripInfo.class).save(new TripInfo(), "last_trip_info_cache");
        new ObjectPreferences<>(home, CustomerTripRequestInfo.class).save(new CustomerTripRequestInfo(), "last_trip_request_cache");
        home.findViewById(R.id.btn_my_rides).performClick();
        await(() -> texts(home, R.id.layout_container).contains("New street"));
        String shown = texts(home, R.id.layout_container);
        // The totals are 2 rides and 20 + 35 = 55 SAR of estimated fares. R-12 is listed before
        // R-11, so the newest trip comes first.
        assertTrue(shown, shown.contains("2 rides|55 SAR"));
        assertTrue(shown.indexOf("R-12") < shown.indexOf("R-11"));
        home.findViewById(R.id.btn_current_trip).performClick();
        assertEquals(CustomerRideActivity.class.getName(), nextName());

        // With the server stopped, the list shows a connection error. The restarted backend is
        // stored back in the field for tearDown.
        backend.stop();
        home.findViewById(R.id.btn_my_rides).performClick();
        await(() -> texts(home, R.id.layout_container).contains("Connection error"));
        backend = startBackend();
    }

    @Test
    public void pricesShowEconomyAndBusinessFaresAndCallUsForFullDay() {
        Activity home = signIn(false);
        home.findViewById(R.id.btn_prices).performClick();
        // Economy is the initial selection. Its start fare, minimum trip and per-km fare appear
        // together, and Business replaces all three.
        await(() -> texts(home, R.id.tv_desc).equals("Economy"));
        assertEquals("5.0 SAR|15.0 SAR|2.5 SAR", texts(home, R.id.tv_counter_start_fare) + "|" + texts(home, R.id.tv_min_trip) + "|" + texts(home, R.id.tv_km_fare));
        home.findViewById(R.id.rb_business).performClick();
        await(() -> texts(home, R.id.tv_desc).equals("Business"));
        assertEquals("10.0 SAR|25.0 SAR|4.0 SAR", texts(home, R.id.tv_counter_start_fare) + "|" + texts(home, R.id.tv_min_trip) + "|" + texts(home, R.id.tv_km_fare));
        home.findViewById(R.id.rb_full_day).performClick();
        // Full day hides the fare layout and leaves a call button that confirms the customer
        // service number.
        assertFalse(home.findViewById(R.id.layout_main).isShown());
        shadowOf(app()).grantPermissions(CALL_PHONE);
        home.findViewById(R.id.btn_call).performClick();
        assertEquals("Call +201000000001?", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void menuOpensTheCustomerScreensWithTheirLayouts() {
        Activity home = signIn(false);
        // Each menu item is paired by index with a view its screen must contain; the credit card
        // screen is also checked by its opening text.
        int[] items = {R.id.menu_invite_friends, R.id.menu_change_password, R.id.menu_messages, R.id.menu_create_message, R.id.menu_add_credit_card, R.id.menu_about};
        int[] views = {R.id.btn_facebook, R.id.et_current_password, R.id.rv_list, R.id.et_message_body, android.R.id.content, R.id.tv_website};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            Activity screen = launchNext();
            assertNotNull(screen.findViewById(views[i]));
            if (items[i] == R.id.menu_add_credit_card) assertTrue(texts(screen, android.R.id.content).startsWith("Add a credit card"));
        }
    }

    @Test
    public void inviteFriendsSharesTheTemplateThroughAnInstalledAppElseTheWebPage() {
        Activity h = signIn(false);
        shadowOf(h).clickMenuItem(R.id.menu_invite_friends);
        Activity invite = launchNext();
        // While no com.whatsapp package is installed, that share button is hidden, and the
        // Facebook button opens a sharer link to the website.
        assertEquals(View.GONE, invite.findViewById(R.id.btn_whats_app).getVisibility());
        click(invite, R.id.btn_facebook);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://www.privatecar.example", next().getDataString());
        // Once a package entry named com.whatsapp is registered, a newly built invite screen
        // offers the button. It sends a share intent aimed at that package with the invitation
        // text.
        shadowOf(app().getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{
            packageName = "com.whatsapp";
            applicationInfo = new android.content.pm.ApplicationInfo();
            applicationInfo.packageName = packageName;
            applicationInfo.enabled = true;
        }});
        Activity again = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        click(again, R.id.btn_whats_app);
        Intent share = next();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Ride with PrivateCar! Download the app:\nhttp://www.privatecar.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void createMessageNeedsABodyAndSendsIt() {
        Activity h = signIn(false);
        shadowOf(h).clickMenuItem(R.id.menu_create_message);
        Activity msg = launchNext();
        // An empty body is refused with a toast. The body " Hello " is sent trimmed to "Hello",
        // and the screen finishes.
        assertEquals("Please enter the message body", toastAfter(() -> click(msg, R.id.btn_send)));
        type(msg, R.id.et_message_body, " Hello ");
        assertEquals("Message sent", toastAfter(() -> click(msg, R.id.btn_send)));
        assertEquals("Hello", backend.lastParams("/messages/sendmessage").get("message"));
        assertTrue(msg.isFinishing());
    }

    @Test
    public void aboutOffersAnUpdateOnlyForANewerVersionAndOpensTheWebsite() {
        Activity h = signIn(false);
        shadowOf(h).clickMenuItem(R.id.menu_about);
        Activity about = launchNext();
        // The installed version 1.0 is shown, and update stays disabled while the cached config is
        // not newer. Setting CurrentAppVersion to 2 and re-running the splash screen enables it.
        assertEquals("1.0", texts(about, R.id.tv_version));
        assertFalse(about.findViewById(R.id.btn_update).isEnabled());
        click(about, R.id.tv_website);
        assertEquals("http://www.privatecar.example", next().getDataString());

        backend.setConfig("CurrentAppVersion", "2");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next();
        shadowOf(h).clickMenuItem(R.id.menu_about);
        assertTrue(launchNext().findViewById(R.id.btn_update).isEnabled());
    }

    @Test
    public void driverAccountShowsStateCarAndBalanceAndChangesCarAndType() {
        Activity h = signIn(true);
        assertSame(h, DriverHomeActivity.instance);
        assertEquals(UserType.DRIVER, CacheHelper.getUser(h).getType());
        // The driver home shows status, current car, car type and balance, joined here in that
        // order.
        assertEquals("Offline|ABC 123|Economy|Your balance: 120.0 SAR", texts(h, R.id.tv_status) + "|"
                + texts(h, R.id.tv_current_car) + "|" + texts(h, R.id.tv_car_type) + "|" + texts(h, R.id.tv_balance));

        // In the change-type dialog, item 0 is Economy and item 1 is Business. The first car
        // cannot be business, so item 1 is refused. In change-car, item 1 switches to the second
        // car, which is Business.
        click(h, R.id.btn_change_type);
        assertEquals("Your current car can't be business", toastAfter(() -> shadowOf(alert()).clickOnItem(1)));
        click(h, R.id.btn_change_car);
        assertEquals("Your current car changed to XYZ 789", toastAfter(() -> shadowOf(alert()).clickOnItem(1)));
        assertEquals("XYZ 789|Business", texts(h, R.id.tv_current_car) + "|" + texts(h, R.id.tv_car_type));
        // The car change is also written into the cached driver account as its default car ID.
        assertEquals(DRIVER_BUSINESS_CAR_ID, CacheHelper.getUser(h).getDriverAccountDetails().getDefaultCarId());
        click(h, R.id.btn_change_type);
        assertEquals("Your car type changed to Economy", toastAfter(() -> shadowOf(alert()).clickOnItem(0)));
        assertEquals("Economy", texts(h, R.id.tv_car_type));
        // Changing the second car to Economy stores carType "1" on it; business is refused
        // afterwards. Only one changecartype request ever reached the backend, so these refusals
        // are decided without a request.
        assertEquals("1", CacheHelper.getUser(h).getDriverAccountDetails().getCars().get(1).getCarType());
        click(h, R.id.btn_change_type);
        assertEquals("Your current car can't be business", toastAfter(() -> shadowOf(alert()).clickOnItem(1)));
        assertEquals("1", backend.lastParams("/messages/changecartype").get("carType"));
        assertEquals(1, backend.requestCount("/messages/changecartype"));

        // The cached cars are cleared, and the API points at an address nothing listens on. A new
        // driver home then works from the cached account, so change-type reports no active cars
        // and opens no dialog.
        User noCars = CacheHelper.getUser(h);
        noCars.getDriverAccountDetails().getCars().clear();
        CacheHelper.saveUser(h, noCars);
        ApiConfig.baseUrl = "http://127.0.0.1:1"; // the anonymousHome shows the cached account
        Activity none = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        await(() -> none.findViewById(R.id.tv_balance) != null);
        ShadowAlertDialog.reset();
        assertEquals("You have no active cars", toastAfter(() -> click(none, R.id.btn_change_type)));
        assertNull(alert());
    }

    @Test
    public void driverSignOutAsksTheBackendWhileOnlineElseClearsLocally() {
        // The first sign-out happens while the driver is offline. The count asserted after the
        // later online sign-out is 1, so this path sends no driversignout request, yet it still
        // clears the cached user.
        Activity h = signIn(true);
        User user = CacheHelper.getUser(h);
        click(h, R.id.layout_sign_out);
        assertEquals(AnonymousHomeActivity.class.getName(), nextName());
        assertNull(CacheHelper.getUser(h));

        CacheHelper.saveUser(h, user);
        // Reporting UpdateDriverLocationService as running makes the new driver home show Online.
        // Signing out then calls the backend and stops that service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), UpdateDriverLocationService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        Activity online = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        await(() -> online.findViewById(R.id.tv_status) != null && texts(online, R.id.tv_status).equals("Online"));
        click(online, R.id.layout_sign_out);
        assertEquals(AnonymousHomeActivity.class.getName(), nextName());
        assertEquals(1, backend.requestCount("/messages/driversignout"));
        assertNull(CacheHelper.getUser(h));
        assertEquals(UpdateDriverLocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void driverNewMessageShowsTheTextAndItsNotificationOpensMessages() {
        signIn(true);
        // The pushed text is cached under last_message_cache and shown in a dialog. Building the
        // driver home with the notification's intent forwards it to the message center.
        Intent tap = pushNewMessageAndTapIt("Hello driver");
        assertEquals("Hello driver", AppUtils.getString(app(), "last_message_cache", null));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Hello driver"));
        Robolectric.buildActivity(DriverHomeActivity.class, tap).setup();
        assertEquals(MessageCenterActivity.class.getName(), nextName());
    }

    @Test
    public void driverMenuAndAccountLinksOpenTheirScreens() {
        Activity h = signIn(true);
        // Each pair holds a link and a view its screen must contain. Links that are not menu items
        // are plain views, so a failed menu click falls back to clicking the view.
        int[][] links = {{R.id.action_today_profit, android.R.id.content}, {R.id.action_change_password, R.id.et_current_password},
                {R.id.action_messages, R.id.rv_list}, {R.id.action_create_message, R.id.et_message_body}, {R.id.layout_settings, R.id.btn_language},
                {R.id.layout_documents, R.id.rv_documents}, {R.id.layout_add_car, R.id.et_license_no}, {R.id.layout_about_private, R.id.tv_website}};
        for (int[] link : links) {
            if (!shadowOf(h).clickMenuItem(link[0])) click(h, link[0]);
            Activity screen = launchNext();
            assertNotNull(screen.findViewById(link[1]));
            if (link[0] == R.id.action_today_profit) assertTrue(texts(screen, android.R.id.content).startsWith("Today's profit"));
        }
    }

    @Test
    public void driverSettingsKeepTheLanguageAndChangePasswordChecksThenUpdates() {
        Activity settings = open(signIn(true), R.id.layout_settings);
        // The language dialog's buttons switch AppUtils' language code between "ar" and "en".
        click(settings, R.id.btn_language);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_arabic).performClick();
        assertEquals("ar", AppUtils.getLanguageCode());
        click(settings, R.id.btn_language);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_english).performClick();
        assertEquals("en", AppUtils.getLanguageCode());

        Activity cp = open(settings, R.id.btn_change_password);
        // The save checks run in order: current password, then new password length of 3 to 32
        // characters (so "ab" fails), then a matching confirmation. Each failure is shown as an
        // error on its field.
        type(cp, R.id.et_current_password, "bad");
        click(cp, R.id.btn_save);
        assertEquals("Your current password isn't correct", error(cp, R.id.et_current_password));
        type(cp, R.id.et_current_password, DRIVER_PASSWORD);
        type(cp, R.id.et_new_password, "ab");
        click(cp, R.id.btn_save);
        assertEquals("The password must be 3 to 32 characters long", error(cp, R.id.et_new_password));
        type(cp, R.id.et_new_password, "newpass");
        type(cp, R.id.et_re_password, "other");
        click(cp, R.id.btn_save);
        assertEquals("Passwords don't match", error(cp, R.id.et_re_password));
        type(cp, R.id.et_re_password, "newpass");
        assertEquals("Your password changed successfully", toastAfter(() -> click(cp, R.id.btn_save)));
        // On success, the new password is sent to the backend, written into the cached user, and
        // the screen finishes.
        assertEquals("newpass", backend.lastParams("/messages/changepassword").get("newPassword"));
        assertEquals("newpass", CacheHelper.getUser(cp).getPassword());
        assertTrue(cp.isFinishing());
    }

    @Test
    public void documentsListTheDriversPathsAndOpenTheTappedOne() {
        Activity docs = open(signIn(true), R.id.layout_documents);
        ViewGroup list = docs.findViewById(R.id.rv_documents);
        // The backend lists three documents. Tapping the third opens a viewer with position 2 and
        // the full three-item list.
        await(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        Intent shown = launchNext().getIntent();
        assertEquals(2, shown.getIntExtra("position", -1));
        assertEquals(3, ((SerializableListWrapper<?>) shown.getSerializableExtra("documents")).getList().size());
    }

    @Test
    public void addCarRequiresFieldsShowsBackendRefusalAndSendsTheCar() {
        Activity add = open(signIn(true), R.id.layout_add_car);
        click(add, R.id.btn_add_car);
        assertEquals("Required", error(add, R.id.et_license_no));
        type(add, R.id.et_license_no, "ABC 123");
        type(add, R.id.et_brand, "Kia");
        type(add, R.id.et_model, "Rio");
        ((Spinner) add.findViewById(R.id.sp_car_type)).setSelection(1);
        // A license number that is already registered is refused by the backend with a toast; a
        // new one is added, and the screen finishes.
        assertEquals("License number already registered", toastAfter(() -> click(add, R.id.btn_add_car)));
        type(add, R.id.et_license_no, "NEW 1");
        assertEquals("Car added successfully", toastAfter(() -> click(add, R.id.btn_add_car)));
        assertEquals("2", backend.lastParams("/messages/addcar").get("carType"));
        assertTrue(add.isFinishing());
    }
}
