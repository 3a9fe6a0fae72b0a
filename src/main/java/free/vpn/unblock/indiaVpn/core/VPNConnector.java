/*
 * Binding is asynchronous: service stays null until onServiceConnected, which registers this
 * connector with the service and pushes one update at once, so the screen shows the current state
 * without waiting for a tick. After that the service calls onUpdate on each change and every
 * second. getByteCount keeps two sets of baselines: one fixed at construction for totals, and one
 * moved on each call for rates.
 */
package free.vpn.unblock.indiaVpn.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Binds OpenVpnService and hands its updates to onUpdate, on the main thread. With autoCreate
 * false the binding waits for the service to be started.
 */
public abstract class VPNConnector {

    public OpenVpnService service;

    private final Context mContext;
    /**
     * Device-wide counters, not only the tunnel's, read when the connector is built.
     */
    private final long mStartRx = TrafficStats.getTotalRxBytes();
    private final long mStartTx = TrafficStats.getTotalTxBytes();
    private long mLastRx = mStartRx;
    private long mLastTx = mStartTx;
    private long mLastTime = SystemClock.elapsedRealtime();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addConnector(VPNConnector.this);
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VPNConnector(Context context, boolean autoCreate) {
        mContext = context;
        context.bindService(new Intent(context, OpenVpnService.class), mConnection,
                autoCreate ? Context.BIND_AUTO_CREATE : 0);
    }

    public abstract void onUpdate(OpenVpnService service);

    public void unbind() {
        if (service != null) {
            service.removeConnector(this);
        }
        mContext.unbindService(mConnection);
    }

    /**
     * "downRate-downloaded-upRate-uploaded": the device's traffic since this connector began,
     * with rates over the time since the previous call.
     */
    public String getByteCount() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = SystemClock.elapsedRealtime();
        // At least 1 ms, so two calls in one millisecond don't divide by zero. Example: 2048 bytes
        // since a call 500 ms earlier gives 4096 B/s, shown as 4.0 KB/s.
        double seconds = Math.max(now - mLastTime, 1) / 1000.0;
        String count = size((rx - mLastRx) / seconds) + "/s-" + size(rx - mStartRx) + "-"
                + size((tx - mLastTx) / seconds) + "/s-" + size(tx - mStartTx);
        mLastRx = rx;
        mLastTx = tx;
        mLastTime = now;
        return count;
    }

    private static String size(double bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB: 1536 gives 1.5 KB, and
        // 3 * 1024^4 bytes stays at 3072.0 GB.
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", bytes, units[unit]);
    }
}
