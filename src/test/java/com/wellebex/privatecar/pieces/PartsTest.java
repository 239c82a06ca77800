/*
 * Robolectric tests for push-token registration and the date picker fragment. The token test runs
 * splash, registration and driver sign-in, then a token refresh and the driver home. At each stage
 * it checks the token the backend stub holds for the driver and the changed flag that GcmUtils
 * reports. The date picker tests show the dialog on the BaseActivity built in setUp and read the
 * date its picker opens on.
 */
package com.wellebex.privatecar.pieces;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.DatePicker;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.TestSupport;
import com.wellebex.privatecar.activities.BaseActivity;
import com.wellebex.privatecar.activities.DriverHomeActivity;
import com.wellebex.privatecar.activities.SplashActivity;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.fragments.DatePickerFragment;
import com.wellebex.privatecar.gcm.MyInstanceIDListenerService;
import com.wellebex.privatecar.gcm.RegistrationIntentService;
import com.wellebex.privatecar.utils.GcmUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import static com.wellebex.privatecar.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Host for the dialog fragment; rebuilt before each test.
     */
    private BaseActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Registration is only queued as a service. This waits for it, checks that it is the
     * registration service, then runs its handler on the test thread.
     */
    private void runRegistration() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it found.
        TestSupport.await(() -> (next[0] = shadowOf(app()).getNextStartedService()) != null);
        assertEquals(RegistrationIntentService.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, next[0]).create().handleIntent();
    }

    @Test
    public void signInSendsTheTokenAndTheNextHomeSendsARefreshedOne() {
        BackendStub backend = TestSupport.startBackend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        runRegistration();
        // Also waits for the AsyncTask pool to go idle, so no splash work is still running.
        TestSupport.await(() -> GcmUtils.getGcmToken(app()) != null
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        String token = GcmUtils.getGcmToken(app());
        // A first token is not flagged as changed.
        assertFalse(GcmUtils.isGcmTokenChanged(app()));

        Activity home = TestSupport.launchNext();
        // Chooses the driver role before signing in, so the username form opens.
        home.findViewById(R.id.rb_driver).performClick();
        home.findViewById(R.id.btn_sign_in).performClick();
        Activity in = TestSupport.launchNext();
        ((TextView) in.findViewById(R.id.et_username)).setText(BackendStub.DRIVER_USERNAME);
        ((TextView) in.findViewById(R.id.et_password)).setText(BackendStub.DRIVER_PASSWORD);
        in.findViewById(R.id.btn_sign_in).performClick();
        TestSupport.launchNext();
        // Signing in sends the token; this waits until the stub records it under the driver.
        TestSupport.await(() -> token.equals(backend.gcmToken(BackendStub.DRIVER_USERNAME)));

        // The token-refresh listener starts a second registration, which stores a new token.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        runRegistration();
        TestSupport.await(() -> GcmUtils.isGcmTokenChanged(app()));
        String fresh = GcmUtils.getGcmToken(app());
        assertNotEquals(token, fresh);
        Robolectric.buildActivity(DriverHomeActivity.class).setup();
        // Opening the driver home sends the fresh token, and the changed flag is then cleared.
        TestSupport.await(() -> fresh.equals(backend.gcmToken(BackendStub.DRIVER_USERNAME)) && !GcmUtils.isGcmTokenChanged(app()));
        backend.stop();
    }

    /**
     * Parses the date, then null. The first test shows that the null call leaves the parsed date
     * in place.
     */
    private DatePicker pick(String date, DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment picker = new DatePickerFragment();
        picker.setDateSetListener(listener);
        picker.parseDate(date, "dd/MM/yyyy");
        picker.parseDate(null, "dd/MM/yyyy");
        picker.show(activity.getFragmentManager(), "date");
        // Lets the pending fragment work run, so the dialog exists before it is fetched.
        TestSupport.advance(0);
        return ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
    }

    @Test
    public void datePickerOpensOnTheParsedDateOrToday() {
        int[] set = new int[3];
        DatePicker picker = pick("15/07/2021", (view, y, m, d) -> { set[0] = y; set[1] = m; set[2] = d; });
        // DatePicker months are zero-based, so July reads as 6.
        assertEquals("2021 6 15", picker.getYear() + " " + picker.getMonth() + " " + picker.getDayOfMonth());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(0);
        // The positive button passes the picker's year, month and day to the listener.
        assertEquals("[2021, 6, 15]", Arrays.toString(set));

        // An unparseable string with no listener must still open a dialog.
        picker = pick("not a date", null);
        Calendar today = Calendar.getInstance();
        // Packs the date into one number, so 15 July 2021 becomes 2021*10000 + 6*100 + 15 =
        // 20210615 and one comparison checks all three fields.
        assertEquals(today.get(Calendar.YEAR) * 10000 + today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH),
                picker.getYear() * 10000 + picker.getMonth() * 100 + picker.getDayOfMonth());
    }
}
