package free.vpn.unblock.indiaVpn.ui.fragmentDataSet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import free.vpn.unblock.indiaVpn.R;

/**
 * Shows the page named by the extra "pageSet". Page 1 chooses the mode: its result carries
 * "fast" or "def" as "result".
 */
public class FragmentDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("pageSet", 0) == 1) {
            setContentView(R.layout.activity_mode);
            findViewById(R.id.btn_fast).setOnClickListener(v -> chooseMode("fast"));
            findViewById(R.id.btn_normal).setOnClickListener(v -> chooseMode("def"));
        }
    }

    private void chooseMode(String mode) {
        setResult(RESULT_OK, new Intent().putExtra("result", mode));
        finish();
    }
}
