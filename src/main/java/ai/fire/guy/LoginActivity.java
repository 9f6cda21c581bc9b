/*
 * Requests the settings JSON at start and stores its server list, authURL and expireURL in
 * CacheManager. Only after that succeeds does onSettingsFetched go straight to the main screen for
 * a user already marked logged in. The login button sends the typed name and password, with the
 * ANDROID_ID, to the cached authURL. An "auth" reply of "correct" saves the credentials, sets
 * isLoggedIn and opens MainActivity. Both requests share one Volley queue, and their replies
 * report through the status text.
 */
package ai.fire.guy;

import ai.fire.guy.databinding.LoginActivityBinding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.openconnect.CacheManager;
import app.openconnect.SettingsCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: makes CacheManager, fetches the settings (server list, authURL, expireURL) and logs
 * the user in, or opens the main screen at once when the user is still logged in.
 */
public class LoginActivity extends AppCompatActivity implements SettingsCallback {

    /**
     * Where the settings come from. The system property "settings.url" points it at another
     * account server, such as the stand-in on this machine.
     */
    public static final String SETTINGS_URL =
            System.getProperty("settings.url", "https://account.vpn-host.example/settings");

    private LoginActivityBinding binding;
    private CacheManager cacheManager;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the night theme applies when this activity builds its
        // views.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);
        binding = LoginActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Every other class calls CacheManager.getInstance(null), so it is made here first.
        cacheManager = CacheManager.getInstance(this);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The settings are requested on every start, even for a user who is already logged in, so
        // the cache is refreshed before the main screen opens.
        fetchSettings(this);
    }

    private void fetchSettings(final SettingsCallback callback) {
        binding.txtStatus.setText(R.string.gettingSetting);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, SETTINGS_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The three keys are read in order. If a later key is missing, the JSONException
                // shows the failure text and skips the callback, but the values already put stay
                // in the cache.
                try {
                    cacheManager.put("servers", response.getJSONArray("servers").toString());
                    cacheManager.put("authURL", response.getString("authURL"));
                    cacheManager.put("expireURL", response.getString("expireURL"));
                } catch (JSONException e) {
                    binding.txtStatus.setText(R.string.getingSettingFailed);
                    return;
                }
                binding.txtStatus.setText(R.string.gotSetting);
                // Only a full success reaches the callback. An HTTP or parse error leaves the user
                // on this screen with the failure text.
                callback.onSettingsFetched();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                binding.txtStatus.setText(R.string.getingSettingFailed);
            }
        });
        requestQueue.add(request);
    }

    @Override
    public void onSettingsFetched() {
        // The flag is compared as the string "true", the form login stores. A missing flag keeps
        // this screen open for a manual login.
        if ("true".equals(cacheManager.get("isLoggedIn"))) {
            openMainScreen();
        }
    }

    private void login() {
        // Only the username is trimmed; spaces in the password are kept.
        final String username = String.valueOf(binding.edUsername.getText()).trim();
        final String password = String.valueOf(binding.edPassword.getText());
        if (username.isEmpty() || password.isEmpty()) {
            binding.txtStatus.setText("Please enter your username and password");
            return;
        }

        binding.txtStatus.setText(R.string.checkingAccount);
        String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Builds on the cached authURL. Uri.encode percent-encodes the username and password,
        // while the ANDROID_ID and the fixed parameters are appended as they are.
        String authURL = cacheManager.get("authURL") + "?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                + "&imei=" + imei + "&format=json&protocol=openconnect&network=DU";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, authURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives an empty string when "auth" is missing, so that reply shows
                // empty status text. Any answer other than "correct" is shown exactly as the
                // server sent it.
                String auth = response.optString("auth");
                if (auth.equals("correct")) {
                    cacheManager.put("username", username);
                    cacheManager.put("password", password);
                    cacheManager.put("isLoggedIn", "true");
                    // The cached expiry date belonged to the account that logged in before.
                    cacheManager.remove("expiryDate");
                    openMainScreen();
                } else {
                    binding.txtStatus.setText(auth);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                binding.txtStatus.setText(R.string.checkingAccountFailed);
            }
        });
        requestQueue.add(request);
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes this screen off the back stack, so Back from the main screen does not
        // return to the login form.
        finish();
    }
}
