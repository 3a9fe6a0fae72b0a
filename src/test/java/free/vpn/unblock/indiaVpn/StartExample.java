/*
 * Walks the screen through three steps and prints it after each instead of asserting: connecting,
 * choosing Fast Mode on the counters' page, and stopping from the disconnect dialog. The results
 * of waitFor are ignored, so a step that never completes still prints whatever the screen shows.
 * The base URL is the app's built-in one, since this class stores no base_url.
 */
package free.vpn.unblock.indiaVpn;

import static org.robolectric.Shadows.shadowOf;

import android.net.TrafficStats;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The start: HomeActivity under Robolectric, used as its user would, against the profile API
 * stand-in (java stubs/ProfileServer.java 8089 stubs/profiles). Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private AppHost host;

    private void show(String step) {
        System.out.println("== " + step + ": " + host.text(R.id.btn_state) + ", "
                + host.home.getResources().getResourceEntryName(host.image()) + ", mode "
                + (host.shown(R.id.txt_mode) ? host.text(R.id.txt_mode) : "hidden") + "\n  down "
                + host.text(R.id.txt_download_1) + ", " + host.text(R.id.txt_download_2) + "; up "
                + host.text(R.id.txt_upload_1) + ", " + host.text(R.id.txt_upload_2));
    }

    private void connecting() {
        System.out.println("dialog: " + host.dialogHead());
        // peek leaves the grant intent in place for grantAndStart to take.
        AppHost.waitFor(() -> shadowOf(host.home).peekNextStartedActivity() != null);
        host.grantAndStart();
        AppHost.waitFor(() -> host.text(R.id.btn_state).equals("Disconnect"));
        // Two one-second ticks: download rises by 90,000 and then 180,000 bytes, so its rate reads
        // 87.9 KB/s and then 175.8 KB/s, while 20,000 bytes up each second reads 19.5 KB/s.
        for (int i = 0; i < 2; i++) {
            ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 90_000 * (i + 1));
            ShadowTrafficStats.setTotalTxBytes((int) TrafficStats.getTotalTxBytes() + 20_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void start() {
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        host = new AppHost();
        show("start");
        host.tap(R.id.img_connect);
        connecting();
        show("connected, two seconds on");

        host.chooseMode(R.id.btn_fast);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        connecting();
        show("Fast Mode chosen on the counters' page");

        // Tapping while connected opens the disconnect dialog; its btnReconnect button stops the
        // VPN.
        host.tap(R.id.img_connect);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReconnect).performClick();
        show("stopped in the disconnect dialog");
    }
}
