/*
 * Static helpers for toasts, error logging, text-field checks, number parsing and formatting,
 * system queries, opening links, default preferences and the app language. Every preference
 * accessor goes through getPrefs, which also records the application context in a static field.
 * getLanguageCode reads the saved code through that field, so it answers "en" until some
 * preference accessor has run in the process. openUrl and shareText share one private
 * startActivity that logs a failure instead of throwing.
 */
package com.wellebex.privatecar.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.privatecar.R;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    /**
     * Preference key that setLanguage writes and getLanguageCode reads.
     */
    private static final String LANGUAGE_KEY = "language_cache";

    // The application context the preference accessors last saw, for getLanguageCode().
    private static Context appContext;

    // MARK: Toasts
    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the backend's validation lines one under another; without any, the unexpected error.
     */
    public static void showLongToast(Context context, List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            showLongToast(context, R.string.unexpected_error_try_again);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            // The separator depends on the builder's length, so an empty first line adds no blank
            // line: ["", "b"] shows "b", and ["a", "b"] shows "a\nb" with no trailing newline.
            if (text.length() > 0) text.append("\n");
            text.append(line);
        }
        showLongToast(context, text.toString());
    }

    public static void logError(String message) {
        // Concatenating with "" makes a null message log as the text "null".
        Log.e("private_car", "" + message);
    }

    public static void logError(String title, String message) {
        // Title and message are joined with nothing between them, so callers add any separator
        // themselves.
        Log.e("private_car", title + message);
    }

    // MARK: Input
    public static void hideKeyboard(View view) {
        // getSystemService may return null, hence the guard below.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getTrimmedText(TextView view) {
        // trim drops leading and trailing whitespace, so "  ab " gives "ab".
        return view.getText().toString().trim();
    }

    public static boolean isTextEmpty(TextView view) {
        // A field holding only spaces counts as empty.
        return getTrimmedText(view).isEmpty();
    }

    public static boolean isValidEmail(String email) {
        // The null check comes first because Pattern.matcher does not accept null.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 0 for null or text that is not a whole number.
     */
    public static int parseIntOrZero(String text) {
        try {
            // trim lets " 42 " parse to 42. Null, "4.2", "abc" and values outside int range such
            // as "3000000000" all throw and end in the catch.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Two decimals at most, e.g. 12.5 gives "12.5" and 3 gives "3".
     */
    public static String formatNumber(double number) {
        // Locale.ENGLISH keeps "." as the separator and Western digits even after setLanguage
        // changes the default locale. For example, 12.5 becomes "12.50" and 3 becomes "3.00".
        String text = String.format(Locale.ENGLISH, "%.2f", number);
        if (text.contains(".")) {
            // Only zeros after the dot are removed, because the dot ends the run of trailing
            // zeros. "100.00" becomes "100." and then "100", not "1".
            text = text.replaceAll("0+$", "");
            // Drops a dot left bare by the strip, as in "3." to "3".
            if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    // MARK: System
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        // Null when there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        // isConnected requires an established connection; a network that is still connecting
        // reports false.
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // Integer.MAX_VALUE as the limit asks for every entry the system reports.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            // Compares fully qualified class names. Entries without a component are skipped.
            if (service.service != null && serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the package is installed and enabled.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data. An uninstalled package throws NameNotFoundException
            // and yields false. An installed but disabled one yields info.enabled false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string when the package lookup failed.
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package lookup failed.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up the app's own package by its name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // MARK: Links
    /**
     * Prefixes "http://" unless the url already names http or https.
     */
    public static String ensureHttp(String url) {
        if (url == null) return "http://";
        String lower = url.toLowerCase(Locale.ENGLISH);
        if (lower.startsWith("http://") || lower.startsWith("https://")) return url;
        return "http://" + url;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ensureHttp(url)));
        startActivity(context, intent);
    }

    /**
     * Sends the text straight to the given app.
     */
    public static void shareText(Context context, String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage sends the intent to that one app with no chooser. If it is not installed,
        // startActivity's catch logs the failure.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(packageName);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        // A non-Activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            logError("No activity for " + intent);
        }
    }

    // MARK: Preferences (one default file)
    private static SharedPreferences getPrefs(Context context) {
        // This side effect is what getLanguageCode depends on. It falls back to the given context
        // if there is no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // All accessors below share the package's one default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a following get already sees the new value
        // in memory.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    // MARK: Language
    /**
     * The saved language code ("en" or "ar"), "en" when none was chosen. Read through the
     * application context the preference accessors last saw.
     */
    public static String getLanguageCode() {
        // Before any preference accessor runs, appContext is null and the answer is "en" even if
        // another language was saved.
        return appContext != null ? getString(appContext, LANGUAGE_KEY, "en") : "en";
    }

    /**
     * Saves the language and applies it to the app's resources and default locale.
     */
    public static void setLanguage(Context context, String code) {
        // Saved first, so the choice persists even if applying the locale throws.
        putString(context, LANGUAGE_KEY, code);
        applyLocale(context, code);
    }

    private static void applyLocale(Context context, String code) {
        // Language only, with no country part: "ar" gives a bare Arabic locale.
        Locale locale = new Locale(code);
        // Changes the process default locale, which affects every locale-less format call, such as
        // String.format without a Locale.
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        // Copies the current configuration so only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
