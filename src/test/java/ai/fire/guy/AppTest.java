/*
 * A base class for Robolectric tests that drive the app through a Phone object against a local
 * AccountServer. The server starts once per run, and its settings address goes into the system
 * property that LoginActivity reads. Each test then clears the CacheManager singleton and gets a
 * fresh Phone. After each test the VPN service is stopped and the server's VPN endpoint restarted.
 * The helpers log in, wait for conditions and find views, looking in an open dialog before the top
 * activity.
 */
package ai.fire.guy;

import static org.junit.Assert.assertTrue;

import account.AccountServer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.openconnect.CacheManager;
import app.openconnect.core.OpenVpnService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

/** The app on the phone stand-in, against the account server stand-in, as ./start runs it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** One account server for the whole run: LoginActivity keeps the settings address it first reads. */
    static AccountServer server;
    static int httpPort;

    protected Phone phone;

    @Before
    public void startPhone() throws Exception {
        if (server == null) {
            startServer(0);
            System.setProperty("settings.url", server.settingsUrl());
        }
        // Clearing the static field by reflection makes the next CacheManager.getInstance create a
        // new cache, so no values carry over from an earlier test.
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        phone = new Phone();
        phone.vpnConsent = true;
    }

    @After
    public void stopVpn() throws Exception {
        OpenVpnService service = phone.service(OpenVpnService.class);
        if (service != null) {
            service.stopVPN();
        }
        // The endpoint is stopped and started again after every test, whether or not a VPN was
        // running.
        server.stopVpnEndpoint();
        server.startVpnEndpoint();
    }

    static void startServer(int port) throws Exception {
        server = new AccountServer(Paths.get("stubs/accounts.txt"), port, 0);
        server.start();
        // Takes the digits between the last colon that is followed by digits and a slash, and that
        // slash. An address ending in host:8123/settings gives 8123.
        httpPort = Integer.parseInt(server.settingsUrl().replaceAll(".*:(\\d+)/.*", "$1"));
    }

    protected CacheManager cache() {
        return CacheManager.getInstance(null);
    }

    protected MainActivity logIn(String username, String password) {
        phone.open();
        phone.type(view(R.id.edUsername), username);
        phone.type(view(R.id.edPassword), password);
        // Waits until authURL is cached, meaning the settings reply has arrived; login builds its
        // request address from that value.
        assertTrue(phone.waitFor(() -> cache().get("authURL") != null, 10000));
        phone.tap(view(R.id.btnLogin));
        assertTrue(phone.waitFor(() -> phone.top() instanceof MainActivity, 10000));
        return (MainActivity) phone.top();
    }

    protected void await(java.util.function.BooleanSupplier condition) {
        assertTrue(phone.waitFor(condition, 15000));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        Activity top = phone.top();
        return (T) (phone.dialog() != null ? phone.dialog().findViewById(id) : top.findViewById(id));
    }

    /** The texts with textId in the rows that a list shows. */
    protected List<String> rowTexts(int listId, int textId) {
        ViewGroup list = view(listId);
        List<String> texts = new ArrayList<>();
        // Only rows attached to the list as child views count, so a recycling list yields the rows
        // laid out on screen, not all its data.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(textId)).getText()));
        }
        return texts;
    }

    protected String text(int id) {
        return String.valueOf(((TextView) view(id)).getText());
    }

    /** The view on screen (dialog first) that shows the text. */
    protected TextView withText(String text) {
        View root = (phone.dialog() != null ? phone.dialog().getWindow() : phone.top().getWindow()).getDecorView();
        return find(root, text);
    }

    private static TextView find(View view, String text) {
        // Searches depth-first in child order, and the first match wins. contentEquals compares
        // the text whatever its CharSequence type, styled text included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected OpenVpnService vpn() {
        return phone.service(OpenVpnService.class);
    }
}
