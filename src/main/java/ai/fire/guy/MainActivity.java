/*
 * Runs the main screen of a VPN client, linking its layout to values held in the shared
 * CacheManager and to the OpenVpnService connection state. onCreate first makes sure a valid
 * server is selected from the cached "servers" JSON, then shows the username, expiry date,
 * location and flag, and wires every click handler. The connect button rebuilds a single VPN
 * profile and hands it to GrantPermissionsActivity, or stops the running service. onResume creates
 * a VPNConnector whose onUpdate callback drives updateUI, which sets status text, colours, traffic
 * totals, a pulse animation and a one-second duration timer; onPause unbinds it again. Static
 * helpers parse the same cached server JSON into Servers objects.
 */
package ai.fire.guy;

import ai.fire.guy.databinding.ActivityBinding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.openconnect.CacheManager;
import app.openconnect.VpnProfile;
import app.openconnect.api.GrantPermissionsActivity;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreate and read later by click listeners, the timer runnable and the
 * service callback. So any view field used in a listener must be assigned in onCreate before a
 * click can arrive.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = "OpenConnect";
    private ActivityBinding binding;

    /**
     * Replaced by a fresh connector on every onResume and unbound in onPause, so it is null before
     * the first resume. Its service field is the bound OpenVpnService used to stop the tunnel, and
     * its newStats supply the traffic totals.
     */
    private VPNConnector mConn;
    private ImageView btnConnect = null;
    private ImageView btnExit =  null;
    private TextView txtVpnStatus = null;
    private TextView valrxTotal = null;
    private TextView valtxTotal = null;
    /**
     * Filled in onCreate with the secure ANDROID_ID and sent as the imei query parameter in
     * checkAuth.
     */
    private String mIMEI = "";
    /**
     * Holds the label text until checkExpireDate replaces it with the trimmed cached or fetched
     * expiry string; the settings dialog shows whatever value it holds when the dialog opens.
     */
    private String Expired = "Expired : ";
    /**
     * Overwritten before use: the connect click loads the cached "server_address" into it, and
     * checkAuth uses the "server" field of a successful response.
     */
    private String ServerAddress = "de1.vpn-host.example";
    private EditText edUsername = null;
    private EditText edPassword = null;
    private LinearLayout stateView = null;
    private TextView tvExpired = null;
    private ImageView fab = null;
    private LinearLayout selectLocation = null;
    private TextView txtUsername = null;
    // Timer variables
    private Handler timerHandler = new Handler();
    /**
     * Elapsed connected time in seconds. Zero also means the timer is not running, and updateUI
     * relies on that to start the timer only once per connection.
     */
    private long connectedSeconds = 0;
    /**
     * Increments the counter, renders it and reposts itself one second later. It keeps ticking
     * until removeCallbacks is called in updateUI or onDestroy.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            connectedSeconds++;
            // Example: 3725 seconds gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 3725%60 = 5
            // seconds, shown as 01:02:05. Hours are not wrapped, so 90000 seconds shows 25:00:00.
            long hours = connectedSeconds / 3600;
            long minutes = (connectedSeconds % 3600) / 60;
            long secs = connectedSeconds % 60;
            @SuppressLint("DefaultLocale") String timeString = String.format("%02d:%02d:%02d", hours, minutes, secs);
            // The runnable can be queued independently of the layout, so it writes the text only
            // when the binding and its duration view exist.
            if (binding != null && binding.txtDuration != null) {
                binding.txtDuration.setText(timeString);
            }
            // Reposting from inside run is what makes the timer repeat; a single removeCallbacks
            // is enough to stop it because at most one copy is pending.
            timerHandler.postDelayed(this, 1000);
        }
    };

    private TextView showLog = null;
    private EditText edHost = null;


    private LinearLayout connectionStatus = null;

    /**
     * Starts as DISCONNECTED, so a connect click before any service update starts the VPN.
     * updateUI copies the service state here, and the connect click branches on it.
     */
    private int mConnectionState = OpenVpnService.DISCONNECTED;
    /**
     * Null whenever no pulse is active; stopPulseAnimation resets it to null, and
     * startPulseAnimation reuses a set that is still running.
     */
    private android.animation.AnimatorSet pulseAnimator = null;

    /**
     * Returns true only when the secure setting for the always-on VPN app names this package and
     * the lockdown flag equals 1. A missing app value makes equals return false, a missing
     * lockdown value defaults to 0, and any exception while reading is reported as false.
     */
    public boolean isSystemKillSwitchEnabled() {
        try {
            String always_on_app = Settings.Secure.getString(getContentResolver(), "always_on_vpn_app");
            int lockdown = Settings.Secure.getInt(getContentResolver(), "always_on_vpn_lockdown", 0);
            return getPackageName().equals(always_on_app) && lockdown == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the dark mode is already the default when the activity's
        // configuration and resources are first set up.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);
        binding = ActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        txtVpnStatus = binding.txtStatus;
        valrxTotal = binding.valrxTotal;
        valtxTotal = binding.valtxTotal;
        stateView = binding.connectionStatus;

        tvExpired = binding.tvExpired;

        // Settings.Secure.ANDROID_ID is a per-device identifier string; it is kept for the auth
        // request's imei parameter.
        mIMEI = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        fab = binding.fab;

        // Must run before the location and flag lookup below, because it writes a valid
        // "server_location" and "server_address" into the cache when none is stored or the stored
        // one is no longer in the list.
        setDefaultServer();

        // The same cache instance is captured by the listeners below, so values they write, such
        // as auto_reconnect and isLoggedIn, go to the shared store.
        CacheManager cacheManager = CacheManager.getInstance(null);

        txtUsername = binding.txtUsername;
        if (txtUsername != null)
            txtUsername.setText((String)cacheManager.get("username") );

        // Runs after tvExpired is assigned, since both the cached path and the network callback
        // write into that view.
        checkExpireDate();

        // Connect Card click listener to trigger connect action
        binding.btnConnectAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.btnConnect.performClick();
            }
        });

        // Settings Card click listener to open configuration dialog
        binding.btnSettingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings dialog is rebuilt on every click, so both switches show the cache
                // and system state at the moment it opens.
                com.google.android.material.dialog.MaterialAlertDialogBuilder builder = 
                        new com.google.android.material.dialog.MaterialAlertDialogBuilder(MainActivity.this, R.style.RoundedMaterialDialog);
                builder.setTitle("Settings");

                // 1. Create container layout to hold ScrollView
                android.widget.FrameLayout container = new android.widget.FrameLayout(MainActivity.this);
                container.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                ));

                // 2. Create ScrollView
                ScrollView scrollView = new ScrollView(MainActivity.this);
                android.widget.FrameLayout.LayoutParams scrollParams = new android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                );
                scrollView.setLayoutParams(scrollParams);
                container.addView(scrollView);

                // 3. Create container inner LinearLayout
                LinearLayout layout = new LinearLayout(MainActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Padding values here and in the rows below are raw pixels, not density-scaled.
                layout.setPadding(48, 24, 48, 24);
                scrollView.addView(layout);

                // --- Connection Preferences Category ---
                TextView category1 = new TextView(MainActivity.this);
                category1.setText("CONNECTION PREFERENCES");
                category1.setTextSize(12);
                category1.setTextColor(android.graphics.Color.GRAY);
                category1.setPadding(0, 16, 0, 8);
                layout.addView(category1);

                // Auto-reconnect Switch Row
                LinearLayout reconnectRow = new LinearLayout(MainActivity.this);
                reconnectRow.setOrientation(LinearLayout.HORIZONTAL);
                reconnectRow.setPadding(0, 12, 0, 12);
                
                TextView reconnectLabel = new TextView(MainActivity.this);
                reconnectLabel.setText("Auto-Reconnect");
                reconnectLabel.setTextSize(16);
                reconnectLabel.setTextColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, R.color.textPrimary));
                // Zero width with weight 1 makes the label take all leftover width and pushes the
                // switch to the row's end. The same params object is reused for the kill switch
                // label.
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                reconnectLabel.setLayoutParams(labelParams);
                reconnectRow.addView(reconnectLabel);
                
                androidx.appcompat.widget.SwitchCompat reconnectSwitch = new androidx.appcompat.widget.SwitchCompat(MainActivity.this);
                String currentAutoReconnect = (String) cacheManager.get("auto_reconnect");
                // A missing key counts as enabled. Only a stored "true" or no value turns the
                // switch on; any other stored string shows it off.
                boolean isAutoReconnectEnabled = (currentAutoReconnect == null || currentAutoReconnect.equals("true"));
                reconnectSwitch.setChecked(isAutoReconnectEnabled);
                reconnectSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                        // Stored as the strings "true" or "false", matching the string comparison
                        // used when the dialog opens.
                        cacheManager.put("auto_reconnect", isChecked ? "true" : "false");
                    }
                });
                reconnectRow.addView(reconnectSwitch);
                layout.addView(reconnectRow);

                // Kill Switch Switch Row
                LinearLayout killSwitchRow = new LinearLayout(MainActivity.this);
                killSwitchRow.setOrientation(LinearLayout.HORIZONTAL);
                killSwitchRow.setPadding(0, 12, 0, 12);
                
                TextView killSwitchLabel = new TextView(MainActivity.this);
                killSwitchLabel.setText("VPN Kill Switch");
                killSwitchLabel.setTextSize(16);
                killSwitchLabel.setTextColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, R.color.textPrimary));
                killSwitchLabel.setLayoutParams(labelParams);
                killSwitchRow.addView(killSwitchLabel);
                
                androidx.appcompat.widget.SwitchCompat killSwitch = new androidx.appcompat.widget.SwitchCompat(MainActivity.this);
                // The initial state comes from the system always-on settings, not from the cache.
                // Toggling never changes those settings directly; it only offers to open the
                // system screen.
                killSwitch.setChecked(isSystemKillSwitchEnabled());
                killSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                        // Acts only when the requested state differs from the system state. The
                        // setChecked calls in the cancel paths below re-enter this listener, but
                        // then the requested state matches the system again, so neither branch
                        // fires and no loop occurs.
                        if (isChecked && !isSystemKillSwitchEnabled()) {
                            new com.google.android.material.dialog.MaterialAlertDialogBuilder(MainActivity.this)
                                    .setTitle("Enable System Kill Switch")
                                    .setMessage("To securely block leaks when the VPN drops, please turn on 'Always-on VPN' and 'Block connections without VPN' in your Android system VPN settings.")
                                    .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Tries the explicit system VPN settings activity
                                                // first. If startActivity throws, for example
                                                // because no such activity exists, it falls back to
                                                // the generic ACTION_VPN_SETTINGS screen, and
                                                // finally to a toast.
                                                Intent intent = new Intent("android.net.VpnService.SERVICE_INTERFACE");
                                                intent.setClassName("com.android.settings", "com.android.settings.Settings$VpnSettingsActivity");
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                try {
                                                    Intent intent = new Intent(android.provider.Settings.ACTION_VPN_SETTINGS);
                                                    startActivity(intent);
                                                } catch (Exception e2) {
                                                    Toast.makeText(MainActivity.this, "Unable to open VPN Settings", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling leaves the system setting off, so the
                                            // switch is put back to off to match it.
                                            killSwitch.setChecked(false);
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            killSwitch.setChecked(false);
                                        }
                                    })
                                    .show();
                        } else if (!isChecked && isSystemKillSwitchEnabled()) {
                            // Mirror of the enable path: the user asked to turn the switch off
                            // while the system lockdown is still on.
                            new com.google.android.material.dialog.MaterialAlertDialogBuilder(MainActivity.this)
                                    .setTitle("Disable System Kill Switch")
                                    .setMessage("To disable the Kill Switch, please toggle off 'Always-on VPN' or 'Block connections without VPN' in your Android system VPN settings.")
                                    .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent intent = new Intent("android.net.VpnService.SERVICE_INTERFACE");
                                                intent.setClassName("com.android.settings", "com.android.settings.Settings$VpnSettingsActivity");
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                try {
                                                    Intent intent = new Intent(android.provider.Settings.ACTION_VPN_SETTINGS);
                                                    startActivity(intent);
                                                } catch (Exception e2) {
                                                    Toast.makeText(MainActivity.this, "Unable to open VPN Settings", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The system setting is still on, so the switch
                                            // returns to on.
                                            killSwitch.setChecked(true);
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            killSwitch.setChecked(true);
                                        }
                                    })
                                    .show();
                        }
                    }
                });
                killSwitchRow.addView(killSwitch);
                layout.addView(killSwitchRow);

                // App Split Tunneling Row
                LinearLayout splitRow = new LinearLayout(MainActivity.this);
                splitRow.setOrientation(LinearLayout.VERTICAL);
                splitRow.setPadding(0, 12, 0, 12);
                // Resolves the theme's selectableItemBackground attribute to a drawable resource
                // so the row shows the standard touch feedback. setClickable and setFocusable are
                // needed for the row to react.
                android.util.TypedValue outValue = new android.util.TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                splitRow.setBackgroundResource(outValue.resourceId);
                splitRow.setClickable(true);
                splitRow.setFocusable(true);

                TextView splitLabel = new TextView(MainActivity.this);
                splitLabel.setText("App Split Tunneling");
                splitLabel.setTextSize(16);
                splitLabel.setTextColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, R.color.textPrimary));
                splitRow.addView(splitLabel);

                TextView splitSubtitle = new TextView(MainActivity.this);
                splitSubtitle.setText("Bypass or protect specific applications");
                splitSubtitle.setTextSize(12);
                splitSubtitle.setTextColor(android.graphics.Color.GRAY);
                splitRow.addView(splitSubtitle);

                splitRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AppFilterActivity opens on top of this screen, which is not finished
                        // here, unlike the location picker.
                        Intent intent = new Intent(MainActivity.this, AppFilterActivity.class);
                        startActivity(intent);
                    }
                });
                layout.addView(splitRow);

                // --- Account & Support Category ---
                TextView category2 = new TextView(MainActivity.this);
                category2.setText("ACCOUNT & SUPPORT");
                category2.setTextSize(12);
                category2.setTextColor(android.graphics.Color.GRAY);
                category2.setPadding(0, 24, 0, 8);
                layout.addView(category2);

                // Username Display Row
                TextView userRow = new TextView(MainActivity.this);
                // Reads the username from the cache at the moment the dialog is built.
                userRow.setText("Username: " + cacheManager.get("username"));
                userRow.setTextSize(16);
                userRow.setTextColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, R.color.textPrimary));
                userRow.setPadding(0, 8, 0, 8);
                layout.addView(userRow);

                // Expiration Display Row
                TextView expRow = new TextView(MainActivity.this);
                expRow.setText("Expiration: " + (Expired != null ? Expired : "N/A"));
                expRow.setTextSize(16);
                expRow.setTextColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, R.color.textPrimary));
                expRow.setPadding(0, 8, 0, 8);
                layout.addView(expRow);

                builder.setView(container);
                // A null listener still dismisses the dialog when Done is pressed, since
                // AlertDialog closes on a button click by default.
                builder.setPositiveButton("Done", null);
                AlertDialog dialog = builder.create();
                // Dialog buttons exist only once the dialog is shown, so the padding change waits
                // for onShow. Example: at density 2.75, 12 dp becomes (int) 33.0 = 33 px of bottom
                // padding.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (positiveButton != null) {
                            float density = getResources().getDisplayMetrics().density;
                            int bottomPadding = (int) (12 * density);
                            positiveButton.setPadding(positiveButton.getPaddingLeft(), positiveButton.getPaddingTop(), positiveButton.getPaddingRight(), bottomPadding);
                        }
                    }
                });
                dialog.show();
            }
        });

        // Server Card click listener to open SelectLocation
        selectLocation = binding.selectLocation;
        // Opens the location picker and finishes this activity, so any later MainActivity runs
        // onCreate again and reads the cached location anew.
        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SelectLocation.class));
                finish();
            }
        });

        ImageView countryFlag = binding.imgCountryFlag;
        // Clears the flag first, so a failed lookup below never leaves an old image in place.
        countryFlag.setImageResource(0);
        try {
            TextView txtLocation = binding.txtLocation;
            // getSelectedServerbyLocation returns null when no entry matches, so the getLocation
            // call then throws; the catch below turns that into the generic flag.
            txtLocation.setText(getSelectedServerbyLocation((String) cacheManager.get("server_location")).getLocation());
            // The icon string, lowercased, is used as a drawable resource name. getIdentifier
            // returns 0 when no drawable has that name, which selects the generic flag.
            int idFlag = getResources().getIdentifier(getSelectedServerbyLocation((String) cacheManager.get("server_location")).getIcon().toLowerCase(Locale.ROOT),
                    "drawable", getPackageName());
            if (idFlag == 0) {
                countryFlag.setImageResource(R.drawable.gen);
            } else {
                countryFlag.setImageResource(idFlag);
            }
        } catch (Exception exception) {
            countryFlag.setImageResource(R.drawable.gen);
        }


        // Logout asks for confirmation, then marks the account logged out, stops the tunnel if a
        // service is bound, opens LoginActivity and finishes this screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.google.android.material.dialog.MaterialAlertDialogBuilder builder = 
                        new com.google.android.material.dialog.MaterialAlertDialogBuilder(MainActivity.this, R.style.RoundedMaterialDialog);
                builder.setTitle("Logout Confirmation")
                        .setMessage("Are you sure you want to disconnect and log out of your account?")
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored as the string "false", the same type the cache uses for
                                // its other flags.
                                cacheManager.put("isLoggedIn", "false");
                                // Before onResume binds a connector, or while no service is
                                // attached, there is nothing to stop, so the VPN call is skipped.
                                if (mConn != null && mConn.service != null) {
                                    mConn.service.stopVPN();
                                }
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });

        btnConnect = binding.btnConnect;
        // Gives the connect button initial focus on the screen.
        if (btnConnect != null) btnConnect.requestFocus();
        
        if (binding.btnConnectCard != null) {
            binding.btnConnectCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnConnect.performClick();
                }
            });
        }

        if (binding.btnMenuCard != null) {
            binding.btnMenuCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.btnSettingsCard.performClick();
                }
            });
        }
        
        // Connect toggle: in DISCONNECTED it starts a new session; in any other state, connecting
        // or connected, it stops the service.
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnectionState == OpenVpnService.DISCONNECTED) {
                    // Uses the address that setDefaultServer or the location screen saved in the
                    // cache.
                    ServerAddress = (String)cacheManager.get("server_address");
                    btnConnect.setImageResource(R.drawable.icon_disconnected);
                    startVPN(ServerAddress);
                    btnConnect.setImageResource(R.drawable.icon_disconnected);

                } else {
                    mConn.service.stopVPN();
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from the connector's onUpdate. It records the service state for the connect toggle,
     * then picks one of three visual modes: CONNECTED, DISCONNECTED, and every other state, which
     * is shown as in progress.
     */
    private void updateUI( OpenVpnService service) {
        int state = service.getConnectionState();
        String stateName = service.getConnectionStateName();

        // Passes this activity to the service's startActiveDialog; onPause pairs it with
        // mConn.stopActiveDialog before unbinding.
        service.startActiveDialog(this);
        mConnectionState = state;

        // Fetch server location from cache
        String serverLoc = (String) CacheManager.getInstance(null).get("server_location");
        // With no location cached, the server label falls back to "Not Connected".
        if (serverLoc == null) {
            serverLoc = "Not Connected";
        }

        // Use a switch statement on the state value.
        if(service != null) {
            switch (service.getConnectionState()) {
                case OpenVpnService.CONNECTED:
                    btnConnect.setImageResource(R.drawable.icon_connected);
                    binding.txtStatus.setText("Connected");
                    binding.txtStatus.setTextColor(android.graphics.Color.parseColor("#10B981"));
                    
                    binding.connectionRing.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#1510B981")));
                    if (binding.connectionRingOuter != null) {
                        binding.connectionRingOuter.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#0A10B981")));
                    }

                    binding.btnConnectAction.setText("Disconnect");
                    binding.btnConnectAction.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#FF3B30")));

                    binding.txtServer.setText(serverLoc);
                    // Sent bytes get the up arrow and received bytes the down arrow.
                    // humanReadableByteCount turns the raw counters from mConn.newStats into
                    // readable sizes.
                    valrxTotal.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes ,true) + " ↑");
                    valtxTotal.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, true) + " ↓");
                    selectLocation.setEnabled(true);

                    startPulseAnimation();
                    // The timer starts only when the counter is zero, so repeated CONNECTED
                    // updates keep counting instead of restarting. removeCallbacks before
                    // postDelayed guarantees that at most one runnable is queued.
                    if (connectedSeconds == 0) {
                        connectedSeconds = 1;
                        timerHandler.removeCallbacks(timerRunnable);
                        timerHandler.postDelayed(timerRunnable, 1000);
                    }
                    break;
                // Disconnect resets everything: counters back to 0.0 KB, the pulse stopped, the
                // timer cancelled with its counter zeroed so the next connection starts its count
                // fresh.
                case OpenVpnService.DISCONNECTED:
                    btnConnect.setImageResource(R.drawable.icon_disconnected);
                    binding.txtStatus.setText("Ready to Connect");
                    binding.txtStatus.setTextColor(android.graphics.Color.parseColor("#FF3B30"));

                    binding.connectionRing.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#15FF3B30")));
                    if (binding.connectionRingOuter != null) {
                        binding.connectionRingOuter.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#0AFF3B30")));
                    }

                    binding.btnConnectAction.setText("Connect");
                    binding.btnConnectAction.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#1A86FF")));

                    binding.txtServer.setText("Not Connected");
                    valrxTotal.setText("0.0 KB");
                    valtxTotal.setText("0.0 KB");
                    selectLocation.setEnabled(true);

                    stopPulseAnimation();
                    connectedSeconds = 0;
                    timerHandler.removeCallbacks(timerRunnable);
                    binding.txtDuration.setText("00:00:00");
                    break;

                // Every other state shows the service's state name, or "Connecting..." if it has
                // none. The location picker is disabled only in this case, and the timer is reset
                // so the duration counts from when CONNECTED is reached.
                default:
                    btnConnect.setImageResource(R.drawable.icon_disconnected);
                    binding.txtStatus.setText(stateName != null ? stateName : "Connecting...");
                    binding.txtStatus.setTextColor(android.graphics.Color.parseColor("#F97316"));

                    binding.connectionRing.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#15F97316")));
                    if (binding.connectionRingOuter != null) {
                        binding.connectionRingOuter.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#0AF97316")));
                    }

                    binding.btnConnectAction.setText("Connecting...");
                    binding.btnConnectAction.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#FF9500")));

                    binding.txtServer.setText(serverLoc);
                    valrxTotal.setText("0.0 KB");
                    valtxTotal.setText("0.0 KB");
                    selectLocation.setEnabled(false);

                    startPulseAnimation();
                    connectedSeconds = 0;
                    timerHandler.removeCallbacks(timerRunnable);
                    binding.txtDuration.setText("00:00:00");
                    break;
            }
        }
    }

    @Override
    protected  void onResume() {
        super.onResume();

        // (Re-)Add any event listeners we need:
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                updateUI(service);
            }
        };
    }

    @Override
    protected void onPause() {
        // Remove any registered event listeners:
        mConn.stopActiveDialog();
        mConn.unbind();
        stopPulseAnimation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Without this the runnable would keep reposting after the activity is destroyed, holding
        // the activity through its references to the binding.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }


    /**
     * Keeps exactly one profile: it deletes every stored profile, creates one for the given server
     * and starts GrantPermissionsActivity with that profile's UUID.
     */
    private void startVPN(String ServerIP) {
        // Iterates over a copy so that deleting through ProfileManager cannot change the list
        // being walked.
        List<VpnProfile> allProfiles = new ArrayList<>(ProfileManager.getProfiles());
        for (VpnProfile profile : allProfiles) {
            ProfileManager.delete(profile.getUUIDString());
        }

        VpnProfile profile = ProfileManager.create(ServerIP);

        Intent intent = new Intent(this, GrantPermissionsActivity.class);
        // The UUID travels as a string under a key made of the package name plus ".UUID".
        intent.putExtra(this.getPackageName() + ".UUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Uses the cached "expiryDate" when it is non-empty and does no request in that case.
     * Otherwise it GETs the expireURL with the username as a query parameter, then trims, caches
     * and shows the response; once cached, later calls never fetch again.
     */
    public void checkExpireDate() {
        CacheManager cacheManager = CacheManager.getInstance(null);

        // Use the cached expiry date if one is present
        String cachedExpiry = (String) cacheManager.get("expiryDate");
        if (cachedExpiry != null && !cachedExpiry.isEmpty()) {
            Expired = cachedExpiry.trim();
            tvExpired.setText("Expiry Date : " + Expired);
            updateExpiredTextColor(Expired);
            return;
        }

        // Example: with expireURL E and username U the request goes to E?username=U. Values are
        // appended as they are, with no URL encoding.
        String expireURL = cacheManager.get("expireURL") + "?username=" + cacheManager.get("username");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, expireURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Expired = response.trim();
                        cacheManager.put("expiryDate", Expired);
                        
                        tvExpired.setText("Expiry Date : " + Expired);
                        updateExpiredTextColor(Expired);
                    }
                },
                new Response.ErrorListener()
                {
                    // Errors are ignored, so the label keeps its previous text and nothing is
                    // cached, leaving the next call free to retry.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // A new RequestQueue is created on every call that reaches the network.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Colours the expiry label by time left. It tries four date patterns in order, strictly, and
     * the first one that parses wins; dates that match none keep the secondary text colour.
     */
    private void updateExpiredTextColor(String dateStr) {
        if (dateStr == null || dateStr.isEmpty() || tvExpired == null) return;

        java.util.Date expiryDate = null;
        // Order matters: parse(String) may stop before the end of the input, so "yyyy-MM-dd" would
        // also accept the date part of a date-time string. Trying the longer pattern first keeps
        // the time.
        String[] formats = {
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd",
                "dd/MM/yyyy",
                "dd-MM-yyyy"
        };

        for (String format : formats) {
            try {
                @SuppressLint("SimpleDateFormat") java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format, java.util.Locale.US);
                sdf.setLenient(false);
                expiryDate = sdf.parse(dateStr);
                if (expiryDate != null) break;
            } catch (Exception ignored) {}
        }

        if (expiryDate != null) {
            long currentTime = System.currentTimeMillis();
            long diffInMs = expiryDate.getTime() - currentTime;
            // A day is 1000*60*60*24 = 86,400,000 ms, which fits in an int. Integer division
            // truncates, so 3.9 days left counts as 3 (red), 7.5 days as 7 (orange) and 8 days as
            // the normal colour.
            long diffInDays = diffInMs / (1000 * 60 * 60 * 24);

            if (diffInMs < 0) {
                // Expired
                tvExpired.setTextColor(android.graphics.Color.parseColor("#EF4444")); // Red
            } else if (diffInDays <= 3) {
                // Expiring within 3 days
                tvExpired.setTextColor(android.graphics.Color.parseColor("#EF4444")); // Red
            } else if (diffInDays <= 7) {
                // Expiring within 7 days
                tvExpired.setTextColor(android.graphics.Color.parseColor("#F97316")); // Orange
            } else {
                // Active normally
                tvExpired.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.textSecondary));
            }
        } else {
            // Default or unparseable
            tvExpired.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.textSecondary));
        }
    }


    /**
     * Checks that authURL is syntactically a URL, then GETs it with the username, password, device
     * id and fixed format, protocol and network parameters. A JSON "auth" value of exactly
     * "correct" starts the VPN on the returned "server" and refreshes the expiry; any other value
     * is shown as status text and the service is stopped.
     */
    public void checkAuth(){
        CacheManager cacheManager = CacheManager.getInstance(null);

        if (isValidURL((String) cacheManager.get("authURL"))) {
            String authURL = cacheManager.get("authURL") + "?username=" + cacheManager.get("username") + "&password=" + cacheManager.get("password")
                    + "&imei=" + mIMEI + "&format=json&protocol=openconnect&network=DU";

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, authURL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String Auth = response.getString("auth");
                        // The pattern has no special characters, so matches here acts as an exact
                        // whole-string comparison with "correct".
                        if (Auth.matches("correct")) {
                            ServerAddress = response.getString("server");
                            btnConnect.setImageResource(R.drawable.icon_disconnected);
                            startVPN(ServerAddress);
                            btnConnect.setImageResource(R.drawable.icon_disconnected);

                            checkExpireDate();
                        } else {
                            txtVpnStatus.setText(Auth);
                            btnConnect.setImageResource(R.drawable.icon_disconnected);
                            mConn.service.stopVPN();
                        }
                    } catch (JSONException e) {
                        if (cacheManager.get("authURL") == "") {
                            txtVpnStatus.setText(R.string.checkingAccountFailed);
                        } else {
                            txtVpnStatus.setText(R.string.checkingAccountFailed);
                        }
                        btnConnect.setImageResource(R.drawable.icon_disconnected);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (cacheManager.get("authURL") == "") {
                        txtVpnStatus.setText(R.string.checkingAccountFailed);
                    } else {
                        txtVpnStatus.setText(R.string.checkingAccountFailed);
                    }
                    btnConnect.setImageResource(R.drawable.icon_disconnected);
                    error.printStackTrace();
                }
            });
            requestQueue.add(jsonObjectRequest);
        } else {
            // Reached when the cached authURL does not parse as a URL, so no request is sent.
            txtVpnStatus.setText(R.string.getingSettingFailed);
            btnConnect.setImageResource(R.drawable.icon_disconnected);
        }
        }

    private void handleAuthFailure() {
            txtVpnStatus.setText(R.string.checkingAccountFailed);
            btnConnect.setImageResource(R.drawable.icon_disconnected);
    }


    /**
     * Checks only the syntax through the java.net.URL constructor; no connection is made. A string
     * with no protocol or an unknown protocol returns false.
     */
    public boolean isValidURL(String urlString) {
        try {
            new java.net.URL(urlString);
            return true;
        } catch (java.net.MalformedURLException e) {
            return false;
        }
    }

    /**
     * Ensures the cache names a server from the current list. With no location stored it takes the
     * first entry; otherwise it keeps the stored location if any entry's location contains it, and
     * falls back to the first entry if none does. The address is looked up by exact location
     * through getSelectedServerbyLocation.
     */
    public void setDefaultServer() {
        CacheManager cacheManager = CacheManager.getInstance(null);
        String servers = (String) cacheManager.get("servers");

        try {
            JSONArray serverJSONArray = new JSONArray(servers);
            if (cacheManager.get("server_location") == null || cacheManager.get("server_location") == "") {
                JSONObject jsonObject = serverJSONArray.getJSONObject(0);
                cacheManager.put("server_location", jsonObject.getString("location"));
                cacheManager.put("server_address", getSelectedServerbyLocation(jsonObject.getString("location")).getIp());
            } else {
                boolean SavedLocationExists = false;
                for (int i=0; i<serverJSONArray.length(); i++) {
                    JSONObject jsonObject = serverJSONArray.getJSONObject(i);
                    // contains is a substring test: a stored location that is a prefix of a listed
                    // name, such as "Frank" against "Frankfurt", counts as present.
                    if (jsonObject.getString("location").contains((String) cacheManager.get("server_location"))) {
                        SavedLocationExists = true;
                        break;
                    }
                }
                if(SavedLocationExists == false) {
                    JSONObject jsonObject = serverJSONArray.getJSONObject(0);
                    cacheManager.put("server_location", jsonObject.getString("location"));
                    cacheManager.put("server_address", getSelectedServerbyLocation(jsonObject.getString("location")).getIp());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one Servers object per JSON entry, in array order, and marks as favorite those whose
     * id appears in the comma-separated "favorite_ids" value. Example: "3,7" flags the servers
     * with ids 3 and 7.
     */
    public static java.util.ArrayList<Servers> getServers(){
        CacheManager cacheManager = CacheManager.getInstance(null);
        String servers = (String) cacheManager.get("servers");
        java.util.ArrayList<Servers> allServers = new java.util.ArrayList<>();
        
        String favoritesStr = (String) cacheManager.get("favorite_ids");
        java.util.Set<String> favoriteIds = new java.util.HashSet<>();
        if (favoritesStr != null && !favoritesStr.isEmpty()) {
            favoriteIds.addAll(java.util.Arrays.asList(favoritesStr.split(",")));
        }

        try {
            JSONArray serverJSONArray = new JSONArray(servers);
            for (int i=0; i<serverJSONArray.length(); i++) {
                JSONObject jsonObject = serverJSONArray.getJSONObject(i);
                Servers s = new Servers(jsonObject.getInt("id"),
                        jsonObject.getString("ip"),
                        jsonObject.getString("location"),
                        jsonObject.getString("icon"),
                        jsonObject.getString("country"),
                        jsonObject.getString("hostIP")
                );
                if (favoriteIds.contains(String.valueOf(s.getId()))) {
                    s.setFavorite(true);
                }
                allServers.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allServers;
    }
    /**
     * Matches the location exactly. The loop does not break, so if several entries share a
     * location the last one wins; with no match, or on a parse error before one, it returns null.
     */
    public static Servers getSelectedServerbyLocation(String ServerLocation){
        CacheManager cacheManager = CacheManager.getInstance(null);
        String servers = (String) cacheManager.get("servers");
        Servers server = null;
        try {
            JSONArray serverJSONArray = new JSONArray(servers);
            for (int i=0; i<serverJSONArray.length(); i++) {
                JSONObject jsonObject = serverJSONArray.getJSONObject(i);

                if (jsonObject.getString("location").equals(ServerLocation)) {
                    server = new Servers(jsonObject.getInt("id"),
                            jsonObject.getString("ip"),
                            jsonObject.getString("location"),
                            jsonObject.getString("icon"),
                            jsonObject.getString("country"),
                            jsonObject.getString("hostIP")
                    );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return server;
    }

    /**
     * Runs the ring pulse: the inner ring scales 1 to 1.15 to 1 while fading to 0.5 alpha and
     * back; the outer ring, if present, scales to 1.25 and fades to 0.3. Each child repeats
     * forever, and setDuration gives every child a 2400 ms cycle.
     */
    private void startPulseAnimation() {
        // Returns early while a set is still running, so repeated updateUI calls do not restart
        // the pulse mid-cycle.
        if (pulseAnimator != null && pulseAnimator.isRunning()) return;
        // A stale set that is no longer running is cancelled before a new one replaces it.
        if (pulseAnimator != null) pulseAnimator.cancel();

        View innerRing = (binding != null) ? binding.connectionRing : null;
        View outerRing = (binding != null) ? binding.connectionRingOuter : null;
        if (innerRing == null) return;

        java.util.List<android.animation.Animator> animators = new java.util.ArrayList<>();

        // Inner ring pulse
        android.animation.ObjectAnimator innerScaleX = android.animation.ObjectAnimator.ofFloat(innerRing, "scaleX", 1.0f, 1.15f, 1.0f);
        android.animation.ObjectAnimator innerScaleY = android.animation.ObjectAnimator.ofFloat(innerRing, "scaleY", 1.0f, 1.15f, 1.0f);
        android.animation.ObjectAnimator innerAlpha = android.animation.ObjectAnimator.ofFloat(innerRing, "alpha", 1.0f, 0.5f, 1.0f);

        innerScaleX.setRepeatCount(android.animation.ValueAnimator.INFINITE);
        innerScaleY.setRepeatCount(android.animation.ValueAnimator.INFINITE);
        innerAlpha.setRepeatCount(android.animation.ValueAnimator.INFINITE);

        animators.add(innerScaleX);
        animators.add(innerScaleY);
        animators.add(innerAlpha);

        if (outerRing != null) {
            android.animation.ObjectAnimator outerScaleX = android.animation.ObjectAnimator.ofFloat(outerRing, "scaleX", 1.0f, 1.25f, 1.0f);
            android.animation.ObjectAnimator outerScaleY = android.animation.ObjectAnimator.ofFloat(outerRing, "scaleY", 1.0f, 1.25f, 1.0f);
            android.animation.ObjectAnimator outerAlpha = android.animation.ObjectAnimator.ofFloat(outerRing, "alpha", 1.0f, 0.3f, 1.0f);

            outerScaleX.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            outerScaleY.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            outerAlpha.setRepeatCount(android.animation.ValueAnimator.INFINITE);

            animators.add(outerScaleX);
            animators.add(outerScaleY);
            animators.add(outerAlpha);
        }

        pulseAnimator = new android.animation.AnimatorSet();
        pulseAnimator.playTogether(animators);
        pulseAnimator.setDuration(2400); // 2.4 seconds cycle
        pulseAnimator.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
        pulseAnimator.start();
    }

    private void stopPulseAnimation() {
        if (pulseAnimator != null) {
            // Cancelling leaves the views at whatever scale and alpha they had reached, so the
            // lines below reset both rings to 1.0 explicitly.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        View innerRing = (binding != null) ? binding.connectionRing : null;
        if (innerRing != null) {
            innerRing.setScaleX(1.0f);
            innerRing.setScaleY(1.0f);
            innerRing.setAlpha(1.0f);
        }
        View outerRing = (binding != null) ? binding.connectionRingOuter : null;
        if (outerRing != null) {
            outerRing.setScaleX(1.0f);
            outerRing.setScaleY(1.0f);
            outerRing.setAlpha(1.0f);
        }
    }

    /**
     * Shows a titled message with a single yes button that only dismisses, styled with the same
     * rounded dialog theme as the other dialogs.
     */
    private void showMessageDialog(Context c, String title, String msg){
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(c, R.style.RoundedMaterialDialog)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }
}
