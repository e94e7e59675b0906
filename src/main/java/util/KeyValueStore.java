/*
 * Wraps the private preferences file "app" behind one instance. Each call fetches it through App's
 * context, so the store works only after App.onCreate has run. Writes use apply: they show at once
 * in memory and reach disk in the background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.sj.aobo.beginnerappasversion.App;

/**
 * The app's SharedPreferences: the login token, the stored user and admin, the login device.
 */
public final class KeyValueStore {
    private static final KeyValueStore INSTANCE = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return App.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public String get(String key) {
        // Returns null for a missing key, which callers such as the token interceptor treat as
        // logged out.
        return preferences().getString(key, null);
    }

    /**
     * All keys are removed through one editor and one apply. A key that isn't present is ignored.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = preferences().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
