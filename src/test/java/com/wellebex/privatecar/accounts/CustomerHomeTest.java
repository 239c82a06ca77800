package com.wellebex.privatecar.accounts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.*;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.gcm.GCMMessageHandler;
import com.wellebex.privatecar.models.entities.*;
import com.wellebex.privatecar.models.enums.*;
import com.wellebex.privatecar.models.requests.TripRequest;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.ObjectPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.CALL_PHONE;
import static com.wellebex.privatecar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerHomeTest {
    private BackendStub backend;
    private CustomerHomeActivity home;

    @Before
    public void setUp() {
        backend = startBackend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity in = open(launchNext(), R.id.btn_sign_in);
        type(in, R.id.et_email, BackendStub.CUSTOMER_EMAIL);
        type(in, R.id.et_password, BackendStub.CUSTOMER_PASSWORD);
        home = (CustomerHomeActivity) open(in, R.id.btn_sign_in);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Activity open(Activity a, int id) {
        a.findViewById(id).performClick();
        return launchNext();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String texts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        collectTexts(a.findViewById(id), out);
        return String.join("|", out);
    }

    private Intent next() {
        Intent[] n = new Intent[1];
        await(() -> (n[0] = nextStarted()) != null);
        return n[0];
    }

    private String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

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
        ApiService.requestTrip(app(), null, CacheHelper.getUser(app()).getAccessToken(), BackendStub.CUSTOMER_ID, r);
    }

    @Test
    public void bookRideShowsAccountDetailsAndOpensPickupNowOrLater() {
        assertSame(home, CustomerHomeActivity.instance);
        await(() -> texts(home, android.R.id.content).contains("Mona Customer|ID:|7"));
        assertTrue(texts(home, android.R.id.content).startsWith("Mona Customer|Credit: 50 SAR"));
        assertEquals(BackendStub.CUSTOMER_ID, CacheHelper.getUser(home).getCustomerAccountDetails().getId());

        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.layout_pick_now).performClick();
        Intent pickup = next();
        assertEquals(CustomerPickupActivity.class.getName(), pickup.getComponent().getClassName());
        assertTrue(pickup.getBooleanExtra("now", false));
        home.findViewById(R.id.layout_pick_later).performClick();
        assertFalse(next().getBooleanExtra("now", true));

        backend.setConfig("StopTripRquest", "1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next();
        assertEquals("Trips are stopped now", toastAfter(() -> home.findViewById(R.id.layout_pick_now).performClick()));
        assertNull(nextStarted());
    }

    @Test
    public void myRidesShowsEmptyThenTripsNewestFirstWithTotalsErrorAndCurrentTrip() {
        home.findViewById(R.id.btn_my_rides).performClick();
        await(() -> texts(home, R.id.layout_container).contains("You have not made any trip yet"));

        requestTrip("Old street", 20);
        requestTrip("New street", 35);
        await(() -> backend.requestCount("/messages/requesttrip") == 2 && backend.lastTripId() == 12);
        new ObjectPreferences<>(home, TripInfo.class).save(new TripInfo(), "last_trip_info_cache");
        new ObjectPreferences<>(home, CustomerTripRequestInfo.class).save(new CustomerTripRequestInfo(), "last_trip_request_cache");
        home.findViewById(R.id.btn_my_rides).performClick();
        await(() -> texts(home, R.id.layout_container).contains("New street"));
        String shown = texts(home, R.id.layout_container);
        assertTrue(shown, shown.contains("2 rides|55 SAR"));
        assertTrue(shown.indexOf("R-12") < shown.indexOf("R-11"));
        home.findViewById(R.id.btn_current_trip).performClick();
        assertEquals(CustomerRideActivity.class.getName(), next().getComponent().getClassName());

        backend.stop();
        home.findViewById(R.id.btn_my_rides).performClick();
        await(() -> texts(home, R.id.layout_container).contains("Connection error"));
        backend = startBackend();
    }

    @Test
    public void pricesShowEconomyAndBusinessFaresAndCallUsForFullDay() {
        home.findViewById(R.id.btn_prices).performClick();
        await(() -> texts(home, R.id.tv_desc).equals("Economy"));
        assertEquals("2 SAR|10 SAR|2.5 SAR", texts(home, R.id.tv_counter_start_fare) + "|" + texts(home, R.id.tv_min_trip) + "|" + texts(home, R.id.tv_km_fare));
        home.findViewById(R.id.rb_business).performClick();
        await(() -> texts(home, R.id.tv_desc).equals("Business"));
        assertEquals("4 SAR|15 SAR|4.0 SAR", texts(home, R.id.tv_counter_start_fare) + "|" + texts(home, R.id.tv_min_trip) + "|" + texts(home, R.id.tv_km_fare));
        home.findViewById(R.id.rb_full_day).performClick();
        assertFalse(home.findViewById(R.id.layout_main).isShown());
        shadowOf(app()).grantPermissions(CALL_PHONE);
        home.findViewById(R.id.btn_call).performClick();
        assertEquals("Call +201000000001?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void newMessagePushTellsTheCustomerAndItsNotificationOpensMessages() {
        String toast = toastAfter(() -> Robolectric.buildService(GCMMessageHandler.class,
                new Intent().putExtra("message", "{\"key\":\"new_message\",\"content\":\"Hi\"}")).create().startCommand(0, 1));
        assertEquals("You have a new message", toast);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(CustomerHomeActivity.class, tap).setup();
        assertEquals(CreateMessageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void menuOpensTheCustomerScreensWithTheirLayouts() {
        int[] items = {R.id.menu_invite_friends, R.id.menu_change_password, R.id.menu_messages, R.id.menu_add_credit_card, R.id.menu_about};
        int[] views = {R.id.btn_facebook, R.id.et_current_password, R.id.et_message_body, android.R.id.content, R.id.tv_website};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            Activity screen = launchNext();
            assertNotNull(screen.findViewById(views[i]));
            if (i == 3) assertTrue(texts(screen, android.R.id.content).startsWith("Add a credit card"));
        }
    }
}
