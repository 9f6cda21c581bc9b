/*
 * Checks connecting and disconnecting against the stub account server. A connection shows its
 * server, timer and traffic, and a refused connection shows one error dialog. A dropped connection
 * comes back only while auto_reconnect is on, and a refused VPN consent starts nothing. checkAuth
 * connects to the server named in the auth answer or shows the refusal. A bare start of the
 * service connects on its own.
 */
package ai.fire.guy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.AccountServer;

import android.content.Intent;

import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VpnTest extends AppTest {

    private void awaitState(int state) {
        // vpn() is checked for null first, since it can return null.
        await(() -> vpn() != null && vpn().getConnectionState() == state);
    }

    @Test
    public void connectShowsTheServerTimerAndTrafficThenDisconnects() {
        logIn("demo", "demo1234");
        phone.tap(view(R.id.btnConnectAction));
        await(() -> text(R.id.txtStatus).equals("Connected"));
        assertEquals("Frankfurt", text(R.id.txtServer));
        assertEquals("Disconnect", text(R.id.btnConnectAction));
        long sent = vpn().getStats().txBytes;
        phone.settle(2500);
        // The stub endpoint echoes whatever the tunnel sends, so traffic in both directions grows
        // while time passes.
        assertTrue(vpn().getStats().txBytes > sent && vpn().getStats().rxBytes > 0);
        // The timer is zero-padded HH:MM:SS, as the reset value 00:00:00 shows, so a string
        // comparison orders it like a duration.
        assertTrue(text(R.id.txtDuration).compareTo("00:00:02") >= 0);

        phone.tap(view(R.id.btnConnectAction));
        await(() -> text(R.id.txtStatus).equals("Ready to Connect"));
        assertEquals("00:00:00", text(R.id.txtDuration));
    }

    @Test
    public void aRefusedConnectionShowsItsMessageOnce() {
        logIn("demo", "demo1234");
        server.stopVpnEndpoint();
        phone.tap(view(R.id.btnConnect));
        await(() -> phone.dialog() != null);
        assertTrue(withText("Connection failed") != null);
        assertTrue(((android.widget.TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("Could not connect to " + cache().get("server_address")));
        assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());

        phone.tap(withText("OK"));
        phone.settle(1500);
        // The dialog must not come back once dismissed, even after 1.5 s more.
        assertEquals(null, phone.dialog());
    }

    @Test
    public void aDroppedConnectionComesBackOnlyWithAutoReconnect() throws Exception {
        logIn("demo", "demo1234");
        phone.tap(view(R.id.btnConnect));
        awaitState(OpenVpnService.CONNECTED);

        server.stopVpnEndpoint();
        awaitState(OpenVpnService.RECONNECTING);
        // Waiting past one reconnect interval makes sure at least one retry has met the closed
        // endpoint.
        phone.settle(OpenVpnService.RECONNECT_INTERVAL_MS + 500);
        assertTrue(vpn().getConnectionState() != OpenVpnService.CONNECTED);
        server.startVpnEndpoint();
        await(() -> text(R.id.txtStatus).equals("Connected"));

        cache().put("auto_reconnect", "false");
        server.stopVpnEndpoint();
        await(() -> text(R.id.txtStatus).equals("Ready to Connect"));
        assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());
    }

    @Test
    public void refusedPermissionStartsNoConnection() {
        // Phone answers the consent dialog with deny as soon as it appears.
        phone.vpnConsent = false;
        logIn("demo", "demo1234");
        phone.tap(view(R.id.btnConnect));
        phone.settle(1500);
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());
        assertEquals("Ready to Connect", text(R.id.txtStatus));
    }

    @Test
    public void checkAuthConnectsToTheNamedServerOrShowsTheAnswer() {
        MainActivity main = logIn("demo", "demo1234");
        cache().put("server_address", "elsewhere.invalid");
        main.checkAuth();
        await(() -> text(R.id.txtStatus).equals("Connected"));
        // The auth answer names the stub's VPN address, HOST plus a port, so the profile ignores
        // the cached elsewhere.invalid.
        assertTrue(ProfileManager.getProfiles().iterator().next().getServerAddress().startsWith(AccountServer.HOST + ":"));
        phone.tap(view(R.id.btnConnect));
        await(() -> text(R.id.txtStatus).equals("Ready to Connect"));

        cache().put("password", "changed");
        main.checkAuth();
        await(() -> text(R.id.txtStatus).equals("Wrong username or password"));
        phone.settle(1500);
        // The refusal stays on the status line and is not replaced 1.5 s later.
        assertEquals("Wrong username or password", text(R.id.txtStatus));
    }

    @Test
    public void alwaysOnStartWithoutProfileConnectsToTheChosenServer() {
        logIn("demo", "demo1234");
        // A start intent with no extras and no profile chosen by the app must still connect to the
        // chosen server.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), OpenVpnService.class));
        awaitState(OpenVpnService.CONNECTED);
    }
}
