/*
 * Checks the main screen after login. The expiry date is fetched, cached and coloured by the days
 * left, and the shown location is the cached one or else the first server with its flag. The
 * settings dialog saves Auto-Reconnect and leads to the system VPN settings and the app filter,
 * and logout needs a confirmation and stops the VPN. Every view binding class must inflate its
 * layout. Each colour or location case is set through the cache, then applied by calling the
 * activity directly or by reopening it.
 */
package ai.fire.guy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.fire.guy.databinding.ActivityAppFilterBinding;
import ai.fire.guy.databinding.ActivityBinding;
import ai.fire.guy.databinding.ItemAppFilterBinding;
import ai.fire.guy.databinding.ItemServerBinding;
import ai.fire.guy.databinding.LocationLayoutBinding;
import ai.fire.guy.databinding.LoginActivityBinding;
import ai.fire.guy.databinding.SelectLocationBinding;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.openconnect.core.OpenVpnService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class MainScreenTest extends AppTest {

    @Test
    public void expiryDateIsFetchedCachedAndColouredByDaysLeft() {
        MainActivity main = logIn("lapsed", "lapsed1234");
        await(() -> text(R.id.tvExpired).equals("Expiry Date : 2024-01-31"));
        assertEquals("2024-01-31", cache().get("expiryDate"));
        TextView expiry = view(R.id.tvExpired);
        int red = Color.parseColor("#EF4444");
        int normal = main.getColor(R.color.textSecondary);
        // The lapsed account's date lies in the past, which already gives the same red as the
        // two-day case.
        assertEquals(red, expiry.getCurrentTextColor());

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Each row holds the days ahead and the expected colour: 2 gives red, 5 orange and 30 the
        // normal secondary colour, so the colour bands change somewhere between these points.
        int[][] daysAndColours = {{2, red}, {5, Color.parseColor("#F97316")}, {30, normal}};
        for (int[] row : daysAndColours) {
            // The L keeps the product a long: 30 days is 2,592,000,000 ms, past the int maximum of
            // 2,147,483,647.
            cache().put("expiryDate", day.format(new Date(System.currentTimeMillis() + row[0] * 86400000L)));
            main.checkExpireDate();
            assertEquals(row[0] + " days left", row[1], expiry.getCurrentTextColor());
        }
        // A date that does not parse falls back to the normal colour rather than failing.
        cache().put("expiryDate", "some day");
        main.checkExpireDate();
        assertEquals(normal, expiry.getCurrentTextColor());
    }

    @Test
    public void locationIsTheKeptOneOrTheFirstServerWithItsFlag() {
        logIn("demo", "demo1234");
        assertLocation("Frankfurt", R.drawable.de);

        cache().put("server_location", "Vaduz");
        reopen();
        assertLocation("Vaduz", R.drawable.gen);

        cache().put("server_location", "Atlantis");
        reopen();
        // Atlantis is no server's location, so the first server in the list, Frankfurt, comes back
        // with its flag.
        assertLocation("Frankfurt", R.drawable.de);
    }

    private void reopen() {
        phone.back();
        phone.open();
        await(() -> phone.top() instanceof MainActivity);
    }

    private void assertLocation(String location, int flag) {
        assertEquals(location, text(R.id.txtLocation));
        // The flag is matched by the drawable resource it was created from.
        assertEquals(flag, shadowOf(((ImageView) view(R.id.imgCountryFlag)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsDialogKeepsAutoReconnectAndLeadsOn() {
        logIn("demo", "demo1234");
        // "Expiry Date : " is 14 characters, so a longer text means the date has arrived before
        // the dialog reads it.
        await(() -> text(R.id.tvExpired).length() > 14);
        phone.tap(view(R.id.btnSettingsCard));
        assertNotNull(withText("Username: demo"));
        assertNotNull(withText("Expiration: 2030-12-31"));

        View autoReconnect = switchBeside("Auto-Reconnect");
        assertTrue(((android.widget.Checkable) autoReconnect).isChecked());
        phone.tap(autoReconnect);
        assertEquals("false", cache().get("auto_reconnect"));

        phone.tap(switchBeside("VPN Kill Switch"));
        assertNotNull(withText("Enable System Kill Switch"));
        phone.tap(withText("Go to Settings"));
        // Phone records screens of other packages instead of opening them, so the settings intent
        // is found in systemScreens.
        assertEquals("com.android.settings.Settings$VpnSettingsActivity", phone.systemScreens.get(0).getComponent().getClassName());

        phone.tap((View) withText("App Split Tunneling").getParent());
        assertTrue(phone.top() instanceof AppFilterActivity);
    }

    private View switchBeside(String label) {
        // Assumes the label is the first child of its row and the switch the second.
        return ((ViewGroup) withText(label).getParent()).getChildAt(1);
    }

    @Test
    public void logoutAfterConfirmationStopsTheVpnAndOpensLogin() {
        logIn("demo", "demo1234");
        phone.tap(view(R.id.btnConnect));
        await(() -> text(R.id.txtStatus).equals("Connected"));

        phone.tap(view(R.id.fab));
        phone.tap(withText("Logout"));
        await(() -> phone.top() instanceof LoginActivity);
        assertEquals("false", cache().get("isLoggedIn"));
        await(() -> vpn().getConnectionState() == OpenVpnService.DISCONNECTED);
    }

    @Test
    public void eachBindingInflatesItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(phone.open());
        Class<?>[] bindings = {ActivityBinding.class, SelectLocationBinding.class, LocationLayoutBinding.class,
                LoginActivityBinding.class, ActivityAppFilterBinding.class, ItemAppFilterBinding.class, ItemServerBinding.class};
        for (Class<?> binding : bindings) {
            // inflate is static, so it is invoked with a null target; a binding class without it
            // throws NoSuchMethodException and fails the test.
            ViewBinding inflated = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertNotNull(binding.getSimpleName(), inflated.getRoot());
        }
    }
}
