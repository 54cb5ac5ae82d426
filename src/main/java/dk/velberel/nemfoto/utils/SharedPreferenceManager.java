package dk.velberel.nemfoto.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores lists as JSON strings, one per key, in the given preferences.
 */
public class SharedPreferenceManager {

    public SharedPreferences sharedPreferences;
    public Gson gson = new Gson();

    public SharedPreferenceManager(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The list stored under key, parsed as listType. Never null: an empty list when nothing is
     * stored.
     */
    public <T> List<T> getListFromGson(String key, Type listType) {
        String json = sharedPreferences.getString(key, null);
        List<T> list = json == null ? null : gson.fromJson(json, listType);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Each element is written with the fields of its runtime class.
     */
    public void setListAsGson(String key, List<?> list) {
        sharedPreferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public void clearSharedPreference() {
        sharedPreferences.edit().clear().apply();
    }

    public Map<String, ?> getAllSharedPreferences() {
        return sharedPreferences.getAll();
    }
}
