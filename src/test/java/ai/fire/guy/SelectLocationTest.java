/*
 * Checks the server list screen. Favourites are shown first and kept in the cache by id, and the
 * search also matches countries. Tapping a row makes it the chosen location and server address.
 * Back and the back button return without changing the choice, and a location with brackets can
 * still be chosen.
 */
package ai.fire.guy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SelectLocationTest extends AppTest {

    private void openList() {
        phone.tap(view(R.id.selectLocation));
        assertTrue(phone.top() instanceof SelectLocation);
    }

    private List<String> rows() {
        return rowTexts(R.id.serversList, R.id.txtLocation);
    }

    private View row(String location) {
        // The location text sits two levels below the row view that takes the tap.
        return (View) withText(location).getParent().getParent();
    }

    @Test
    public void favouritesComeFirstAreKeptAndSearchNarrowsByCountry() {
        logIn("demo", "demo1234");
        openList();
        assertEquals(Arrays.asList("Frankfurt", "London", "Amsterdam", "New York", "Tokyo", "Vaduz"), rows());

        phone.tap(row("Tokyo").findViewById(R.id.imgStar));
        assertEquals(Arrays.asList("Tokyo", "Frankfurt", "London", "Amsterdam", "New York", "Vaduz"), rows());
        // Favourites are kept as server ids, and 5 is the id that the server list gives Tokyo.
        assertEquals("5", cache().get("favorite_ids"));

        // Neither London nor New York contains "uni", so the match must come from their country.
        phone.type(view(R.id.edSearch), "uni");
        await(() -> rows().equals(Arrays.asList("London", "New York")));

        phone.back();
        openList();
        assertEquals("Tokyo", rows().get(0));
        phone.tap(row("Tokyo").findViewById(R.id.imgStar));
        // Removing the last favourite leaves an empty string, not a missing key.
        assertEquals("", cache().get("favorite_ids"));
    }

    @Test
    public void aRowIsKeptAsTheLocationAndBackReturns() {
        logIn("demo", "demo1234");
        openList();
        phone.tap(row("London"));
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("London", text(R.id.txtLocation));
        assertEquals(MainActivity.getSelectedServerbyLocation("London").getIp(), cache().get("server_address"));

        openList();
        phone.tap(view(R.id.btnBack));
        assertTrue(phone.top() instanceof MainActivity);
        openList();
        phone.back();
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("London", text(R.id.txtLocation));
    }

    @Test
    public void aLocationWithBracketsIsFound() {
        logIn("demo", "demo1234");
        cache().put("servers", ((String) cache().get("servers")).replace("\"London\"", "\"London (City)\""));
        openList();
        phone.tap(row("London (City)"));
        assertEquals("London (City)", text(R.id.txtLocation));
    }
}
