/*
 * Binds to OpenVpnService in the constructor, creating the service if needed, and once bound
 * registers itself so the service's setState reaches update. update refreshes newStats for traffic
 * screens, then calls onUpdate. Between state changes, the one-second ticker calls update only
 * when the byte counts have moved. unbind stops the ticker, deregisters and unbinds.
 */
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Binds to OpenVpnService and calls onUpdate on the main thread on each change of its state. A
 * screen that shows the traffic (isActivity true) also gets newStats refreshed every second, and
 * onUpdate when they changed.
 */
public abstract class VPNConnector {

    private static final int STATS_INTERVAL_MS = 1000;

    public OpenVpnService service;
    public OpenVpnService.Stats newStats = new OpenVpnService.Stats();

    private final Context mContext;
    private final boolean mIsActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addConnector(VPNConnector.this);
            // An immediate update gives the owner the current state without waiting for the next
            // change.
            update();
            if (mIsActivity) {
                mHandler.postDelayed(mStatsTicker, STATS_INTERVAL_MS);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final Runnable mStatsTicker = new Runnable() {
        @Override
        public void run() {
            if (service != null) {
                OpenVpnService.Stats stats = service.getStats();
                // Compared with the counts from the last update, which update itself refreshes, so
                // an idle tunnel causes no calls.
                if (stats.txBytes != newStats.txBytes || stats.rxBytes != newStats.rxBytes) {
                    update();
                }
            }
            // Reschedules itself even while no service is bound, until unbind removes it.
            mHandler.postDelayed(this, STATS_INTERVAL_MS);
        }
    };

    public VPNConnector(Context context, boolean isActivity) {
        mContext = context;
        mIsActivity = isActivity;
        context.bindService(new Intent(context, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    void update() {
        // A state update posted before unbind can run after service is cleared; it is dropped
        // here.
        if (service == null) {
            return;
        }
        if (mIsActivity) {
            newStats = service.getStats();
        }
        onUpdate(service);
    }

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        mHandler.removeCallbacks(mStatsTicker);
        if (service != null) {
            service.removeConnector(this);
        }
        mContext.unbindService(mConnection);
        service = null;
    }

    public abstract void onUpdate(OpenVpnService service);
}
