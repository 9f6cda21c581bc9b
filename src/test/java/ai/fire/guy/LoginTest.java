package ai.fire.guy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logInOpensMainScreenAndStaysLoggedIn() {
        logIn("demo", "demo1234");
        assertEquals("demo", text(R.id.txtUsername));
        // Awaited rather than asserted, because the expiry text can arrive after logIn returns.
        await(() -> text(R.id.tvExpired).equals("Expiry Date : 2030-12-31"));
        assertEquals("Frankfurt", text(R.id.txtLocation));
        assertEquals("true", cache().get("isLoggedIn"));

        phone.back();
        // Back from the main screen leaves no activity at all, so the login screen is not kept
        // beneath it.
        assertEquals(null, phone.top());
        phone.open();
        await(() -> phone.top() instanceof MainActivity);
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreToldAndDoNotLogIn() {
        phone.open();
        await(() -> text(R.id.txtStatus).equals("Settings received"));
        phone.type(view(R.id.edUsername), "demo");
        phone.tap(view(R.id.btnLogin));
        assertEquals("Please enter your username and password", text(R.id.txtStatus));

        phone.type(view(R.id.edPassword), "nope");
        phone.tap(view(R.id.btnLogin));
        await(() -> text(R.id.txtStatus).equals("Wrong username or password"));
        assertTrue(phone.top() instanceof LoginActivity);
        assertNotEquals("true", cache().get("isLoggedIn"));
    }

    @Test
    public void unreachableAccountServerIsTold() throws Exception {
        phone.open();
        await(() -> text(R.id.txtStatus).equals("Settings received"));
        server.stop();
        try {
            phone.type(view(R.id.edUsername), "demo");
            phone.type(view(R.id.edPassword), "demo1234");
            phone.tap(view(R.id.btnLogin));
            await(() -> text(R.id.txtStatus).startsWith("Could not check the account"));

            phone.back();
            phone.open();
            await(() -> text(R.id.txtStatus).startsWith("Could not get the settings"));
        } finally {
            // Restarted in finally so that later tests find the server even when an assertion
            // above fails.
            startServer(httpPort);
        }
    }
}
