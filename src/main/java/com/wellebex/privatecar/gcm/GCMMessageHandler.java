/*
 * Handles push messages from Google Cloud Messaging. It parses each message's "message" string as
 * JSON and acts on its "key" field, according to whether the cached user is a driver or a
 * customer. Depending on the key, it opens screens, updates cached trip state, calls into open
 * activities through their static instance fields and posts notifications. Parsing runs on the
 * delivery thread, and all handling is posted to the main looper. Every notification takes its id
 * from a counter stored under "notification_id_cache" and then increments it, so each new
 * notification gets an id the previous ones did not use.
 */
package com.wellebex.privatecar.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.android.gms.gcm.GcmListenerService;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.activities.CustomerAccountPaymentActivity;
import com.wellebex.privatecar.activities.CustomerCashPaymentActivity;
import com.wellebex.privatecar.activities.CustomerHomeActivity;
import com.wellebex.privatecar.activities.CustomerRideActivity;
import com.wellebex.privatecar.activities.CustomerVerifyTripActivity;
import com.wellebex.privatecar.activities.DriverHomeActivity;
import com.wellebex.privatecar.activities.DriverTripInfoActivity;
import com.wellebex.privatecar.activities.DriverTripRequestActivity;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.ObjectPreferences;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.models.entities.TripInfo;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.enums.UserType;
import com.wellebex.privatecar.models.payload.AcceptTripPayload;
import com.wellebex.privatecar.models.payload.EndCreditTripPayload;
import com.wellebex.privatecar.models.payload.TripRequestPayload;

import org.json.JSONObject;

public class GCMMessageHandler extends GcmListenerService {

