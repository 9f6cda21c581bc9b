/*
 * Has no screen of its own. Both the already-granted case and the answer from the system dialog go
 * through onActivityResult, which alone starts the service and then finishes.
 */
package app.openconnect.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.openconnect.core.OpenVpnService;

/**
 * Asks Android for the VPN permission, then starts OpenVpnService for the profile named by the
 * extra "&lt;package&gt;.UUID". A refusal starts nothing.
 */
public class GrantPermissionsActivity extends Activity {

    private String mUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUUID = getIntent().getStringExtra(getPackageName() + ".UUID");

        // prepare returns null when the permission is already held. The handler is then called
        // directly with RESULT_OK and no dialog appears.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(getPackageName() + ".UUID", mUUID);
            startService(intent);
        }
        // Finishes whatever the answer, so this activity never stays open.
        finish();
    }
}
