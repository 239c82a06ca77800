/*
 * Robolectric tests of the app's start-up and of its request plumbing. Each test runs against a
 * fresh BackendStub that setUp starts, TestSupport.startBackend points ApiConfig at, and tearDown
 * stops. One test runs the splash screen and checks the config it caches. The others call
 * ApiService.forgotPassword with a Recorder and poll TestSupport.await until the Recorder's tag is
 * set, which either put overload does.
 */
package com.wellebex.privatecar;

import android.app.Activity;

import com.wellebex.privatecar.activities.AnonymousHomeActivity;
import com.wellebex.privatecar.activities.SplashActivity;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.models.responses.GeneralResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendStub backend;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Stops whichever backend the field holds at the end, so a test that stops and restarts
        // its backend must store the new one in this field.
        backend.stop();
    }

    @Test
    public void launcherCachesConfigsAndOpensAnonymousHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen only records a start request; launchNext waits for that intent and
        // builds the activity it names.
        Activity home = TestSupport.launchNext();

        assertTrue(home instanceof AnonymousHomeActivity);
        // Both values come from the backend's config reply, so they show it was fetched and cached
        // by the time the home screen opened.
        assertEquals("+201000000001", CacheHelper.getConfigValue(home, "CustomerServiceNumber"));
        assertEquals("5", CacheHelper.getConfigValue(home, "MapRefereshRate"));
    }

    /** One writer that records what reached it. */
    static class Recorder implements KeyValueWriter<GeneralResponse> {
        /**
         * Set only by the success overload, so it stays null when the request fails.
         */
        GeneralResponse response;
        String error;
        /**
         * Both overloads set this, so a non-null tag is the completion signal for either outcome;
         * it carries the endpoint path.
         */
        String tag;

        @Override
        public void put(GeneralResponse response, String tag) {
            this.response = response;
            this.tag = tag;
        }

        @Override
        public void put(String error, String tag) {
            this.error = error;
            this.tag = tag;
        }
    }

    @Test
    public void requestParamsReachTheBackendAndTheReplyComesBackThroughPut() {
        Recorder recorder = new Recorder();
        ApiService.forgotPassword(TestSupport.app(), recorder, BackendStub.CUSTOMER_EMAIL);
        TestSupport.await(() -> recorder.tag != null);

        assertEquals("/messages/forgotpassword", recorder.tag);
        assertTrue(recorder.response.isSuccess());
        assertEquals(BackendStub.CUSTOMER_EMAIL, backend.lastParams("/messages/forgotpassword").get("email"));

        Recorder refused = new Recorder();
        ApiService.forgotPassword(TestSupport.app(), refused, "nobody@example.com");
        TestSupport.await(() -> refused.tag != null);
        assertFalse(refused.response.isSuccess());
        assertFalse(refused.response.getValidation().isEmpty());
    }

    @Test
    public void unreachableServerAndCancelledRequests() {
        // With the server down, the call still completes, through the error overload, with a
        // non-empty message and the endpoint path as tag.
        backend.stop();
        Recorder recorder = new Recorder();
        ApiService.forgotPassword(TestSupport.app(), recorder, BackendStub.CUSTOMER_EMAIL);
        TestSupport.await(() -> recorder.tag != null);
        assertEquals("/messages/forgotpassword", recorder.tag);
        assertNull(recorder.response);
        assertTrue(recorder.error.length() > 0);

        // Reassigned so tearDown stops this new backend rather than the one already stopped.
        backend = TestSupport.startBackend();
        Recorder cancelled = new Recorder();
        RequestHandle<GeneralResponse> handle = ApiService.forgotPassword(TestSupport.app(), cancelled, BackendStub.CUSTOMER_EMAIL);
        handle.cancel(true);
        Recorder other = new Recorder();
        ApiService.forgotPassword(TestSupport.app(), other, BackendStub.CUSTOMER_EMAIL);
        // Waiting for a later request on the same endpoint gives the cancelled one time to have
        // been delivered, so the null tag below shows that cancel(true) suppressed its callback.
        TestSupport.await(() -> other.tag != null);
        assertNull(cancelled.tag);
    }
}
