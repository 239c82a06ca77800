/*
 * Robolectric tests of the driver's statement screens, run against a BackendStub that is started
 * before each test and stopped after it. One test groups four hand-made statements by day and
 * opens the search-result activity with those groups. It then checks the chart's date labels, the
 * bar values for each group and the rows of the results list. The other test drives two trips from
 * request to end through the API calls, waiting after each call until the backend reports the
 * expected status. It then caches a driver user and starts from the splash screen to reach the
 * statements search. There it checks a search that finds the trips and a period with no trips,
 * which gives a toast.
 */
package com.wellebex.privatecar.pieces;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.TestSupport;
import com.wellebex.privatecar.activities.DriverStatementSearchResultActivity;
import com.wellebex.privatecar.activities.SplashActivity;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.api.DriverApi;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.models.entities.*;
import com.wellebex.privatecar.models.enums.*;
import com.wellebex.privatecar.models.requests.TripRequest;
import com.wellebex.privatecar.models.responses.AccessTokenResponse;
import com.wellebex.privatecar.models.wrappers.SerializableListWrapper;
import com.wellebex.privatecar.summaries.ChartDataBuilder;
import com.wellebex.privatecar.summaries.StatementGrouper;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.wellebex.privatecar.TestSupport.*;
import static com.wellebex.privatecar.backend.BackendStub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatementsTest {
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Waits until the access-token callback fills the one-slot array; the lambda can write to it
     * because only the array reference is final. The error callback writes nothing, so a failed
     * login leaves the await condition false.
     */
    private static String token(String login, String password, String type) {
        Object[] r = {null};
        ApiService.requestAccessToken(app(), new KeyValueWriter<Object>() {
            public void put(Object response, String tag) { r[0] = response; }
            public void put(String error, String tag) { }
        }, login, password, type);
        await(() -> r[0] != null);
        return ((AccessTokenResponse) r[0]).getAccessToken();
    }

    /**
     * Runs one trip call, then waits until the backend reports the given status for its latest
     * trip, so each lifecycle step starts only after the previous one has landed.
     */
    private void step(String status, Runnable request) {
        request.run();
        await(() -> status.equals(backend.tripStatus(backend.lastTripId())));
    }

    @Test
    public void searchResultChartsAndListsOneSortedGroupPerDay() {
        // Same day at 09:10 and 18:45; same day of month in another month and another year.
        Statement[] statements = new Gson().fromJson("[{createdAt:'2024-03-05 09:10:00',profit:10},"
                + "{createdAt:'2024-02-05 12:30:00',profit:4},{createdAt:'2024-03-05 18:45:00',profit:20.25},"
                + "{createdAt:'2023-03-05 08:00:00',profit:1.5}]", Statement[].class);
        // Expected result is three groups, oldest first. 5 March 2024 holds two statements (10 +
        // 20.25 = 30.25), while 5 February 2024 and 5 March 2023 share only the day of month and
        // stay apart.
        List<StatementsGroup> groups = new StatementGrouper(Arrays.asList(statements)).groupByDay();
        Intent intent = new Intent(TestSupport.app(), DriverStatementSearchResultActivity.class).putExtra("statements_groups",
                new SerializableListWrapper<>(groups));
        Activity screen = Robolectric.buildActivity(DriverStatementSearchResultActivity.class, intent).setup().get();

        ChartDataBuilder chart = new ChartDataBuilder(screen, groups);
        // The label drops the year, so the first and last groups both read 5/3.
        assertEquals("[5/3, 5/2, 5/3]", chart.getDateLabels("d/M").toString());
        StringBuilder bars = new StringBuilder();
        for (IBarDataSet set : chart.createDataSets()) {
            bars.append('|');
            for (int i = 0; i < set.getEntryCount(); i++)
                bars.append(' ').append(set.getEntryForIndex(i).getXIndex()).append(':').append(set.getEntryForIndex(i).getVal());
        }
        // Two data sets with one entry per group index: the first holds the statement count (1, 1,
        // 2) and the second the summed profit (1.5, 4, 30.25).
        assertEquals("| 0:1.0 1:1.0 2:2.0| 0:1.5 1:4.0 2:30.25", bars.toString());

        List<String> rows = new ArrayList<>();
        TestSupport.collectTexts(screen.findViewById(R.id.rv_results), rows);
        // Each group gives three texts: weekday with d-M-yyyy date, count, then profit without a
        // trailing zero (4, not 4.0).
        assertEquals(Arrays.asList("Sunday\n5-3-2023", "1", "1.5", "Monday\n5-2-2024", "1", "4",
                "Tuesday\n5-3-2024", "2", "30.25"), rows);
    }

    /**
     * Idling the main looper lets the click's dialog show before it is read. If the field opens no
     * DatePickerDialog, the cast fails or null comes back.
     */
    private static DatePickerDialog picker(Activity screen, int field) {
        screen.findViewById(field).performClick();
        shadowOf(getMainLooper()).idle();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void driverSearchesTheDaysOfHisEndedTripsElseGetsAToast() {
        String customerToken = token(CUSTOMER_EMAIL, CUSTOMER_PASSWORD, UserType.CUSTOMER.getValue());
        String driverToken = token(DRIVER_USERNAME, DRIVER_PASSWORD, UserType.DRIVER.getValue());
        TripRequest trip = new TripRequest();
        trip.setPickupPlace(new PrivateCarPlace("Home", "Tahrir", new PrivateCarLocation(30, 31)));
        trip.setDestinationType(AddressType.NONE);
        trip.setCarType(CarType.ECONOMY);
        trip.setPaymentType(PaymentType.CASH);
        trip.setPickupNow(true);
        // Both trips end on the same day with fares 30 and 12, which the unfiltered search below
        // sums.
        for (int fare : new int[]{30, 12}) {
            step("requested", () -> ApiService.requestTrip(app(), null, customerToken, CUSTOMER_ID, trip));
            // acceptTrip and startTrip take the ids as strings, while endTrip is given lastTripId
            // as it is.
            String id = "" + backend.lastTripId(), me = "" + DRIVER_ID, car = "" + DRIVER_CAR_ID;
            step("accepted", () -> DriverApi.acceptTrip(app(), null, driverToken, me, id, car));
            step("started", () -> DriverApi.startTrip(app(), null, driverToken, me, id, car));
            step("ended", () -> DriverApi.endTrip(app(), null, driverToken, backend.lastTripId(), fare, 5, 600, null));
        }
        User user = new User();
        user.setType(UserType.DRIVER);
        user.setAccessToken(driverToken);
        CacheHelper.saveUser(app(), user);
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION); // the home asks for none
        // With the driver cached, starting at the splash screen is expected to lead to the home
        // activity that launchNext returns.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity home = launchNext();
        shadowOf(home).clickMenuItem(R.id.action_statements);
        Activity search = launchNext();

        // With the date fields untouched, the search is expected to find both ended trips and open
        // the results screen.
        search.findViewById(R.id.btn_search).performClick();
        List<String> rows = new ArrayList<>();
        collectTexts(launchNext().findViewById(R.id.rv_results), rows);
        // The first row is the day label, which depends on today's date, so only the count and the
        // summed fares (30 + 12 = 42) are compared.
        assertEquals("[2, 42]", rows.subList(1, rows.size()).toString());

        // Both ends of the period are set to 1 January 2020 (DatePicker months count from 0), a
        // day before any trip, so the search finds nothing.
        for (int field : new int[]{R.id.tv_from_date, R.id.tv_to_date}) {
            DatePickerDialog picker = picker(search, field);
            picker.updateDate(2020, 0, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(2020, picker(search, R.id.tv_to_date).getDatePicker().getYear()); // opens on the field's date
        // Clearing earlier toasts makes the await below wait for the toast from this search.
        ShadowToast.reset();
        search.findViewById(R.id.btn_search).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No trips in this period", ShadowToast.getTextOfLatestToast());
        // An empty result must show only the toast and start no activity.
        assertNull(nextStarted());
    }
}
