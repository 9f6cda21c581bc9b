/*
 * Runs one connection at a time on a worker thread. onStartCommand picks a profile, and
 * startConnection stops and joins any earlier worker. runConnection then loops: connect, build the
 * VPN interface, run the tunnel's main loop, and retry after a pause unless stopped or
 * auto_reconnect is "false". The state, current tunnel, stop flag and last error are volatile
 * fields shared by the worker, the main thread and bound clients. setState posts every change to
 * the main thread, where each registered VPNConnector updates. stopVPN sets the flag, cancels the
 * live tunnel and interrupts the worker, which ends in DISCONNECTED.
 */
package app.openconnect.core;

import ai.fire.guy.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.app.AlertDialog;

import app.openconnect.CacheManager;
import app.openconnect.VpnProfile;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.infradead.libopenconnect.LibOpenConnect;

/**
 * Connects to one server profile on a thread of its own and keeps the VPN interface up while the
 * connection lasts. Bound VPNConnectors hear of every change of state.
 */
public class OpenVpnService extends VpnService {

    // The connection states; R.array.connection_states names them in this order.
    public static final int PREPARING = 0;
    public static final int CONNECTING = 1;
    public static final int CONFIGURING = 2;
    public static final int RECONNECTING = 3;
    public static final int DISCONNECTING = 4;
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    /**
     * The pause between a finished tunnel and the next attempt. stopVPN interrupts the sleep, so
     * stopping does not wait it out.
     */
    public static final int RECONNECT_INTERVAL_MS = 2000;
    private static final String TUNNEL_ADDRESS = "10.8.0.2";

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so connectors can be added or removed while a posted update is iterating over
     * them.
     */
    private final List<VPNConnector> mConnectors = new CopyOnWriteArrayList<>();

