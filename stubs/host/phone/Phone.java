/*
 * Stand-in for the phone that runs the app. Under Robolectric it does Android's part and no more:
 * it opens the launcher activity, launches the activities that the app starts and closes the ones
 * that finish, creates the services that the app starts or binds (HostContextImpl), shows the VPN
 * consent dialog and passes on the answer, gives VpnService.Builder a tun device (HostVpnBuilder),
 * has a few other apps installed, and lets time pass on the main thread. For the user it reads out
 * the screen, taps, types and presses back.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

public class Phone {

    /** What VpnService.prepare() hands an app that may not run a VPN yet, as on Android. */
    public static final String CONSENT_PACKAGE = "com.android.vpndialogs";

    static final Map<ComponentName, Service> services = new HashMap<>();
    static final List<Intent> startedServices = new ArrayList<>();

    /** Screens of other apps (system settings) that the app opened. */
    public final List<Intent> systemScreens = new ArrayList<>();
    /** The answer to the VPN consent dialog; null leaves the dialog open for allow() or deny(). */
    public Boolean vpnConsent;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private ShadowActivity.IntentForResult consentRequest;
    private Activity consentAsker;
    private int startId;

    public Phone() {
        services.clear();
        startedServices.clear();
        // Frames come at their time on the phone's clock, which follows the real one (settle).
        ShadowChoreographer.setPaused(true);
        // Every run gets this one fixed ANDROID_ID, whereas Android gives each combination of app
        // signing key, user and device its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a7c3b9d2468");
        ShadowVpnService.setPrepareResult(new Intent().setClassName(CONSENT_PACKAGE, CONSENT_PACKAGE + ".ConfirmDialog"));
        install("org.example.browser", "Browser");
        install("org.example.mail", "Mail");
        install("org.example.maps", "Maps");
    }

    public void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the app from the launcher. */
    public Activity open() {
        // Each call builds a new launcher activity on top, even if one is open already, whereas
        // Android's launcher brings an existing task to the front.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(300);
        return top();
    }

    public Activity top() {
        ActivityController<? extends Activity> top = activities.peek();
        return top == null ? null : top.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        return (T) services.get(new ComponentName(app, type));
    }

    static void createService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName()) || services.containsKey(component)) {
            return;
        }
        Service service = Robolectric.buildService(appClass(component, Service.class), intent).create().get();
        services.put(component, service);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
    }

    private static <T> Class<? extends T> appClass(ComponentName component, Class<T> kind) {
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the time pass, running what the app posts to its main thread meanwhile. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            handleIntents();
            sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets time pass until the condition holds; false if it still does not after the timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(20);
        }
        return true;
    }

    private void handleIntents() {
        // Only the app's own activities and the consent dialog are started here; screens of other
        // packages are only recorded in systemScreens, whereas Android opens them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else if (component != null && component.getPackageName().equals(CONSENT_PACKAGE)) {
                askConsent(intent);
            } else {
                systemScreens.add(intent);
            }
        }
        while (!startedServices.isEmpty()) {
            Intent intent = startedServices.remove(0);
            createService(intent);
            services.get(intent.getComponent()).onStartCommand(intent, 0, ++startId);
        }
        closeFinished();
    }

    private void launch(Intent intent) {
        ActivityController<? extends Activity> previous = activities.peek();
        if (previous != null) {
            previous.pause();
        }
        // A new activity is pushed for every intent, whatever its flags or launch mode, unlike
        // Android, which may reuse or clear activities for flags such as FLAG_ACTIVITY_CLEAR_TOP.
        activities.push(Robolectric.buildActivity(appClass(intent.getComponent(), Activity.class), intent).setup());
        if (previous != null) {
            previous.stop();
        }
        // the first frame, which attaches the new window
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Destroys the activities that finished; the one below a finished top comes back. */
    private void closeFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (!controller.get().isFinishing()) {
                continue;
            }
            if (controller == activities.peek()) {
                controller.pause();
                activities.pop();
                if (!activities.isEmpty()) {
                    activities.peek().restart().resume();
                }
                controller.stop().destroy();
            } else {
                activities.remove(controller);
                controller.destroy();
            }
        }
    }

    private void askConsent(Intent intent) {
        consentAsker = top();
        for (ShadowActivity.IntentForResult request; (request = shadowOf(consentAsker).getNextStartedActivityForResult()) != null; ) {
            if (request.intent.filterEquals(intent)) {
                consentRequest = request;
            }
        }
        if (vpnConsent != null) {
            answerConsent(vpnConsent);
        }
    }

    public boolean consentPending() {
        return consentRequest != null;
    }

    /** The user's answer to the VPN consent dialog; Android remembers a yes. */
    public void answerConsent(boolean allow) {
        if (allow) {
            ShadowVpnService.setPrepareResult(null);
        }
        ShadowActivity.IntentForResult request = consentRequest;
        consentRequest = null;
        shadowOf(consentAsker).receiveResult(request.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** The dialog that the activity on top shows, if any. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public void tap(View view) {
        // performClick calls the click listener without the touch events of a real tap, so touch
        // listeners never see it.
        view.performClick();
        settle(200);
    }

    public void type(EditText field, String text) {
        // The whole text arrives as one change, while a keyboard on Android usually adds it one
        // character at a time.
        field.setText(text);
        settle(200);
    }

    /** The back key: it closes a dialog first, else it goes to the activity on top. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // The dialog gets onBackPressed directly, so a key listener on it never sees the back
            // key, as it would on Android.
            dialog.onBackPressed();
        } else if (top() != null) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle(200);
    }

    /** Reads out the screen; the views that take a tap or text are numbered, in targets. */
    public String screen(List<View> targets) {
        targets.clear();
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top == null) {
            return "(no app on screen)\n";
        }
        Dialog dialog = dialog();
        out.append("== ").append(top.getClass().getSimpleName()).append(dialog != null ? ": dialog" : "").append(" ==\n");
        read((dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView(), out, targets, false);
        for (Intent screen : systemScreens) {
            out.append("-- Android opens ").append(screen.getComponent() != null ? screen.getComponent().getClassName() : screen.getAction()).append(" --\n");
        }
        systemScreens.clear();
        if (consentRequest != null) {
            out.append("-- Android: Connection request --\n").append(app.getApplicationInfo().loadLabel(app.getPackageManager()))
                    .append(" wants to set up a VPN connection that allows it to monitor network traffic. allow / deny\n");
        }
        return out.toString();
    }

    private void read(View view, StringBuilder out, List<View> targets, boolean labelled) {
        if (!view.isShown()) {
            return;
        }
        if (view.isClickable() && view.isEnabled()) {
            targets.add(view);
            out.append('[').append(targets.size()).append("] ").append(label(view)).append('\n');
            labelled = true;
        } else if (view instanceof TextView && !labelled && ((TextView) view).getText().length() > 0) {
            out.append("    ").append(label(view)).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                read(((ViewGroup) view).getChildAt(i), out, targets, labelled);
            }
        }
    }

    private String label(View view) {
        StringBuilder label = new StringBuilder();
        collect(view, label, true);
        return label.toString().trim();
    }

    private void collect(View view, StringBuilder label, boolean root) {
        if (!view.isShown() || (!root && view.isClickable())) {
            return;
        }
        if (view instanceof CompoundButton) {
            label.append(((CompoundButton) view).isChecked() ? "(on) " : "(off) ");
        }
        if (view instanceof EditText) {
            label.append('"').append(((EditText) view).getText()).append("\" (").append(((EditText) view).getHint()).append(")  ");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            label.append(((TextView) view).getText());
            int color = ((TextView) view).getCurrentTextColor();
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            if (hsv[1] > 0.4f) {
                label.append(String.format(" {#%06X}", color & 0xFFFFFF));
            }
            label.append("  ");
        } else if (view instanceof ImageView) {
            String image = image(((ImageView) view).getDrawable());
            image = image != null ? image : image(view.getBackground());
            CharSequence description = view.getContentDescription();
            label.append('<').append(image != null ? image : description).append(">  ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), label, false);
            }
        }
    }

    private String image(Drawable drawable) {
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id <= 0 ? null : app.getResources().getResourceEntryName(id);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
