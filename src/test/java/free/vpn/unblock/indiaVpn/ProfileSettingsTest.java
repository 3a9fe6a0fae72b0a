/*
 * Drives the home screen through AppHost against a local MockWebServer holding one queued JSON
 * answer per request. Tests tap views, then wait with AppHost.waitFor or advance the main looper's
 * clock, because the profile fetch and the tunnel connect finish off the main thread and report
 * back through posted callbacks. setUp must finish before the AppHost is built, since the
 * connector takes its traffic baselines while the screen starts.
 */
package free.vpn.unblock.indiaVpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import free.vpn.unblock.indiaVpn.api.GrantPermissionsActivity;
import free.vpn.unblock.indiaVpn.core.ProfileManager;
import free.vpn.unblock.indiaVpn.localData.SetLocalPreferences;
import free.vpn.unblock.indiaVpn.utils.ApplicationConstant;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private final MockWebServer api = new MockWebServer();
    private SharedPreferences prefs;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        api.start();
        // ProfileManager keeps profiles in a static map; emptying it lets each test count profiles
        // from zero.
        for (VpnProfile profile : ProfileManager.getProfiles()) {
            ProfileManager.delete(profile.getUUID().toString());
        }
        ApplicationConstant.TURBO_PROFILE = "";
        // Both counters start at 1000, so the connector's baselines are 1000; the counter test
        // adds to these.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(SetLocalPreferences.PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so base_url is in place before anything reads it;
        // MockWebServer's URL ends in a slash, as Retrofit requires.
        prefs.edit().putString("base_url", api.url("/").toString()).commit();
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        api.shutdown();
    }

    /**
     * Queues one 200 answer with only username, location and domain set, so the other fields reach
     * the app as null.
     */
    private void answer(String domain) {
        api.enqueue(new MockResponse().setBody("{\"username\":\"u1\",\"location\":\"Mumbai\",\"domain\":\"" + domain + "\"}"));
    }

    private String requested() throws Exception {
        return api.takeRequest().getPath();
    }

    /**
     * The usual path to a live connection: queue a localhost answer, tap, wait for the profile,
     * grant, then wait for Disconnect.
     */
    private void connect() {
        answer("localhost");
        host.tap(R.id.img_connect);
        assertTrue(AppHost.waitFor(() -> ProfileManager.getProfiles().size() == 1));
        host.grantAndStart();
        assertTrue(AppHost.waitFor(() -> host.text(R.id.btn_state).equals("Disconnect")));
    }

    @Test
    public void startShowsTheScreen() {
        assertEquals("Connect", host.text(R.id.btn_state));
        assertEquals(R.drawable.ic_disconnect_profile, host.image());
        assertTrue(host.shown(R.id.txt_download_1) && host.shown(R.id.txt_upload_2));
        assertFalse(host.shown(R.id.txt_mode));
    }

    @Test
    public void connectFetchesTheProfileAndConnectsIt() throws Exception {
        answer("localhost");
        host.tap(R.id.img_connect);
        assertEquals("Connecting with Normal Mode", host.dialogHead());
        // Normal Mode is requested as mode=def when no mode has been chosen; takeRequest blocks
        // until the request arrives.
        assertEquals("/profile?mode=def", requested());
        // The profile isn't created the moment the answer is taken: 300 ms later there is still
        // none.
        Thread.sleep(300);
        assertTrue(ProfileManager.getProfiles().isEmpty());
        assertTrue(AppHost.waitFor(() -> ProfileManager.getProfiles().size() == 1));
        assertEquals("Mumbai", prefs.getString("profile_location", null));
        assertEquals("u1", ApplicationConstant.PROFILE_USERNAME);
        assertEquals("Normal", host.text(R.id.txt_mode));
        VpnProfile profile = ProfileManager.getProfiles().iterator().next();
        assertEquals("localhost", profile.getName());

        Intent grant = host.grantAndStart();
        // The grant intent carries the profile's UUID under the package-prefixed key that
        // OpenVpnService reads back.
        assertEquals(profile.getUUID().toString(), grant.getStringExtra(host.app.getPackageName() + ".UUID"));
        assertTrue(AppHost.waitFor(() -> host.service.getConnectionState() == 5));
        assertEquals("Disconnect", host.text(R.id.btn_state));
        assertEquals(R.drawable.ic_connect_profile, host.image());
    }

    @Test
    public void countersShowTheTrafficEachSecond() {
        connect();
        // Worked numbers: one tick later, 2048 more bytes down gives 2048 B/s, shown as 2.0 KB/s,
        // and 2.0 KB in total; 3 * 1024 * 1024 bytes up divides twice to 3.0 MB/s and 3.0 MB.
        ShadowTrafficStats.setTotalRxBytes(1000 + 2048);
        ShadowTrafficStats.setTotalTxBytes(1000 + 3 * 1024 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2.0 KB/s", host.text(R.id.txt_download_1));
        assertEquals("2.0 KB", host.text(R.id.txt_download_2));
        assertEquals("3.0 MB/s", host.text(R.id.txt_upload_1));
        assertEquals("3.0 MB", host.text(R.id.txt_upload_2));
        // With no new traffic in the next second, the rate falls to 0.0 B/s while the total stays
        // at 2.0 KB.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0.0 B/s", host.text(R.id.txt_download_1));
        assertEquals("2.0 KB", host.text(R.id.txt_download_2));
    }

    @Test
    public void disconnectDialogCancelsOrStops() {
        connect();
        // Tapping while connected opens a dialog; cancel closes it and leaves the service at state
        // 5.
        host.tap(R.id.img_connect);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, host.service.getConnectionState());

        host.tap(R.id.img_connect);
        // btnReconnect stops the VPN: state 6, the idle screen back, fast_switch written false and
        // the mode label hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReconnect).performClick();
        assertEquals(6, host.service.getConnectionState());
        assertEquals("Connect", host.text(R.id.btn_state));
        assertEquals(R.drawable.ic_disconnect_profile, host.image());
        assertFalse(prefs.getBoolean("fast_switch", true));
        assertFalse(host.shown(R.id.txt_mode));
    }

    @Test
    public void offlineConnectsWithTheKeptProfile() {
        // With no active network and a server kept in TURBO_PROFILE, the tap warns by toast yet
        // still connects to that server and never calls the API.
        ApplicationConstant.TURBO_PROFILE = "localhost";
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.tap(R.id.img_connect);
        assertEquals("please connect to internet", ShadowToast.getTextOfLatestToast());
        host.grantAndStart();
        assertTrue(AppHost.waitFor(() -> host.text(R.id.btn_state).equals("Disconnect")));
        assertEquals(0, api.getRequestCount());
    }

    @Test
    public void blankDomainCreatesAndStartsNothing() {
        // A whitespace-only domain still shows the mode label but creates no profile and starts no
        // grant activity.
        answer(" ");
        host.tap(R.id.img_connect);
        assertTrue(AppHost.waitFor(() -> host.shown(R.id.txt_mode)));
        assertTrue(ProfileManager.getProfiles().isEmpty());
        assertNull(shadowOf(host.home).getNextStartedActivity());
    }

    @Test
    public void unresolvableServerStaysDisconnected() {
        // Names under .invalid never resolve, so the connect fails and the service ends through
        // stopVPN.
        answer("nonexistent.invalid");
        host.tap(R.id.img_connect);
        assertTrue(AppHost.waitFor(() -> ProfileManager.getProfiles().size() == 1));
        host.grantAndStart();
        assertTrue(AppHost.waitFor(() -> shadowOf(host.service).isStoppedBySelf()));
        assertEquals(6, host.service.getConnectionState());
        assertEquals("Connect", host.text(R.id.btn_state));
    }

    @Test
    public void refusedPermissionStartsNoService() {
        Intent ask = new Intent("ask");
        // A non-null prepare result makes GrantPermissionsActivity ask the user; answering
        // RESULT_CANCELED finishes it without starting the service.
        ShadowVpnService.setPrepareResult(ask);
        GrantPermissionsActivity grant = Robolectric.buildActivity(GrantPermissionsActivity.class).create().get();
        shadowOf(grant).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(grant.isFinishing());
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void modePageReconnectsInTheChosenMode() throws Exception {
        connect();
        // Discards the first request, so the next takeRequest returns the mode change's request;
        // the answer queued next serves it.
        requested();
        answer("localhost");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        host.chooseMode(R.id.btn_fast);
        // Choosing Fast stops the running connection at once, to state 6, then requests mode=fast.
        // Six seconds on, the dialog is still up, and the answer sets the label to Fast and
        // fast_switch to true.
        assertEquals(6, host.service.getConnectionState());
        assertEquals("Connecting with Fast Mode", host.dialogHead());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/profile?mode=fast", requested());
        assertTrue(AppHost.waitFor(() -> "Fast".equals(host.text(R.id.txt_mode))));
        assertTrue(prefs.getBoolean("fast_switch", false));

        host.tap(R.id.linear_graph);
        Intent page = shadowOf(host.home).getNextStartedActivity();
        // A result without a result extra falls back to Normal Mode and a mode=def request.
        shadowOf(host.home).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("other", 1));
        assertEquals("Connecting with Normal Mode", host.dialogHead());
        assertEquals("/profile?mode=def", requested());

        host.grantAndStart();
        assertTrue(AppHost.waitFor(() -> host.text(R.id.btn_state).equals("Disconnect")));
        // Choosing Normal once connected after the def request, then recreating the activity,
        // sends nothing more: the server has still only seen the first, Fast and def requests.
        host.chooseMode(R.id.btn_normal);
        host.home.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(3, api.getRequestCount());
    }
}
