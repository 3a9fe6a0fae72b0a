/*
 * Plays the platform's part around HomeActivity. It routes every bind of OpenVpnService to the
 * single instance built here. Robolectric only records the activities and services the app starts,
 * so grantAndStart and chooseMode run them by hand and deliver their results. The screen and its
 * connector start inside the constructor, so traffic counters and base_url must be set before an
 * AppHost is built.
 */
package free.vpn.unblock.indiaVpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import free.vpn.unblock.indiaVpn.api.GrantPermissionsActivity;
import free.vpn.unblock.indiaVpn.core.OpenVpnService;
import free.vpn.unblock.indiaVpn.ui.fragmentDataSet.FragmentDataActivity;
import free.vpn.unblock.indiaVpn.ui.home.HomeActivity;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * HomeActivity under Robolectric, with this class playing Android's part: it binds the service,
 * grants the VPN permission and runs the activities and the service that the app starts.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
    public final HomeActivity home;

    public AppHost() {
        // onBind with an action-less intent returns LocalBinder, which VPNConnector casts to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
        // A null prepare result means consent is held, so GrantPermissionsActivity starts the
        // service straight away.
        ShadowVpnService.setPrepareResult(null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the connector's bind as a start; Android does not start it.
        shadowOf(app).clearStartedServices();
    }

    public String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    public String dialogHead() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_head)).getText().toString();
    }

    public int image() {
        return shadowOf(((ImageView) home.findViewById(R.id.img_connect)).getDrawable()).getCreatedFromResId();
    }

    public void tap(int id) {
        home.findViewById(id).performClick();
    }

    public boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the grant intent so tests can read its UUID extra. When consent is refused, no start
     * is recorded and nothing is delivered. onStartCommand connects on its own thread, so callers
     * still wait for the outcome.
     */
    public Intent grantAndStart() {
        Intent grant = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(GrantPermissionsActivity.class, grant).create();
        Intent start = shadowOf(app).getNextStartedService();
        if (start != null) {
            service.onStartCommand(start, 0, 1);
        }
        return grant;
    }

    public void chooseMode(int button) {
        tap(R.id.linear_graph);
        Intent page = shadowOf(home).getNextStartedActivity();
        Activity modePage = Robolectric.buildActivity(FragmentDataActivity.class, page).setup().get();
        modePage.findViewById(button).performClick();
        // Robolectric doesn't route results between activities, so the mode page's result is
        // handed to HomeActivity here.
        shadowOf(home).receiveResult(page, shadowOf(modePage).getResultCode(), shadowOf(modePage).getResultIntent());
    }

    /**
     * Gives background work up to 500 rounds of 10 ms, about five seconds. Each round idles the
     * main looper so callbacks posted from Retrofit or the service thread run. Returns the final
     * check for the caller to assert.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