    /**
     * Set to the service itself in onCreate and read by the posted runnable; the two new_message
     * branches and showNotification declare a local named context that holds the base context
     * instead.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before any message is handled, because the runnable reads it.
        context = this;

    }

    /**
     * The from argument is not used. If the message cannot be parsed as JSON, the constructor
     * below throws, the catch only prints the stack trace, and nothing is posted.
     */
    @Override
    public void onMessageReceived(String from, final Bundle data) {

        try {
            final Gson gson = new Gson();
            final String message = data.getString("message");
            Log.e("private_car", "GCM Message: "+ message);
            final JSONObject json = new JSONObject(message);

            // optString returns an empty string when "key" is absent, so no equals check below
            // matches and the message is dropped without error.
            final String key = json.optString("key");

            // The work goes to the main looper because it starts activities, shows toasts and
            // calls live activity methods. An exception thrown inside run() is not caught by the
            // surrounding try, which has already returned by then.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The user's role is read when the runnable runs, not when the message
                    // arrived; a null user or null type matches neither branch and the message is
                    // ignored.
                    User currentUser = CacheHelper.getUser(context);

                    if(currentUser != null && currentUser.getType() != null && currentUser.getType() == UserType.DRIVER){

                        if(key.equals("trip_request")){
                            // Gson deserializes the same raw JSON text that was parsed into json,
                            // so both views of the message share one source.
                            TripRequestPayload payload = gson.fromJson(message, TripRequestPayload.class);
                            Intent i = new Intent(context, DriverTripRequestActivity.class);
                            i.putExtra("trip_request", payload.getDriverTripRequestInfo());
                            // NEW_TASK is needed to start an activity from a service context.
                            // CLEAR_TOP together with SINGLE_TOP reuses an already open
                            // DriverTripRequestActivity instead of stacking a second copy.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                        }else if(key.equals("customer_cancel")){
                            // The toast is shown in every case, but a notification is posted only
                            // when the trip info screen is the one being closed.
                            String msg = getString(R.string.driver_cancel_trip_message);
                            AppUtils.showLongToast(context, msg);
                            if(DriverTripRequestActivity.instance != null){     //If DriverTripRequestActivity is waiting, close it and don't show trip status background.
                                DriverTripRequestActivity.instance.finish();
                            }else{
                                if(DriverTripInfoActivity.instance != null){    //If DriverTripInfoActivity is opened, close it and show trip status background.
                                    showNotification(msg);
                                    DriverTripInfoActivity.instance.finish();
                                }
                            }
                        }else if(key.equals("new_message")){
                            String content = json.optString("content");

                            // Only the driver branch stores the message text under
                            // "last_message_cache"; the customer new_message branch does not.
                            AppUtils.putString(getBaseContext(), "last_message_cache", content);

                            // Example: with the counter at 4, both the notification id and the
                            // PendingIntent request code are 4 and the counter becomes 5. The
                            // distinct request code keeps FLAG_UPDATE_CURRENT from overwriting the
                            // intent of an earlier message notification.
                            int notification_id = AppUtils.getInt(getBaseContext(), "notification_id_cache", 0);

                            Intent i = new Intent(getBaseContext(),DriverHomeActivity.class);
                            i.putExtra("key_home_navigation", "key_navigation_message_center");
                            // CLEAR_TASK with NEW_TASK replaces the app's existing task, so
                            // tapping the notification opens a fresh home screen, which the extra
                            // directs to the message center.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent pi = PendingIntent.getActivity(getBaseContext(),notification_id,i,PendingIntent.FLAG_UPDATE_CURRENT);

                            Context context = getBaseContext();
                            // The LED is set separately: primary color, 2000 ms on and 1500 ms
                            // off.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                    .setContentTitle(getResources().getString(R.string.app_name))
                                    .setContentText(content)
                                    .setSmallIcon(R.drawable.small_notification_icon)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.large_notification_icon))
                                    .setContentIntent(pi)
                                    .setAutoCancel(true)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                    .setLights(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary), 2000,1500);


                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(notification_id, builder.build());
                            AppUtils.putInt(getBaseContext(), "notification_id_cache", notification_id+1);

                            // Lets an open home screen react to the new message; when it is
                            // closed, only the notification remains.
                            if(DriverHomeActivity.instance != null){
                                DriverHomeActivity.instance.onNewMessage();
                            }
                        }

                    }else if(currentUser != null && currentUser.getType() != null && currentUser.getType() == UserType.CUSTOMER){

                        if(key.equals("accept_trip")){
                            // Acceptance resets the started flag to false; only a later start_trip
                            // sets it to true.
                            CacheHelper.setTripStarted(getApplicationContext(), false);

                            AcceptTripPayload payload = gson.fromJson(message, AcceptTripPayload.class);
                            // The accepted trip's info is stored under "last_trip_info_cache"
                            // before CustomerRideActivity is started below.
                            new ObjectPreferences<>(context, TripInfo.class)
                                    .save(payload.getTripInfo(), "last_trip_info_cache");

                            if(CustomerVerifyTripActivity.instance != null){
                                CustomerVerifyTripActivity.instance.onTripAccepted();
                            }

                            Intent i = new Intent(context, CustomerRideActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);

                            // The player is final so the completion listener can release it once
                            // the horn has finished playing.
                            final MediaPlayer player = MediaPlayer.create(context, R.raw.horn);
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    player.release();
                                }
                            });
                            player.start();

                            showNotification(getString(R.string.driver_accepted_trip));

                        }else if(key.equals("start_trip")){
                            CacheHelper.setTripStarted(getApplicationContext(), true);
                            showNotification(getString(R.string.trip_started));
                            Intent i = new Intent(context, CustomerRideActivity.class);
                            // Unlike accept_trip, CLEAR_TOP is not set, so activities above an
                            // existing ride screen stay in place.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);

                        }else if(key.equals("driver_cancel")){
                            // The cached trips are cleared before the user is told and before the
                            // ride screen is closed.
                            CacheHelper.clearLastTrips(getApplicationContext());
                            String msg = getString(R.string.customer_cancel_trip_message);
                            AppUtils.showLongToast(context, msg);
                            showNotification(msg);
                            if(CustomerRideActivity.instance != null){     //If CustomerRideActivity is opened, close it.
                                CustomerRideActivity.instance.finish();
                            }

                        }else if(key.equals("no_driver_found")){
                            if(CustomerVerifyTripActivity.instance != null){    //If CustomerVerifyTripActivity is opened, show that no driver was found.
                                CustomerVerifyTripActivity.instance.onNoDriverFound();
                            }
                            // The notification is posted whether or not the verify screen was open
                            // to receive the callback.
                            showNotification(getString(R.string.no_drivers_found_now));

                        }else if(key.equals("end_trip_cash")){
                            // The cost stays 0 when "content" is missing or not numeric: optString
                            // gives an empty string, parseFloat throws, and the empty catch keeps
                            // the default.
                            float cost = 0;
                            try{
                                cost = Float.parseFloat(json.optString("content"));
                            }catch (Exception e){}
                            Intent i = new Intent(context, CustomerCashPaymentActivity.class);
                            i.putExtra("cost", cost);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            // Float concatenation uses Float.toString. For example, content "12"
                            // gives the text trip_finished_you_paid + "12.0" + currency.
                            showNotification(getString(R.string.trip_finished_you_paid)+cost+getString(R.string.currency));

                        }else if(key.equals("end_trip_credit")){
                            // The trip cost info sent to CustomerAccountPaymentActivity is also
                            // the source of the fare and credit shown in the notification.
                            EndCreditTripPayload payload = gson.fromJson(message, EndCreditTripPayload.class);
                            Intent i = new Intent(context, CustomerAccountPaymentActivity.class);
                            i.putExtra("trip_cost_info", payload.getTripCostInfo());
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            float fare = payload.getTripCostInfo().getActualFare();
                            float curCredit = payload.getTripCostInfo().getCurrentCredit();
                            showNotification(getString(R.string.trip_finished_trip_fare)+fare+getString(R.string.currency)+getString(R.string._current_credit)+curCredit+getString(R.string.currency));

                        }else if(key.equals("new_message")){
                            // This branch uses the same steps and shared counter as the driver
                            // branch, but targets CustomerHomeActivity and does not cache the
                            // message text.
                            String content = json.optString("content");

                            int notification_id = AppUtils.getInt(getBaseContext(),"notification_id_cache",0);

                            Intent i = new Intent(getBaseContext(),CustomerHomeActivity.class);
                            i.putExtra("key_home_navigation", "key_navigation_message_center");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent pi = PendingIntent.getActivity(getBaseContext(),notification_id,i,PendingIntent.FLAG_UPDATE_CURRENT);

                            Context context = getBaseContext();
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                    .setContentTitle(getResources().getString(R.string.app_name))
                                    .setContentText(content)
                                    .setSmallIcon(R.drawable.small_notification_icon)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.large_notification_icon))
                                    .setContentIntent(pi)
                                    .setAutoCancel(true)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                    .setLights(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary), 2000,1500);


                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(notification_id, builder.build());
                            AppUtils.putInt(getBaseContext(),"notification_id_cache", notification_id+1);

                            if(CustomerHomeActivity.instance != null){
                                CustomerHomeActivity.instance.onNewMessage();
                            }
                        }
                    }



                }
            });

        } catch (Exception e) {
            // Only failures up to the post are caught here, such as reading the bundle or parsing
            // the JSON; the handling inside the runnable runs later.
            e.printStackTrace();
        }


    }

    /**
     * Posts a status notification with the app name as title. It has no content intent and no
     * auto-cancel, so it stays until the user dismisses it. It shares the id counter with the
     * message notifications and is called only from the main-thread runnable.
     */
    private void showNotification(CharSequence status){
        int notification_id = AppUtils.getInt(getBaseContext(),"notification_id_cache",0);

        Context context = getBaseContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(status)
                .setSmallIcon(R.drawable.small_notification_icon)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.large_notification_icon))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), 2000, 1500);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notification_id, builder.build());
        // Advances the shared counter, for example from 7 to 8, so the next notification of either
        // kind does not replace this one.
        AppUtils.putInt(getBaseContext(), "notification_id_cache", notification_id + 1);
    }

}
