/*
 * Persists app data between launches. Configs, the user, ads, messages and trip records each go
 * through an ObjectPreferences typed to the stored class under a fixed string key, and the
 * trip-started flag goes through AppUtils boolean storage. Every method builds a fresh
 * ObjectPreferences per call, so this class holds no state of its own. Lists are stored as arrays
 * and read back through Arrays.asList. Cached config values supply the customer and driver service
 * numbers, and the remaining helpers scale floats and convert coordinates to and from "lat,lng"
 * text.
 */
package com.wellebex.privatecar.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.wellebex.privatecar.models.entities.Ad;
import com.wellebex.privatecar.models.entities.Config;
import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;
import com.wellebex.privatecar.models.entities.Message;
import com.wellebex.privatecar.models.entities.TripInfo;
import com.wellebex.privatecar.models.entities.TripMeterInfo;
import com.wellebex.privatecar.models.entities.User;
import com.wellebex.privatecar.models.responses.ConfigResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CacheHelper {
    // MARK: Config
    public static void saveConfigs(Context context, ConfigResponse configs){
        ObjectPreferences<ConfigResponse> prefs = new ObjectPreferences<>(context, ConfigResponse.class);
        prefs.save(configs, "configs_cache");
    }

    public static ConfigResponse getConfigs(Context context){
        ObjectPreferences<ConfigResponse> prefs = new ObjectPreferences<>(context, ConfigResponse.class);
        return prefs.load("configs_cache");
    }

    /**
     * Scans the cached config list and returns the value of the first entry whose key matches
     * exactly. It returns null when no configs were ever saved or no entry has the key, for
     * example "DriverServiceNumber" before any saveConfigs call.
     */
    public static String getConfigValue(Context context, String key){
        ConfigResponse configs = getConfigs(context);
        if (configs != null){
            for (Config config:configs.getConfigs()) {
                if (config.getKey().equals(key)) return config.getValue();
            }
        }
        return null;
    }

    // MARK: User
    public static void saveUser(Context context, User user){
        ObjectPreferences<User> prefs = new ObjectPreferences<>(context, User.class);
        prefs.save(user, "user_cache");
    }

    public static User getUser(Context context){
        ObjectPreferences<User> prefs = new ObjectPreferences<>(context, User.class);
        return prefs.load("user_cache");
    }

    // MARK: Ads
    public static void saveAds(Context context, List<Ad> ads){
        ObjectPreferences<Ad[]> prefs = new ObjectPreferences<>(context, Ad[].class);
        prefs.save(ads, "ads_cache");
    }

    public static List<Ad> getAds(Context context){
        ObjectPreferences<Ad[]> prefs = new ObjectPreferences<>(context, Ad[].class);
        Ad[] array = prefs.load("ads_cache");
        // Gives null rather than an empty list when nothing is cached. The returned list wraps the
        // loaded array and is fixed-size, so add or remove calls on it throw
        // UnsupportedOperationException.
        return array != null ? Arrays.asList(array) : null;
    }

    // MARK: TripInfo
    public static TripInfo getLastTripInfo(Context context) {
        ObjectPreferences<TripInfo> prefs = new ObjectPreferences<>(context, TripInfo.class);
        return prefs.load("last_trip_info_cache");
    }

    public static CustomerTripRequestInfo getLastCustomerTripRequest(Context context) {
        ObjectPreferences<CustomerTripRequestInfo> prefs = new ObjectPreferences<>(context, CustomerTripRequestInfo.class);
        return prefs.load("last_trip_request_cache");
    }

    public static DriverTripRequestInfo getLastDriverTripRequest(Context context) {
        ObjectPreferences<DriverTripRequestInfo> prefs = new ObjectPreferences<>(context, DriverTripRequestInfo.class);
        return prefs.load("last_trip_info_cache");
    }

    public static void setTripStarted(Context context, boolean started){
        AppUtils.putBoolean(context, "trip_started_cache", started);
    }

    public static boolean isTripStarted(Context context){
        // Reads false until setTripStarted has stored a value.
        return AppUtils.getBoolean(context, "trip_started_cache", false);
    }

    public static void clearLastTrips(Context context){
        // Only the trip info and customer request entries are removed; the meter info key is left
        // untouched.
        ObjectPreferences<TripInfo> tripInfoPrefs = new ObjectPreferences<>(context, TripInfo.class);
        tripInfoPrefs.remove("last_trip_info_cache");
        ObjectPreferences<CustomerTripRequestInfo> tripRequestPrefs = new ObjectPreferences<>(context, CustomerTripRequestInfo.class);
        tripRequestPrefs.remove("last_trip_request_cache");
    }

    public static boolean hasLastTrips(Context context){
        ObjectPreferences<TripInfo> tripInfoPrefs = new ObjectPreferences<>(context, TripInfo.class);
        ObjectPreferences<CustomerTripRequestInfo> tripRequestPrefs = new ObjectPreferences<>(context, CustomerTripRequestInfo.class);
        // Both entries must exist, so a stored trip info without its customer request counts as
        // having no last trip.
        return tripInfoPrefs.exists("last_trip_info_cache") && tripRequestPrefs.exists("last_trip_request_cache");
    }

    public static TripMeterInfo getLastTripMeterInfo(Context context) {
        ObjectPreferences<TripMeterInfo> prefs = new ObjectPreferences<>(context, TripMeterInfo.class);
        return prefs.load("last_trip_meter_info_cache");
    }

    // MARK: Messages
    public static void saveMessages(Context context, List<Message> messages){
        ObjectPreferences<Message[]> prefs = new ObjectPreferences<>(context, Message[].class);
        prefs.save(messages, "messages_cache");
    }

    public static List<Message> getMessages(Context context){
        ObjectPreferences<Message[]> prefs = new ObjectPreferences<>(context, Message[].class);
        Message[] array = prefs.load("messages_cache");
        return array != null ? Arrays.asList(array) : null;
    }

    // MARK: Clear user data
    public static void clearCaches(Context context){
        // Calls clear on the stores for User, Ad[] and Message[] only; this method makes no clear
        // call for the ConfigResponse or trip types.
        ObjectPreferences<User> userPrefs = new ObjectPreferences<>(context, User.class);
        userPrefs.clear();

        ObjectPreferences<Ad[]> adsPrefs = new ObjectPreferences<>(context, Ad[].class);
        adsPrefs.clear();

        ObjectPreferences<Message[]> messPrefs = new ObjectPreferences<>(context, Message[].class);
        messPrefs.clear();
    }

    // MARK: Other
    public static void callCustomerService(Context context) {
        // The number comes from the cached configs and is null when the key is absent or configs
        // were never saved; it is passed on to the dialog unchanged.
        String phoneNumber = CacheHelper.getConfigValue(context, "CustomerServiceNumber");
        DialogHelper.showCallDialog(context, phoneNumber);
    }

    public static void callDriverService(Context context) {
        String phoneNumber = CacheHelper.getConfigValue(context, "DriverServiceNumber");
        DialogHelper.showCallDialog(context, phoneNumber);
    }

    public static float scaleAndClamp(float val, float offset, float scale, float minVal){
        // Scale is applied before offset, then the result is floored at minVal: val 2, scale 3 and
        // offset 1 give 7, which becomes 10 if minVal is 10.
        float result = val * scale + offset;
        return result < minVal ? minVal : result;
    }

    public static LatLng parseLatLng(String str){
        // Expects "lat,lng" with dot decimals, such as "30.5,31.2". Text without a comma throws
        // ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and any
        // parts after the second are ignored.
        String[] parts = str.split(",");
        double lat = Double.parseDouble(parts[0]);
        double lng = Double.parseDouble(parts[1]);
        return new LatLng(lat, lng);
    }

    public static String formatLatLng(LatLng coords){
        // The ENGLISH locale forces a dot decimal separator, so parseLatLng can read the result
        // back. %f keeps six decimals, so (30.5, 31.2) becomes "30.500000,31.200000".
        return String.format(Locale.ENGLISH, "%f,%f", coords.latitude, coords.longitude);
    }
}
