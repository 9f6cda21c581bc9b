/*
 * The start of the app as its host here runs it (./start): the account server stand-in on this
 * machine, and the app on the phone stand-in under Robolectric, driven from the terminal. Each
 * command is followed by what the screen then shows.
 */
package phone;

import account.AccountServer;

import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final String HELP = "commands: tap N | type N text | back | wait SECONDS | allow | deny"
            + " | server down | server up | open | show | quit";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        AccountServer server = new AccountServer(Paths.get("stubs/accounts.txt"),
                Integer.getInteger("stub.port", 0), Integer.getInteger("stub.vpnPort", 0));
        server.start();
        System.setProperty("settings.url", server.settingsUrl());
        System.out.println("account server stand-in: " + server.settingsUrl() + "\n" + HELP);

        Phone phone = new Phone();
        phone.open();
        List<View> targets = new ArrayList<>();
        phone.settle(1000);
        System.out.print(phone.screen(targets));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "tap":
                        phone.tap(targets.get(Integer.parseInt(words[1]) - 1));
                        break;
                    case "type":
                        phone.type((EditText) targets.get(Integer.parseInt(words[1]) - 1), words.length > 2 ? words[2] : "");
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.settle((long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    case "allow":
                    case "deny":
                        phone.answerConsent(words[0].equals("allow"));
                        break;
                    case "server":
                        if (words[1].equals("down")) {
                            server.stopVpnEndpoint();
                        } else {
                            server.startVpnEndpoint();
                        }
                        break;
                    case "open":
                        phone.open();
                        break;
                    case "quit":
                        server.stop();
                        return;
                    case "show":
                    case "":
                        break;
                    default:
                        System.out.println(HELP);
                }
            } catch (RuntimeException e) {
                System.out.println("? " + e + "\n" + HELP);
            }
            phone.settle(1000);
            System.out.print("> " + line + "\n" + phone.screen(targets));
        }
        server.stop();
    }
}
