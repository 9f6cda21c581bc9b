package app.openconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide singleton that pairs an in-memory map with a preferences file. Only String values
 * outlive the map.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";
    private static CacheManager instance;
    private static Context appContext; // Application context

    // 1. In-memory cache for temporary, fast access.
    private final Map<String, Object> memoryCache;

    // 2. Persistent cache for long-term, sensitive data storage.
    private SharedPreferences preferences;

    private CacheManager(Context context) {
        // Stores the application context so the singleton does not keep the caller's context, such
        // as an Activity, alive.
        appContext = context.getApplicationContext();
        memoryCache = new HashMap<>();

        try {
            // Select the master key for encryption
            MasterKey masterKey = new MasterKey.Builder(appContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            // Initialize EncryptedSharedPreferences, which automatically handles
            // encryption and decryption for its data.
            preferences = EncryptedSharedPreferences.create(
                    appContext,
                    "SecureAppCache", // The cache file name
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            Log.d(TAG, "EncryptedSharedPreferences initialized successfully.");

        } catch (Exception e) {
            // If encryption fails, fall back to standard SharedPreferences as a backup.
            Log.e(TAG, "Failed to initialize EncryptedSharedPreferences, falling back to standard SharedPreferences.", e);
            // This file is separate from "SecureAppCache" and stores values unencrypted. Data
            // written to one file is not read from the other.
            preferences = appContext.getSharedPreferences("AppCache", Context.MODE_PRIVATE);
        }
    }

    /**
     * The first non-null context creates the instance, and later contexts are ignored. A null
     * context before that returns null, so callers must check the result.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // Ensure a context is provided on the first call
            if (context != null) {
                instance = new CacheManager(context);
            } else {
                Log.e(TAG, "CacheManager getInstance was called with null context before being initialized!");
            }
        }
        return instance;
    }

    /**
     * Saves a value to the in-memory cache and, if it's a String, to the
     * persistent cache.
     */
    public void put(String key, Object value) {
        // Non-String values live only in memory and are lost on clearMemoryCache or process death.
        // They also leave any earlier String for the same key in preferences.
        memoryCache.put(key, value);
        if (value instanceof String) {
            saveToPreferences(key, (String) value);
        }
    }

    /**
     * Retrieves a value. Checks the fast in-memory cache first.
     * If not found, checks the secure storage.
     */
    public Object get(String key) {
        // Uses containsKey so a key mapped to null in memory returns null without falling through
        // to preferences.
        if (memoryCache.containsKey(key)) {
            return memoryCache.get(key);
        }
        if (preferences != null) {
            // A String read here is not copied back into the map, so each later get reads
            // preferences again.
            return preferences.getString(key, null);
        }
        return null;
    }

    /**
     * Removes a value from both caches.
     */
    public void remove(String key) {
        memoryCache.remove(key);
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    public void clearMemoryCache() {
        memoryCache.clear();
    }

    /**
     * A helper method to write data to persistent storage.
     */
    private void saveToPreferences(String key, String value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // apply makes the value readable at once, but the disk write happens asynchronously.
            editor.apply();
        }
    }

    /**
     * Clears ALL data from both caches.
     */
    public void clearAll() {
        memoryCache.clear();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
    }
}
