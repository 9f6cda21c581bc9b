/*
 * Checks split tunnelling from the app filter screen down to the VPN service. The apps that Phone
 * installs are listed and searched, and the chosen mode and apps are saved to the cache and shown
 * again. For each mode, the tunnel builder that the service last established must carry the saved
 * apps in the matching list. That builder is read through HostVpnBuilder.lastEstablished.
 */
package ai.fire.guy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.openconnect.core.OpenVpnService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import phone.HostVpnBuilder;

public class SplitTunnelTest extends AppTest {

    private List<String> apps() {
        return rowTexts(R.id.appsRecyclerView, R.id.appName);
    }

    private void openAppFilter() {
        phone.tap((View) withText("App Split Tunneling").getParent());
        assertTrue(phone.top() instanceof AppFilterActivity);
    }

    @Test
    public void appsAreListedSearchedAndTheChoiceIsKept() {
        logIn("demo", "demo1234");
        phone.tap(view(R.id.btnSettingsCard));
        openAppFilter();
        assertTrue(((RadioButton) view(R.id.rbDisabled)).isChecked());
        // These are the three apps that the Phone constructor installs.
        assertEquals(Arrays.asList("Browser", "Mail", "Maps"), apps());

        phone.type(view(R.id.edSearch), "ma");
        // "ma" finds Mail and Maps although both start with a capital letter, so the search
        // ignores case.
        assertEquals(Arrays.asList("Mail", "Maps"), apps());
        phone.tap(view(R.id.rbExclude));
        phone.tap(((View) withText("Mail").getParent().getParent()).findViewById(R.id.appCheckbox));
        assertEquals("exclude", cache().get("split_tunnel_mode"));
        assertEquals("org.example.mail", cache().get("split_tunnel_apps"));

        phone.tap(view(R.id.btnBack));
        openAppFilter();
        assertTrue(((RadioButton) view(R.id.rbExclude)).isChecked());
        assertTrue(((CheckBox) ((View) withText("Mail").getParent().getParent()).findViewById(R.id.appCheckbox)).isChecked());
    }

    @Test
    public void theServiceBuildsTheTunnelForEachMode() {
        logIn("demo", "demo1234");
        // The second package is not installed; each expected list holds only the mail package, so
        // that one must be dropped.
        cache().put("split_tunnel_apps", "org.example.mail,org.example.removed");
        String[][] modes = {{"exclude", "disallowedApplications"}, {"include", "allowedApplications"}, {"disabled", null}};
        for (String[] mode : modes) {
            cache().put("split_tunnel_mode", mode[0]);
            phone.tap(view(R.id.btnConnect));
            await(() -> text(R.id.txtStatus).equals("Connected"));
            Object config = ReflectionHelpers.getField(HostVpnBuilder.lastEstablished, "mConfig");
            for (String list : new String[] {"disallowedApplications", "allowedApplications"}) {
                Object apps = ReflectionHelpers.getField(config, list);
                if (list.equals(mode[1])) {
                    assertEquals(mode[0], Arrays.asList("org.example.mail"), apps);
                } else {
                    // The list that the mode does not use must stay unset, and disabled sets
                    // neither list.
                    assertNull(mode[0] + " " + list, apps);
                }
            }
            // Disconnecting before the next mode makes the next connect establish a fresh builder.
            phone.tap(view(R.id.btnConnect));
            await(() -> vpn().getConnectionState() == OpenVpnService.DISCONNECTED);
        }
    }
}
