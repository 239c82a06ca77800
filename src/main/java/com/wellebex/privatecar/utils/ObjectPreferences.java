package com.wellebex.privatecar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects of one class as JSON in a SharedPreferences file of that class's own, so clear()
 * removes only what was stored through this class.
 */
public class ObjectPreferences<T> {
    private SharedPreferences prefs;
    private Class<T> cls;
    private Gson gson = new Gson();

    public ObjectPreferences(Context context, Class<T> cls) {
        this.cls = cls;
        this.prefs = context.getSharedPreferences("cache_" + cls.getName(), Context.MODE_PRIVATE);
    }

    public void save(Object object, String key) {
        prefs.edit().putString(key, gson.toJson(object)).apply();
    }

    /**
     * Null when nothing is stored under the key or the stored text no longer parses.
     */
    public T load(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean exists(String key) {
        return prefs.contains(key);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