    /**
     * Written by the worker and read from the main thread, hence volatile. It is DISCONNECTED
     * before any connection starts.
     */
    private volatile int mConnectionState = DISCONNECTED;
    private volatile boolean mStopping;
    /**
     * The current attempt's tunnel, or null when no attempt is running. stopVPN and getStats read
     * it from other threads.
     */
    private volatile LibOpenConnect mTunnel;
    /**
     * The message left by a failed first connection. It is kept until startActiveDialog shows it.
     */
    private volatile String mError;
    private Thread mWorker;
    private AlertDialog mDialog;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    public static class Stats {
        public long txBytes;
        public long rxBytes;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android may start the service before any screen has made CacheManager.
        CacheManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android binds with SERVICE_INTERFACE to manage the VPN and must get VpnService's own
        // binder. Every other bind, such as VPNConnector's, gets the LocalBinder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ProfileManager lives only in memory. A UUID from before a process restart finds no
        // profile, and neither does a null intent.
        VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        if (profile == null) {
            // Android's always-on VPN starts the service without a profile: use the chosen server.
            profile = new VpnProfile((String) CacheManager.getInstance(null).get("server_address"));
        }
        startConnection(profile);
        // START_STICKY asks Android to restart a killed service, and such a restart arrives with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    private void startConnection(final VpnProfile profile) {
        // Stopping and joining the earlier worker first keeps two workers from sharing mTunnel or
        // the state. The stop flag is cleared only after the join, because clearing it earlier
        // could let the old worker miss it.
        stopVPN();
        if (mWorker != null) {
            try {
                mWorker.join();
            } catch (InterruptedException ignored) {
            }
        }
        mStopping = false;
        mError = null;
        setState(PREPARING);
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(profile.getServerAddress());
            }
        }, "OpenVpnService");
        mWorker.start();
    }

    private void runConnection(String server) {
        // Becomes true after the first successful connection and is never reset. From then on, any
        // failure, including a failed reconnect, leads to a retry instead of ending the loop.
        boolean connected = false;
        while (!mStopping) {
            setState(CONNECTING);
            LibOpenConnect tunnel = null;
            ParcelFileDescriptor tun = null;
            try {
                tunnel = new LibOpenConnect(server);
                mTunnel = tunnel;
                // mTunnel is written here before mStopping is read, while stopVPN writes mStopping
                // before reading mTunnel. Both are volatile, so either stopVPN cancels this tunnel
                // or this check sees the stop.
                if (mStopping) {
                    // stopVPN() came before it could see this tunnel
                    break;
                }
                tunnel.connect(this);
                setState(CONFIGURING);
                tun = buildTunnel(server);
                // establish() returns null when the app is not prepared for VPN; that case is
                // turned into a failure of this attempt.
                if (tun == null) {
                    throw new IOException("the VPN interface could not be made");
                }
                connected = true;
                setState(CONNECTED);
                tunnel.mainloop();
            } catch (Exception e) {
                // A failure before the first connection ends the loop, leaving a message for
                // startActiveDialog unless the failure came from stopping. After the first
                // connection, errors fall through to the reconnect check.
                if (!connected) {
                    if (!mStopping) {
                        mError = getString(R.string.error_cant_connect, server, e.getMessage());
                    }
                    break;
                }
            } finally {
                // Runs for every attempt, including the break at the stop check, so each tunnel is
                // cancelled and each interface closed.
                if (mStopping) {
                    setState(DISCONNECTING);
                }
                if (tunnel != null) {
                    tunnel.cancel();
                }
                close(tun);
            }
            // Reconnecting stays on unless auto_reconnect holds exactly "false"; a missing setting
            // reconnects.
            if (mStopping || "false".equals(CacheManager.getInstance(null).get("auto_reconnect"))) {
                break;
            }
            setState(RECONNECTING);
            try {
                Thread.sleep(RECONNECT_INTERVAL_MS);
            } catch (InterruptedException ignored) {
            }
        }
        // Cleared before the final state change, so getStats reports zeros once DISCONNECTED is
        // announced.
        mTunnel = null;
        setState(DISCONNECTED);
    }

    private ParcelFileDescriptor buildTunnel(String server) throws IOException {
        Builder builder = new Builder();
        builder.setSession(server);
        builder.addAddress(InetAddress.getByName(TUNNEL_ADDRESS), 32);
        builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);

        // Split tunnelling, as AppFilterActivity keeps it.
        CacheManager cacheManager = CacheManager.getInstance(null);
        String mode = (String) cacheManager.get("split_tunnel_mode");
        String apps = (String) cacheManager.get("split_tunnel_apps");
        // The app list is used only in the two modes. A null or disabled mode, or an empty list,
        // sends every app through the VPN.
        if (apps != null && !apps.isEmpty() && ("exclude".equals(mode) || "include".equals(mode))) {
            for (String packageName : apps.split(",")) {
                try {
                    // Only one kind of builder call is made per interface, chosen by the mode.
                    if ("exclude".equals(mode)) {
                        builder.addDisallowedApplication(packageName);
                    } else {
                        builder.addAllowedApplication(packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // no longer installed
                }
            }
        }
        return builder.establish();
    }

    private static void close(ParcelFileDescriptor tun) {
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The field is set at once for readers on any thread, but connectors hear on the main thread
     * later. A connector may therefore read a newer state than the one that posted its update.
     */
    private void setState(int state) {
        mConnectionState = state;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VPNConnector connector : mConnectors) {
                    connector.update();
                }
            }
        });
    }

    public void stopVPN() {
        mStopping = true;
        LibOpenConnect tunnel = mTunnel;
        if (tunnel != null) {
            tunnel.cancel();
        }
        if (mWorker != null) {
            // The interrupt wakes the worker from its reconnect sleep so it sees the stop flag.
            mWorker.interrupt();
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public String getConnectionStateName() {
        // Indexes the string array by state number, so the array needs at least seven names in the
        // order of the constants.
        return getResources().getStringArray(R.array.connection_states)[mConnectionState];
    }

    public Stats getStats() {
        Stats stats = new Stats();
        LibOpenConnect tunnel = mTunnel;
        if (tunnel != null) {
            stats.txBytes = tunnel.getTxBytes();
            stats.rxBytes = tunnel.getRxBytes();
        }
        return stats;
    }

    /** Shows, once, the message that a failed connection left. */
    public void startActiveDialog(Activity activity) {
        // Read once into a local and cleared, so the message is shown one time only. If the
        // activity is finishing, the message is kept for a later call.
        String error = mError;
        if (error == null || activity.isFinishing()) {
            return;
        }
        mError = null;
        mDialog = new MaterialAlertDialogBuilder(activity, R.style.RoundedMaterialDialog)
                .setTitle(R.string.error_connection_failed)
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void stopActiveDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    void addConnector(VPNConnector connector) {
        mConnectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        mConnectors.remove(connector);
    }

    /**
     * exp is the whole power of the unit that fits in bytes, clamped to 1..6 so the prefix runs
     * from K to E. For 1536 bytes in binary, log(1536)/log(1024) ≈ 1.06, so exp is 1 and the
     * result is "1.5 KiB". With si, 2,500,000 gives exp 2 and "2.5 MB". For 0, the log is negative
     * infinity, the int cast gives Integer.MIN_VALUE, the clamp makes it 1, and the result is "0.0
     * KB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts start at kilobytes, as the "0.0 KB" of an idle screen.
        int exp = Math.max(1, Math.min(6, (int) (Math.log(bytes) / Math.log(unit))));
        String prefix = "KMGTPE".charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
