/*
 * Hosts ProfileSettings in R.id.container and owns the mode label that the fragment drives through
 * DataCommunication.
 */
package free.vpn.unblock.indiaVpn.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import free.vpn.unblock.indiaVpn.R;
import free.vpn.unblock.indiaVpn.fragments.ProfileSettings;

/** The launcher: shows ProfileSettings under the mode it connects in. */
public class HomeActivity extends Activity implements DataCommunication {

    private TextView txtMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        txtMode = findViewById(R.id.txt_mode);
        // A recreated activity gets its fragment back from the fragment manager, so adding only on
        // first creation avoids two stacked copies.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new ProfileSettings()).commit();
        }
    }

    @Override
    public void setMode(String mode) {
        txtMode.setText(mode);
        setModeVisible(true);
    }

    @Override
    public void setModeVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden label takes no space.
        txtMode.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
