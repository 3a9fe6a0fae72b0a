/*
 * Connects one profile per start and reports its state to registered VPNConnectors. onStartCommand
 * resolves the profile from the start intent, runs the blocking VpnTunnel.connect on a new thread
 * and posts the outcome back to the main looper, so mTunnel, mState and the tick only change on
 * that thread. Success stores the tunnel, sets state 5 and starts mTick, which notifies every
 * connector and re-posts itself each second. Failure and stopVPN cancel the tick, drop the tunnel,
 * set 6, notify once and stop the service.
 */
package free.vpn.unblock.indiaVpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import free.vpn.unblock.indiaVpn.VpnProfile;
import free.vpn.unblock.indiaVpn.utils.ApplicationConstant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects the profile named by the extra getPackageName() + ".UUID" and tells the bound connectors
 * of each change, and every second while connected. State 5 is connected, 6 disconnected.
 */
public class OpenVpnService extends VpnService {

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a connector may unbind, and so leave this list, while notifyConnectors is
     * still iterating over it.
     */
    private final List<VPNConnector> mConnectors = new CopyOnWriteArrayList<>();
    private int mState = 6;
    private String mReconnectName;
    private VpnTunnel mTunnel;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            notifyConnectors();
            mHandler.postDelayed(this, 1000);
        }
    };

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and gets the VpnService binder; the app's own
        // binding, which has no such action, gets LocalBinder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        mReconnectName = profile.getName();
        String username = ApplicationConstant.PROFILE_USERNAME;
        String password = ApplicationConstant.PROFILE_PASSWORD;
        new Thread(() -> {
            VpnTunnel tunnel = new VpnTunnel();
            boolean connected = tunnel.connect(profile.getName(), username, password);
            mHandler.post(() -> {
                if (connected) {
                    mTunnel = tunnel;
                    mState = 5;
                    // Removing first keeps a second successful start from leaving two tick chains
                    // that would each notify every second.
                    mHandler.removeCallbacks(mTick);
                    mTick.run();
                } else {
                    stopVPN();
                }
            });
        }).start();
        return START_NOT_STICKY;
    }

    public void stopVPN() {
        mHandler.removeCallbacks(mTick);
        if (mTunnel != null) {
            mTunnel.disconnect();
            mTunnel = null;
        }
        mState = 6;
        notifyConnectors();
        stopSelf();
    }

    public int getConnectionState() {
        return mState;
    }

    public String getReconnectName() {
        return mReconnectName;
    }

    void addConnector(VPNConnector connector) {
        mConnectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        mConnectors.remove(connector);
    }

    private void notifyConnectors() {
        for (VPNConnector connector : mConnectors) {
            connector.onUpdate(this);
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }
}
