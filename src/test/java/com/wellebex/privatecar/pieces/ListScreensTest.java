/*
 * Robolectric tests that sign a customer in against a local backend stub, then drive the message
 * center and offers screens through pushes, notifications, taps and a lost connection. setUp walks
 * from splash through the sign-in form to the home screen. It also keeps the connectivity shadow
 * and the connected NetworkInfo, so a test can go offline by setting null and come back later.
 * Each test ends by counting backend requests, which shows that screens built while offline show
 * cached rows without calling the backend.
 */
package com.wellebex.privatecar.pieces;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.CustomerHomeActivity;
import com.wellebex.privatecar.activities.MessageCenterActivity;
import com.wellebex.privatecar.activities.OffersActivity;
import com.wellebex.privatecar.activities.SplashActivity;
import com.wellebex.privatecar.backend.BackendStub;
import com.wellebex.privatecar.gcm.GCMMessageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.wellebex.privatecar.TestSupport.*;
import static com.wellebex.privatecar.backend.BackendStub.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The message center and the offers: loaded from the backend, cached, shown offline. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Started fresh in each setUp and stopped in tearDown, so request counts cover one test only.
     */
    private BackendStub backend;
    private Activity home;
    /**
     * Setting its active network to null makes the app see no connection.
     */
    private ShadowConnectivityManager net;
    /**
     * Captured before any test changes the network, so it can be put back after going offline.
     */
    private NetworkInfo connected;

    @Before
    public void setUp() {
        backend = startBackend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Each launchNext moves to the screen the previous step started: splash, then the sign-in
        // choice, then the email form, then home.
        Activity in = launchNext();
        in.findViewById(R.id.btn_sign_in).performClick();
        in = launchNext();
        ((TextView) in.findViewById(R.id.et_email)).setText(CUSTOMER_EMAIL);
        ((TextView) in.findViewById(R.id.et_password)).setText(CUSTOMER_PASSWORD);
        in.findViewById(R.id.btn_sign_in).performClick();
        home = launchNext();
        net = shadowOf(app().getSystemService(ConnectivityManager.class));
        // Read right after setup, while the default network is still connected.
        connected = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        // Stops the stub so it does not carry over into the next test.
        backend.stop();
    }

    /**
     * Builds a new instance through its full lifecycle each call, so a screen opened offline
     * really starts offline.
     */
    private static RecyclerView list(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get().findViewById(R.id.rv_list);
    }

    /** Each message's text, "*" after it while bold. */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_message_title);
            // A null typeface counts as not bold, so a bold "A" then a plain "B" gives "A* B ".
            out.append(title.getText()).append(title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD ? "* " : " ");
        }
        return out.toString();
    }

    @Test
    public void messageNotificationOpensTheCenterWhereATapShowsAMessageAsSeen() {
        // With no network the center shows the error text instead of loading.
        net.setActiveNetworkInfo(null);
        TextView error = list(MessageCenterActivity.class).getRootView().findViewById(R.id.tv_error);
        assertTrue(error.isShown() && error.getText().toString().equals("No internet connection"));
        net.setActiveNetworkInfo(connected);

        backend.sendMessage(CUSTOMER_EMAIL, "Welcome");
        backend.sendMessage(CUSTOMER_EMAIL, "Ten percent off");
        // Each queued push is fed to the handler as a "message" extra, as a delivered push would
        // be.
        for (String push : backend.pushes(CUSTOMER_EMAIL))
            Robolectric.buildService(GCMMessageHandler.class, new Intent().putExtra("message", push)).create().startCommand(0, 1);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        await(() -> shadowOf(nm).size() == 2);
        // The first notification's content intent is replayed into the customer home, which then
        // starts the center.
        Robolectric.buildActivity(CustomerHomeActivity.class, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup();
        RecyclerView list = launchNext().findViewById(R.id.rv_list);
        await(() -> list.getChildCount() == 2);
        // Newest first, and both messages start unread, so both are bold.
        assertEquals("Ten percent off* Welcome* ", rows(list));
        // Ticks Welcome's checkbox without opening it, then taps the other row, which opens its
        // dialog.
        list.getChildAt(1).findViewById(R.id.cb_message).performClick();
        list.getChildAt(0).performClick();
        assertEquals("Ten percent off", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // Only the opened message loses bold, so ticking a box does not mark a message as seen.
        assertEquals("Ten percent off Welcome* ", rows(list));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_message)).isChecked());

        // A fresh instance online reloads the list and keeps the seen state.
        RecyclerView again = list(MessageCenterActivity.class);
        await(() -> again.getChildCount() == 2);
        assertEquals("Ten percent off Welcome* ", rows(again));
        net.setActiveNetworkInfo(null);
        // Offline, the rows come from the cache at once, with no waiting.
        assertEquals("Ten percent off Welcome* ", rows(list(MessageCenterActivity.class)));
        // One request from the center opened by the notification and one from the reopened center.
        // The two offline screens made none.
        assertEquals(2, backend.requestCount("/messages/getmessages"));
    }

    @Test
    public void offersListTheAdsVisitOpensALinkAndOfflineTheCachedAdsShow() {
        shadowOf(home).clickMenuItem(R.id.menu_offers);
        RecyclerView list = launchNext().findViewById(R.id.rv_list);
        await(() -> list.getChildCount() == 2);
        List<String> texts = new ArrayList<>();
        // The gathered texts run in row order: each ad's title, description and Visit label.
        collectTexts(list, texts);
        assertEquals("[Weekend offer, 20% off all weekend rides, Visit, Business class, Try our business cars, Visit]", texts.toString());
        // Visit on the second ad starts an activity whose data is that ad's link.
        list.getChildAt(1).findViewById(R.id.btn_visit).performClick();
        assertEquals("http://www.privatecar.example/business", nextStarted().getDataString());

        net.setActiveNetworkInfo(null);
        RecyclerView cached = list(OffersActivity.class);
        // Offline, a new offers screen shows both cached ads at once.
        assertTrue(cached.isShown() && cached.getChildCount() == 2);
        // Only the online load hit the backend.
        assertEquals(1, backend.requestCount("/messages/getads"));
    }
}
