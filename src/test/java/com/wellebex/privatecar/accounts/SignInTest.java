package com.wellebex.privatecar.accounts;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.*;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.UserType;
import com.wellebex.privatecar.utils.CacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.wellebex.privatecar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private BackendStub backend;
    private Activity home;

    @Before
    public void setUp() {
        backend = startBackend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = launchNext();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return a;
    }

    private Activity open(Activity a, int id) {
        click(a, id);
        return launchNext();
    }

    private String next() {
        Intent[] n = new Intent[1];
        await(() -> (n[0] = nextStarted()) != null);
        return n[0].getComponent().getClassName();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String callDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anonymousHomeOpensSignInUpAndCallsCustomerService() {
        click(home, R.id.btn_one_lift);
        assertArrayEquals(new String[]{CALL_PHONE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(CALL_PHONE);
        click(home, R.id.btn_one_lift);
        assertEquals("Call +201000000001?", callDialogMessage());

        click(home, R.id.btn_sign_in);
        assertEquals(CustomerSignInActivity.class.getName(), next());
        click(home, R.id.btn_sign_up);
        assertEquals(CustomerSignupActivity.class.getName(), next());

        click(home, R.id.rb_driver);
        assertFalse(home.findViewById(R.id.btn_one_lift).isShown());
        click(home, R.id.btn_sign_in);
        assertEquals(DriverSigninActivity.class.getName(), next());
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(home, R.id.btn_sign_up);
        assertEquals(DriverSignupActivity.class.getName(), next());
    }

    @Test
    public void customerSignInRequiresFieldsShowsBackendRefusalAndCachesTheCustomer() {
        Activity in = open(home, R.id.btn_sign_in);
        click(in, R.id.btn_sign_in);
        assertEquals("Required", error(in, R.id.et_email));
        type(in, R.id.et_email, BackendStub.CUSTOMER_EMAIL);
        type(in, R.id.et_password, "wrong");
        assertEquals("Invalid email or password", toastAfter(() -> click(in, R.id.btn_sign_in)));

        type(in, R.id.et_password, BackendStub.CUSTOMER_PASSWORD);
        long before = System.currentTimeMillis();
        click(in, R.id.btn_sign_in);
        assertEquals(CustomerHomeActivity.class.getName(), next());
        User user = CacheHelper.getUser(app());
        assertEquals(UserType.CUSTOMER, user.getType());
        assertEquals(BackendStub.CUSTOMER_PASSWORD, user.getPassword());
        assertFalse(user.getAccessToken().isEmpty());
        assertTrue(user.getExpiryTimestamp() >= before + BackendStub.EXPIRES_IN * 1000L);
    }

    @Test
    public void forgotPasswordChecksTheAddressAsksTheBackendAndCloses() {
        Activity forgot = open(open(home, R.id.btn_sign_in), R.id.btn_forgot_password);
        type(forgot, R.id.et_email, "not-an-email");
        click(forgot, R.id.btn_send);
        assertEquals("Not a valid e-mail address", error(forgot, R.id.et_email));
        type(forgot, R.id.et_email, "nobody@example.com");
        assertEquals("Please enter the e-mail you used in registration", toastAfter(() -> click(forgot, R.id.btn_send)));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.et_email, BackendStub.CUSTOMER_EMAIL);
        assertEquals("Please check your inbox and follow the instructions", toastAfter(() -> click(forgot, R.id.btn_send)));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void customerSignupSendsDialingCodeVerifiesTheMailedCodeAndSignsIn() {
        Activity up = open(home, R.id.btn_sign_up);
        type(up, R.id.et_first_name, "Sara");
        type(up, R.id.et_last_name, "New");
        type(up, R.id.et_email, "sara@example.com");
        type(up, R.id.et_password, "pass1");
        type(up, R.id.et_mobile, "501234567");
        ((Spinner) up.findViewById(R.id.sp_country)).setSelection(1);
        click(up, R.id.btn_sign_up);
        await(() -> up.findViewById(R.id.layout_verify).isShown());
        assertEquals("+966501234567", backend.lastParams("/messages/regcustomer").get("Mobile"));

        type(up, R.id.et_code, "0");
        assertEquals("Invalid verification code", toastAfter(() -> click(up, R.id.btn_verify)));
        type(up, R.id.et_code, backend.verificationCode("sara@example.com"));
        click(up, R.id.btn_verify);
        assertEquals(CustomerHomeActivity.class.getName(), next());
        assertEquals("sara@example.com", CacheHelper.getUser(app()).getUserName());

        ApiService.registerSocialCustomer(app(), null, "Ali", "S", "ali@example.com", "+20100", "facebook", "42", "tok");
        await(() -> backend.verificationCode("ali@example.com") != null);
        Map<String, String> p = backend.lastParams("/messages/regcustomer");
        assertEquals("2", p.get("RegisterType"));
        assertEquals("facebook", p.get("Provider"));
    }

    @Test
    public void driverSignupCallsDriverService() {
        click(home, R.id.rb_driver);
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, CALL_PHONE);
        click(open(home, R.id.btn_sign_up), R.id.btn_call_driver_service);
        assertEquals("Call +201000000002?", callDialogMessage());
    }

    @Test
    public void driverSignInShowsBackendRefusalThenOpensDriverHome() {
        click(home, R.id.rb_driver);
        Activity in = open(home, R.id.btn_sign_in);
        type(in, R.id.et_username, BackendStub.DRIVER_USERNAME);
        type(in, R.id.et_password, "wrong");
        assertEquals("Invalid email or password", toastAfter(() -> click(in, R.id.btn_sign_in)));
        type(in, R.id.et_password, BackendStub.DRIVER_PASSWORD);
        click(in, R.id.btn_sign_in);
        assertEquals(DriverHomeActivity.class.getName(), next());
        assertEquals(UserType.DRIVER, CacheHelper.getUser(app()).getType());
    }
}
